import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPAuthenticationController;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPWindowController;
import com.branerix.cloudsuite.portal.core.services.CSPBrowser;
import com.branerix.cloudsuite.portal.customers.controllers.CSPCustomerController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The test-automation host's part, as one of its scripts does it: opens Chrome on the portal with
 * CSPBrowser.to, signs in, creates a customer and prints what the portal received.
 * The argument is the portal's address (the stand-in's, see the README).
 */
public class CreateCustomerExample {

    public static void main(String[] args) throws Exception {
        // With no argument the portal is taken to be on port 8088 of this machine; the address
        // must end in a slash, since page and API paths are appended to it.
        String portal = args.length > 0 ? args[0] : "http://127.0.0.1:8088/";
        CSPBrowser.to(portal + "index.html", "Chrome");
        try {
            new CSPAuthenticationController().login("host", "secret");

            CSPWindowController window = CSPApplication.getWindowController();
            window.getNavigationBar().click("Multi Tenant");
            window.getNavigationBar().click("Customers");
            CSPCustomerController customers = new CSPCustomerController();
            // Pushing waits up to 30 seconds for the customers view to become visible, so
            // createNewCustomer runs only on a shown view.
            window.getNavigationController().push(customers);
            customers.createNewCustomer("ACME");
            new CSPMessageBoxController().click("0");

            System.out.println("The portal received:");
            try (BufferedReader received = new BufferedReader(new InputStreamReader(
                new URL(portal + "api/received").openStream(), StandardCharsets.UTF_8))) {
                received.lines().forEach(line -> System.out.println("  " + line));
            }
        } finally {
            // Runs whether or not a step above throws, so every run closes its browser.
            CSPApplication.getWebDriver().quit();
        }
    }
}
