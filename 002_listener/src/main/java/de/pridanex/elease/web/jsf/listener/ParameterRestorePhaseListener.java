/*
 * Copies request parameters into the model right after the view is restored, so that submitted
 * values win over what the restored tree holds. Each parameter sent with exactly one value is
 * looked up by name in the view root. Only UIInput components that are editable, rendered along
 * with all their ancestors, and bound by a value expression are handled. The value passes through
 * the component's attached converter, then each attached validator, and is written through the
 * value expression. A failure at any step is logged and that parameter is skipped, leaving the
 * model untouched.
 */
package de.pridanex.elease.web.jsf.listener;

import java.util.Map;

import javax.el.ELException;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to give the request parameters some priority over restored view tree
 * 
 */
public class ParameterRestorePhaseListener implements PhaseListener {

    /**
     * PhaseListener is Serializable, so the listener carries a version id.
     */
    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog( ParameterRestorePhaseListener.class );

    public void afterPhase( PhaseEvent event ) {
        try {
            HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext()
                    .getRequest();

            log.trace( "After : " + event.getPhaseId() );

            for ( Map.Entry<String, String[]> parameterEntry : req.getParameterMap().entrySet() ) {
                // Only single-valued parameters are restored; a parameter with several values, or
                // an empty value array, is just logged and left alone.
                if ( parameterEntry.getValue().length == 1 ) {
                    restoreInputValue( parameterEntry.getKey(), parameterEntry.getValue()[0] );
                } else if ( parameterEntry.getValue().length > 1 ) {
                    log.warn( "More than one parameter found in request parameter: " + parameterEntry.getKey() );
                } else {
                    log.warn( "No parameter found in request parameters: " + parameterEntry.getKey() );
                }
            }
        } catch ( Exception e ) {
            log.fatal( "An internal exception occurred", e );
            // Rethrowing after logging passes the failure on to the JSF lifecycle; only unchecked
            // exceptions can reach this point, so no throws clause is needed.
            throw e;
        }
    }

    private void restoreInputValue( String parameterId, String parameterValue ) {
        UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();

        // The parameter name is used as a search expression, so a name like form:field resolves
        // inside naming containers; a name with no match yields null and fails the instanceof
        // check below.
        UIComponent component = viewRoot.findComponent( parameterId );
        log.trace( "component = " + component );

        // only work on UIInputComponents, other components render their data from other entities
        if ( component instanceof UIInput ) {
            // inputs the user cannot edit in the rendered view keep their model values
            if ( !isEditable( component ) ) {
                log.warn( "Ignoring request parameter for non-editable component: " + parameterId );
                return;
            }
            Map<String, Object> componentAttributes = component.getAttributes();
            ValueExpression valueExpression = component.getValueExpression( "value" );
            log.trace( "valueExpression = " + valueExpression );
            // an input without a value binding has nothing to restore
            if ( valueExpression == null ) {
                return;
            }
            // Only an explicitly attached converter is used; without one the raw String is handed
            // to setValue as is.
            Converter converter = (Converter) componentAttributes.get( "converter" );
            log.trace( "converter = " + converter );
            Object convertedObject;

            if ( converter != null ) {
                try {
                    convertedObject = converter.getAsObject( FacesContext.getCurrentInstance(), component, parameterValue );
                } catch ( ConverterException ce ) {
                    log.warn( "Request parameter failed conversion: " + parameterId );
                    return;
                }
            } else {
                convertedObject = parameterValue;
            }

            // Validators run in order, and the first ValidatorException returns before anything is
            // written, so a rejected value never reaches the model.
            for ( Validator validator : ( (UIInput) component ).getValidators() ) {
                try {
                    validator.validate( FacesContext.getCurrentInstance(), component, convertedObject );
                } catch ( ValidatorException ve ) {
                    log.warn( "Request parameter failed validation: " + parameterId );
                    return;
                }
            }

            try {
                // This write goes straight into the model during the restore view phase, ahead of
                // the normal validation and update phases.
                valueExpression.setValue( FacesContext.getCurrentInstance().getELContext(), convertedObject );
            } catch ( ELException ee ) {
                // A value the target property cannot accept surfaces here as an ELException and
                // leaves the model unchanged.
                log.warn( "Request parameter failed conversion: " + parameterId );
            }
        }
    }

    private boolean isEditable( UIComponent component ) {
        Map<String, Object> attributes = component.getAttributes();
        // String.valueOf turns a missing attribute into "null", so only a Boolean true or the
        // string "true" locks the input; for example, disabled=false with no readonly set leaves
        // it editable.
        if ( "true".equals( String.valueOf( attributes.get( "disabled" ) ) )
                || "true".equals( String.valueOf( attributes.get( "readonly" ) ) ) ) {
            return false;
        }
        // The input counts as hidden if it or any ancestor up to the view root is not rendered.
        for ( UIComponent current = component; current != null; current = current.getParent() ) {
            if ( !current.isRendered() ) {
                return false;
            }
        }
        return true;
    }

    public void beforePhase( PhaseEvent event ) {
        // Do nothing
    }

    /**
     * beforePhase does nothing, so all the work happens after RESTORE_VIEW, once the component
     * tree exists.
     */
    public PhaseId getPhaseId() {
        return PhaseId.RESTORE_VIEW;
    }
}
