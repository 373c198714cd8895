/*
 * Provisions many tenants in a row by driving the portal UI. It loads settings into a CSPWizard
 * from CSPBulkTenantPropertyReader, then works through tenant indices in browser sessions of four.
 * Each session opens a browser, logs in, and handles its slice of indices. For each index it
 * creates a customer, searches the application farms for the configured farm, and runs the tenant
 * provisioning wizard. The shared wizard object is changed for each tenant (customer, appFarm)
 * before CSPTenantProvisioningWizardController reads it, and each session closes its window at the
 * end.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPNavigationController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.helpers.CSPUIHelper;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.services.CSPBrowser;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.core.views.CSPNavigationBar;
import com.branerix.cloudsuite.portal.customers.controllers.CSPCustomerController;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPWizard;
import com.branerix.cloudsuite.portal.singletenant.gde.controllers.CSPGDEAuthenticationController;

public class CSPBulkTenantLaunchController extends CSPViewController
{
    private CSPInput appfarmInput = new CSPInput(null, "SearchEdit");
    private CSPButton searchButton;
    private CSPButton provisionButton;

    public CSPInput getAppfarmInput()
    {
        return appfarmInput;
    }

    public CSPButton getSearchButton()
    {
        return searchButton;
    }

    public CSPButton getProvisionButton()
    {
        return provisionButton;
    }

    /**
     * Binds to the CSPApplicationFarmInstances component and adds the search input and both
     * buttons as its subviews, so they exist before wizardProvisioning clicks them.
     */
    public CSPBulkTenantLaunchController()
    {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPApplicationFarmInstances");

        this.getView().addSubview(appfarmInput);

        searchButton = new CSPButton(null, "SearchButton");
        getView().addSubview(searchButton);

        provisionButton = new CSPButton(null, "buttonProvision");
        getView().addSubview(provisionButton);
    }

    /**
     * Each reader getter reads its key again, so a missing or non-numeric count, startCount or
     * delayTimeInMilliSeconds makes Integer.parseInt throw before any browser opens.
     */
    public void wizardProvisioning(CSPWizard wiz)
    {
        CSPBulkTenantPropertyReader reader = new CSPBulkTenantPropertyReader();
        wiz.url = reader.getUrl();
        wiz.browserType = reader.getBrowserType();
        wiz.username = reader.getUsername();
        wiz.password = reader.getPassword();
        wiz.count = reader.getCount();
        wiz.startCount = reader.getStartCount();
        wiz.customer = reader.getCustomer();
        wiz.type = reader.getType();
        wiz.dbapiEndpoint = reader.getDbapiEndpoint();
        wiz.tenantapiEndpoint = reader.getTenantapiEndpoint();
        wiz.email = reader.getEmail();
        wiz.usemingletenantCheckbox = reader.getUsemingletenantCheckbox();
        wiz.usePendoEnabledCheckbox = reader.getUsePendoEnabledCheckbox();
        wiz.cloneEnvironment = reader.getCloneEnvironment();
        wiz.licenseFile = reader.getLicenseFile();
        wiz.product = reader.getProduct();
        wiz.delayTimeInMilliSeconds = reader.getDelayTimeInMilliSeconds();

        // The value is a double so the division below is not truncated. For example, count 10
        // gives ceil(10 / 4.0) = ceil(2.5) = 3 sessions, where integer division would give 2 and
        // drop the last two tenants.
        double noofconnection = 4 ;
        // Computed from the raw count before startCount is added, because the session count
        // depends only on how many tenants are wanted.
        int totalSession = (int) Math.ceil(wiz.count/noofconnection);

        // count becomes an exclusive end index. For example, startCount 5 and count 10 give
        // indices 5 to 14.
        if ( wiz.startCount > 0 )
        {
            wiz.count += wiz.startCount;
            System.out.println("wizard.count" +wiz.count);
        }

        // Runs once, before the first session, rather than once per tenant.
        CSPUploadFile uploadFile = new CSPUploadFile();
        uploadFile.run();


        // each browser session provisions up to noofconnection tenants
        for (int session =0; session < totalSession; session++)
        {
            CSPBrowser.to(wiz.url, wiz.browserType);

            CSPGDEAuthenticationController gdeAuth = new CSPGDEAuthenticationController();
            gdeAuth.login(wiz.username, wiz.password);

            // Session s covers indices from startCount + 4s up to the smaller of that plus 4 and
            // the end index. For example, startCount 5 and count 10 (end 15) give 5 to 8, then 9
            // to 12, then 13 to 14.
            for (int i= wiz.startCount + session* (int)noofconnection; i< (int) Math.min(wiz.startCount + session*(int)noofconnection+ noofconnection, wiz.count); i++)
            {
                CSPNavigationBar newnavigationBar = CSPApplication.getWindowController().getNavigationBar();
                newnavigationBar.click("Multi Tenant");

                CSPNavigationBar customernavigationBar = CSPApplication.getWindowController().getNavigationBar();
                customernavigationBar.click("Customers");

                CSPCustomerController customerController = new CSPCustomerController();
                CSPApplication.getWindowController().getNavigationController().push(customerController);


                // The name is built from the reader's base value, not from wiz.customer.
                // wiz.customer is overwritten here, so appending to it would pile up suffixes.
                // With base "cust" and i 7 the name is "cust7".
                wiz.customer = reader.getCustomer() + i;
                CSPCustomerController controller = new CSPCustomerController();
                controller.createNewCustomer(wiz.customer);

                // A new navigation controller closes the customer controller that was pushed
                // above, before the steps move on to the application farms.
                CSPNavigationController navigationController = new CSPNavigationController();
                navigationController.close(customerController);

                System.out.println("wizard.customer"+wiz.customer);

                // Navigate to Multi Tenant
                CSPNavigationBar navigationBar = CSPApplication.getWindowController().getNavigationBar();
                navigationBar.click("Multi Tenant");

                // Navigate to Application Farms
                navigationBar.click("Application Farms");

                // appFarm is set on the wizard before the search, so that tenantProvisionWizard
                // receives it too.
                wiz.appFarm = reader.getAppFarm();
                CSPUIHelper.failSafe(3, () -> this.appfarmInput.setValue(wiz.appFarm));
                this.searchButton.click();

                this.provisionButton.click();
                CSPTenantProvisioningWizardController wizardController = new CSPTenantProvisioningWizardController();
                CSPApplication.getWindowController().getNavigationController().push(wizardController);
                wizardController.tenantProvisionWizard(wiz);

                CSPMessageBoxController messageBoxController = new CSPMessageBoxController();
                this.present(messageBoxController);
                // Clicks the message box option labelled "0" and then dismisses the box, before
                // the bulk tenant view is closed.
                messageBoxController.click("0" );
                messageBoxController.dismiss();
                //delay
                try {
                    // The fixed 2 second pause and the configured delay below are both skipped
                    // early if the thread is interrupted. The interruption is only printed, and
                    // the loop goes on with the next index.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CSPBulkTenantController bulkTenantController = new CSPBulkTenantController();
                CSPNavigationController ctrl = new CSPNavigationController();
                ctrl.close(bulkTenantController);
                //delay
                try {
                    Thread.sleep(wiz.delayTimeInMilliSeconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Closes the current window. The next session opens a fresh one with CSPBrowser.to and
            // logs in again.
            CSPApplication.getWebDriver().close();

        }
    }
}
