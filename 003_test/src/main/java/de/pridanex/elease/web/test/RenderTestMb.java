/*
 * Request-scoped JSF bean holding a rendered flag and a Long input for page binding, with an
 * action that prints and logs a marker and a getter that builds an HTML summary of the JSF API
 * package's manifest data.
 */
package de.pridanex.elease.web.test;

import java.io.Serializable;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.inject.Named;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Named
@RequestScoped
public class RenderTestMb implements Serializable {

   private static final Log log = LogFactory.getLog(RenderTestMb.class);
   /**
    * Request scope gives each request a new instance, so this starts false every time unless a
    * setter changes it.
    */
   private boolean rendered = false;

   public void ajaxAction() {
      System.out.println("ajaxAction");
      log.info("ajaxAction");
   }

   public boolean isRendered() {
      return rendered;
   }

   public void setRendered(boolean rendered) {
      this.rendered = rendered;
   }

   private Long input;

   public Long getInput() {
      return input;
   }

   public void setInput(Long input) {
      this.input = input;
   }

   public String getJsfVersion() {
   	// Each value comes from the manifest of the jar holding FacesContext; a missing attribute
   	// yields null, which concatenation prints as "null".
   	return "Implementation Title: "+FacesContext.class.getPackage().getImplementationTitle()
   	+"<br>"+"Implementation Version:  "+FacesContext.class.getPackage().getImplementationVersion()
   	+"<br>"+"Implementation Vendor:  "+FacesContext.class.getPackage().getImplementationVendor()
   	+"<br>"+"Specification Title:  "+FacesContext.class.getPackage().getSpecificationTitle()
   	+"<br>"+"Specification Version:  "+FacesContext.class.getPackage().getSpecificationVersion()
   	+"<br>"+"Specification Vendor:  "+FacesContext.class.getPackage().getSpecificationVendor()
   	+"<br>"+"Package:  "+FacesContext.class.getPackage().getName()
   	+"<br>";
   	}
}
