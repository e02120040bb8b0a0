/*
 * Tests the restore-view listener by building views of components whose values are bound to keys
 * of a plain map. Each case posts request parameters and checks which entries the listener writes
 * into that map. The cases cover which parameters count (one value, an input component, editable,
 * rendered and value-bound), per-parameter conversion and validation, and that unexpected
 * exceptions escape afterPhase.
 */
package de.pridanex.elease.web.jsf.listener;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.UIOutput;
import javax.faces.component.UIPanel;
import javax.faces.convert.IntegerConverter;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.validator.ValidatorException;

import org.apache.myfaces.test.base.junit4.AbstractJsfTestCase;
import org.junit.Test;

public class ParameterRestorePhaseListenerTest extends AbstractJsfTestCase {

    private final Map<String, Object> model = new HashMap<>();

    /**
     * Binds value to #{model.<id>}, so with the map stored under the request attribute model, a
     * write lands as the map entry named by the id.
     */
    private <T extends UIComponent> T add( T component, String id ) {
        component.setId( id );
        component.setValueExpression( "value", application.getExpressionFactory().createValueExpression(
                facesContext.getELContext(), "#{model." + id + "}", Object.class ) );
        facesContext.getViewRoot().getChildren().add( component );
        return component;
    }

    @SuppressWarnings("unchecked")
    private void afterRestoreView( String... nameValues ) {
        // Arguments alternate name and value, so a pair like single, 1 becomes a parameter, and
        // repeating a name, as multi does, gives it several values.
        for ( int i = 0; i < nameValues.length; i += 2 ) {
            request.addParameter( nameValues[i], nameValues[i + 1] );
        }
        // Adds a parameter with no values at all, used by the empty input.
        request.getParameterMap().put( "empty", new String[0] );
        request.setAttribute( "model", model );
        new ParameterRestorePhaseListener().afterPhase( new PhaseEvent( facesContext, PhaseId.RESTORE_VIEW, lifecycle ) );
    }

    @Test
    public void writesSingleValuedParametersOfInputsOnly() {
        add( new UIInput(), "single" );
        add( new UIInput(), "multi" );
        add( new UIInput(), "empty" );
        add( new UIOutput(), "output" );
        // Only single is written: multi has two values, empty has none, output is not an input and
        // unknown has no component.
        afterRestoreView( "single", "1", "multi", "1", "multi", "2", "output", "1", "unknown", "1" );
        assertEquals( Collections.singletonMap( "single", "1" ), model );
    }

    @Test
    public void skipsInputsTheUserCannotEdit() {
        add( new UIInput(), "disabled" ).getAttributes().put( "disabled", Boolean.TRUE );
        add( new UIInput(), "readonly" ).getAttributes().put( "readonly", "true" );
        UIPanel panel = add( new UIPanel(), "panel" );
        panel.setRendered( false );
        // Adding hidden to the unrendered panel moves it out of the view root, so it sits in an
        // unrendered subtree.
        panel.getChildren().add( add( new UIInput(), "hidden" ) );
        add( new UIInput(), "unbound" ).setValueExpression( "value", null );
        afterRestoreView( "disabled", "1", "readonly", "1", "hidden", "1", "unbound", "1" );
        assertEquals( Collections.emptyMap(), model );
    }

    @Test
    public void convertsAndValidatesEachParameterOnItsOwn() {
        add( new UIInput(), "converted" ).setConverter( new IntegerConverter() );
        add( new UIInput(), "letters" ).setConverter( new IntegerConverter() );
        UIInput invalid = add( new UIInput(), "invalid" );
        final List<String> validators = new ArrayList<>();
        invalid.addValidator( ( context, component, value ) -> {
            validators.add( "first" );
            throw new ValidatorException( new FacesMessage( "invalid" ) );
        } );
        invalid.addValidator( ( context, component, value ) -> validators.add( "second" ) );
        afterRestoreView( "converted", "42", "letters", "x", "invalid", "1" );
        // 42 is converted to the Integer 42, while letters fails conversion and invalid fails
        // validation, so neither leaves an entry.
        assertEquals( Collections.singletonMap( "converted", 42 ), model );
        // The first validator's exception stops the component's remaining validators.
        assertEquals( Arrays.asList( "first" ), validators );
    }

    @Test(expected = IllegalStateException.class)
    public void rethrowsFailures() {
        add( new UIInput(), "number" ).addValidator( ( context, component, value ) -> { throw new IllegalStateException(); } );
        afterRestoreView( "number", "1" );
    }
}
