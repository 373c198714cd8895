package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPNavigationController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.services.CSPBrowser;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.core.views.CSPNavigationBar;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPWizard;
import com.branerix.cloudsuite.portal.singletenant.gde.controllers.CSPGDEAuthenticationController;

import org.openqa.selenium.By;

/**
 * Controller for performing activation of Bulk Tenants.
 *
 */
public class CSPActivateBulkTenantController extends CSPViewController {

    /** The appfarm input. */
    private CSPInput appfarmInput = new CSPInput(null, "SearchEdit");

    /**
     * Gets the appfarm input.
     *
     * @return the appfarm input
     */
    public CSPInput getAppfarmInput() {
        return appfarmInput;
    }

    /** The search button. */
    private CSPButton searchButton;

    /**
     * Gets the search button.
     *
     * @return the Search button
     */
    public CSPButton getSearchButton() {
        return searchButton;
    }

    /** The Provision button. */
    private CSPButton provisionButton;

    /**
     * Gets the provision button.
     *
     * @return the provision Button
     */
    public CSPButton getProvisionButton() {
        return provisionButton;
    }

    /**
     * The Constructor.
     */
    public CSPActivateBulkTenantController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPCustomerEnvironments");

        // now get the view components
        getView().addSubview(appfarmInput);
        searchButton = new CSPButton(null, "SearchButton");
        getView().addSubview(searchButton);
        provisionButton = new CSPButton(null, "buttonProvision");
        getView().addSubview(provisionButton);

    }

    /**
     * Activates the Bulk tenants from the Customer Environments screen,
     * waiting indefinitely for each tenant to be activated
     *
     * @param wizard
     *            the Wizard
     *
     */
    public void activateBulkTenants(CSPWizard wizard) {

        // Every wizard field below is overwritten from properties, so values passed in by the
        // caller are discarded.
        CSPBulkTenantPropertyReader property = new CSPBulkTenantPropertyReader();

        wizard.url = property.getUrl();
        wizard.browserType = property.getBrowserType();
        wizard.username = property.getUsername();
        wizard.password = property.getPassword();
        wizard.count = property.getCount();
        wizard.startCount = property.getStartCount();
        wizard.customer = property.getCustomer();
        wizard.product = property.getProduct();
        wizard.type = property.getType();
        wizard.delayTimeInMilliSeconds = property.getDelayTimeInMilliSeconds();


        // maximum number of iterations per browser session before the
        // browser is restarted
        double max = 4.0;
        // Sessions are computed from the original count before it is shifted by startCount; for
        // example count 10 gives ceil(10 / 4) = 3 sessions.
        int sessions = (int) Math.ceil(wizard.count / max);

        if (wizard.startCount > 0) {
            // Turns count into an exclusive end index; with start 5 and count 10 the end is 15.
            wizard.count = wizard.count + wizard.startCount;
            System.out.println("wizard.count" + wizard.count);
        }

        // Each session opens a fresh browser and logs in before its batch.
        for (int i = 0; i < sessions; i++) {
            CSPBrowser.to(wizard.url, wizard.browserType);

            CSPGDEAuthenticationController login = new CSPGDEAuthenticationController();
            login.login(wizard.username, wizard.password);

            // Run 4 iterations at a time
            for (int iteration = wizard.startCount + (i * (int) max); iteration < (int) Math
                    .min(wizard.startCount + (i * (int) max) + max, wizard.count); iteration++) {

                // Click on MultiTenant tab
                CSPNavigationBar mNavigationBar = CSPApplication.getWindowController().getNavigationBar();
                mNavigationBar.click("Multi Tenant");

                // Click on customer environments tab
                CSPNavigationBar customerEnvNavigationBar = CSPApplication.getWindowController().getNavigationBar();
                customerEnvNavigationBar.click("Customer Environments");

                // The iteration number is appended to the base customer name, so customers must be
                // named base plus index.
                wizard.customer = property.getCustomer() + iteration;

                // Click on search of the recently created customer environment
                // and select to activate.

                CSPCustomerEnvironmentsController customerEnvironmentsController = new CSPCustomerEnvironmentsController();

                // Push the view
                // Pushing waits up to 30 seconds for the environments view to be visible.
                CSPApplication.getWindowController().getNavigationController().push(customerEnvironmentsController);

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // search the tenant you want to activate
                getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='SearchEdit']"))
                        .sendKeys(wizard.customer + "_" + wizard.product + "_" + wizard.type);

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='SearchButton']")).click();

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The environment ID is waited for before the provisioning status, since the
                // status is read from the found row.
                customerEnvironmentsController.waitForCustomerEnvironmentID();

                // indefinite wait for dataprovision is finished
                customerEnvironmentsController.waitForDatasourceProvisionIndefinitely();

                // activate the tenant
                CSPCustomerEnvironmentActivationController activationController = new CSPCustomerEnvironmentActivationController();

                activationController.activateTenantIndefinitely(wizard);

                CSPNavigationController newNavigationController = new CSPNavigationController();
                // A new navigation controller is built only to find and close the activation tab
                // by its id.
                newNavigationController.close(activationController);

            }
            // Closes the window of this session; the next session reopens the browser.
            CSPApplication.getWebDriver().close();
        }

    }

}
