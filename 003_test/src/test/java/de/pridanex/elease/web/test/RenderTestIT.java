/*
 * Checks a deployed render test page over HTTP. The first GET must show the implementation version
 * line. Posts carrying the captured view state must then redisplay the submitted input, whether
 * numeric or not, and an ajax post must get a partial response.
 */
package de.pridanex.elease.web.test;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;

public class RenderTestIT {

   private String request(String form) throws IOException {
      URLConnection connection = new URL("http://localhost:8080/renderTest.xhtml").openConnection();
      if (form != null) {
         connection.setDoOutput(true);
         // The Faces-Request header marks the post as a partial ajax request.
         if (form.contains("partial.ajax")) {
            connection.setRequestProperty("Faces-Request", "partial/ajax");
         }
         connection.getOutputStream().write(form.getBytes("UTF-8"));
      }
      try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
         return scanner.useDelimiter("\\A").next();
      }
   }

   @Test
   public void showsVersionRestoresRenderedAndAnswersAjax() throws Exception {
      // The cookie manager keeps the session cookie from the first response for every later
      // request.
      CookieHandler.setDefault(new CookieManager());
      String page = request(null);
      assertTrue(page, page.contains("Implementation Title: Mojarra<br>Implementation Version:  2.2.20<br>"));
      String form = "form=form&javax.faces.ViewState="
            + URLEncoder.encode(page.replaceAll("(?s).*ViewState:0\" value=\"([^\"]*).*", "$1"), "UTF-8");

      page = request(form + "&form%3Arendered=true&form%3Ainput=42&form%3Asubmit=Submit");
      assertTrue(page, page.contains("name=\"form:input\" value=\"42\""));
      page = request(form + "&form%3Arendered=true&form%3Ainput=abc&form%3Asubmit=Submit");
      assertTrue(page, page.contains("name=\"form:input\" value=\"abc\""));

      page = request(form + "&javax.faces.partial.ajax=true&javax.faces.source=form%3Aajax"
            + "&javax.faces.partial.execute=form%3Aajax&javax.faces.behavior.event=action");
      assertTrue(page, page.contains("<partial-response"));
   }
}
