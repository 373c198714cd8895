/*
 * Provisions and then activates a batch of portal tenants by driving the web UI, or provisions a
 * single tenant from explicit arguments. The batch overload reads every setting into the shared
 * CSPWizard, then splits the iterations into browser sessions of at most 100. Each iteration
 * creates a customer, runs the tenant provisioning wizard from the Application Farms view, and
 * activates the resulting environment from the Customer Environments view. Views are opened by
 * pushing their controllers onto the window's navigation controller and closed by tab lookup. The
 * wizard object is mutated in place, so callers see the last customer name and the adjusted count
 * afterwards.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPAuthenticationController;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPNavigationController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.services.CSPBrowser;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.core.views.CSPNavigationBar;
import com.branerix.cloudsuite.portal.customers.controllers.CSPCustomerController;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPWizard;

import org.openqa.selenium.By;
import org.openqa.selenium.chrome.ChromeDriver;

/**
 * Controller for performing provisioning of Bulk Tenants.
 *
 */
public class CSPBulkTenantController extends CSPViewController {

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
     * This field and the other wizard-page fields below are used only by the string-argument
     * overload; the batch overload delegates those pages to CSPTenantProvisioningWizardController.
     */
    private CSPInput customerInput;

    public CSPInput getCustomerInput() {
        return customerInput;
    }

    private CSPDropdown typeDropdown;

    public CSPDropdown getTypeDropdown() {
        return typeDropdown;
    }

    private CSPButton nextButton;

    public CSPButton getNextButton() {
        return nextButton;
    }

    private CSPDropdown dbapiDropdown;

    public CSPDropdown getDbapiDropdown() {
        return dbapiDropdown;
    }

    private CSPDropdown tenantapiDropdown;

    public CSPDropdown getTenantapiDropdown() {
        return tenantapiDropdown;
    }

    private CSPInput tenantEmailInput;

    public CSPInput getTenantEmailInput() {
        return tenantEmailInput;
    }

    private CSPButton finishButton;

    public CSPButton getFinishButton() {
        return finishButton;
    }

    /**
     * The Constructor.
     */
    public CSPBulkTenantController() {
        // The view is located by the component-name attribute, and a fresh instance built this way
        // identifies the Application Farms tab when it is closed by tab lookup.
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPApplicationFarmInstances");

        // now get the view components
        getView().addSubview(appfarmInput);
        // Each subview is registered with a null frame and is located by its component name inside
        // this view.
        searchButton = new CSPButton(null, "SearchButton");
        getView().addSubview(searchButton);
        provisionButton = new CSPButton(null, "buttonProvision");
        getView().addSubview(provisionButton);
        customerInput = new CSPInput(null, "editCustomerName");
        getView().addSubview(customerInput);
        typeDropdown = new CSPDropdown(null, "editType");
        getView().addSubview(typeDropdown);
        nextButton = new CSPButton(null, "buttonNext");
        getView().addSubview(nextButton);
        dbapiDropdown = new CSPDropdown(null, "editDBEndPoint");
        getView().addSubview(dbapiDropdown);
        tenantapiDropdown = new CSPDropdown(null, "editTenantEndPoint");
        getView().addSubview(tenantapiDropdown);
        tenantEmailInput = new CSPInput(null, "TenantAdminEmailsEdit");
        getView().addSubview(tenantEmailInput);
        finishButton = new CSPButton(null, "buttonFinish");
        getView().addSubview(finishButton);

    }

    /**
     * Wizard to provision multiple tenants
     *
     * @param wizard
     *            the Wizard
     */
    public void wizardProvisioning(CSPWizard wizard) {

        // Property values overwrite anything the caller already put into the wizard, so the wizard
        // argument acts only as an output holder.
        CSPBulkTenantPropertyReader property = new CSPBulkTenantPropertyReader();

        wizard.url = property.getUrl();
        wizard.browserType = property.getBrowserType();
        wizard.username = property.getUsername();
        wizard.password = property.getPassword();
        wizard.count = property.getCount();
        wizard.startCount = property.getStartCount();
        wizard.customer = property.getCustomer();
        wizard.type = property.getType();
        wizard.dbapiEndpoint = property.getDbapiEndpoint();
        wizard.tenantapiEndpoint = property.getTenantapiEndpoint();
        wizard.email = property.getEmail();
        wizard.usemingletenantCheckbox = property.getUsemingletenantCheckbox();
        wizard.usePendoEnabledCheckbox = property.getUsePendoEnabledCheckbox();
        wizard.cloneEnvironment = property.getCloneEnvironment();
        wizard.licenseFile = property.getLicenseFile();
        wizard.product = property.getProduct();
        wizard.delayTimeInMilliSeconds = property.getDelayTimeInMilliSeconds();


        // maximum number of iterations per browser session before the
        // browser is restarted
        double max = 100.0;
        // The session count uses the count before startCount is added: a count of 250 gives
        // ceil(2.5) = 3 sessions.
        int sessions = (int) Math.ceil(wizard.count / max);

        if (wizard.startCount > 0) {
            // Turns count into an exclusive end index: start 1 with count 250 runs 1 to 250.
            wizard.count = wizard.count + wizard.startCount;
            System.out.println("wizard.count" + wizard.count);
        }

        // The upload runs once per call, before any browser session is opened.
        CSPUploadFile uploadFile = new CSPUploadFile();
        uploadFile.run();

        // Each session opens a new browser, logs in, runs its slice of iterations, and closes the
        // window at its end.
        for (int i = 0; i < sessions; i++) {
            CSPBrowser.to(wizard.url, wizard.browserType);

            CSPAuthenticationController authenticationController = new CSPAuthenticationController();

            authenticationController.login(wizard.username, wizard.password);
            // Run up to 100 iterations per browser session
            for (int iteration = wizard.startCount + (i * (int) max); iteration < (int) Math
                    .min(wizard.startCount + (i * (int) max) + max, wizard.count); iteration++) {
                // Click on MultiTenant tab
                CSPNavigationBar newnavigationBar = CSPApplication.getWindowController().getNavigationBar();
                newnavigationBar.click("Multi Tenant");

                // Click on customer
                CSPNavigationBar customernavigationBar = CSPApplication.getWindowController().getNavigationBar();
                customernavigationBar.click("Customers");
                CSPCustomerController customerController = new CSPCustomerController();

                // Push the view
                CSPApplication.getWindowController().getNavigationController().push(customerController);

                // The iteration number makes each customer name distinct, so a base name of Cust
                // on iteration 7 gives Cust7.
                wizard.customer = property.getCustomer() + iteration;

                // create a new customer
                CSPCustomerController controller = new CSPCustomerController();
                // This second instance is built with the same locator as the pushed one, so it
                // acts on the same Customers view.
                controller.createNewCustomer(wizard.customer);

                // close the screen once the customer is saved
                CSPNavigationController navigationController = new CSPNavigationController();

                // close only looks up the tab by the view's attribute value, so a new navigation
                // controller with an empty stack is enough.
                navigationController.close(customerController);
                System.out.println("wizard.customer" + wizard.customer);
                // Click on Multi Tenant
                CSPNavigationBar navigationBar = CSPApplication.getWindowController().getNavigationBar();
                navigationBar.click("Multi Tenant");
                navigationBar.click("Application Farms");

                // Select the Application farm for provisioning the tenant wizards are run
                wizard.appFarm = property.getAppFarm();
                // setValue returns only after the field's value equals the text, so the search
                // runs on the complete farm name.
                appfarmInput.setValue(wizard.appFarm);
                searchButton.click();

                // The provision button opens the wizard that the pushed wizard controller then
                // fills in from the wizard settings.
                provisionButton.click();

                CSPTenantProvisioningWizardController wizardController = new CSPTenantProvisioningWizardController();

                // Push the view
                CSPApplication.getWindowController().getNavigationController().push(wizardController);

                // Wizard Provisioning
                wizardController.tenantProvisionWizard(wizard);

                // Success Message box
                CSPMessageBoxController messageBox = new CSPMessageBoxController();
                // The success box has to be clicked and dismissed before the Application Farms tab
                // can be closed.
                present(messageBox);
                // The argument "0" is passed to the message box's click as it stands.
                messageBox.click("0");
                messageBox.dismiss();

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // once the wizard is complete we close the application farms view
                CSPBulkTenantController bulkTenantController = new CSPBulkTenantController();

                CSPNavigationController newNavigationController = new CSPNavigationController();

                // A new instance describes the same view as this one, so this closes the
                // Application Farms tab used above.
                newNavigationController.close(bulkTenantController);

                // go to the multi-tenant customer environments

                // Click on MultiTenant tab
                CSPNavigationBar mNavigationBar = CSPApplication.getWindowController().getNavigationBar();
                mNavigationBar.click("Multi Tenant");

                // Click on customer environments tab
                CSPNavigationBar customerEnvNavigationBar = CSPApplication.getWindowController().getNavigationBar();
                customerEnvNavigationBar.click("Customer Environments");

                // Click on search of the recently created customer environment
                // and select to activate.

                CSPCustomerEnvironmentsController customerEnvironmentsController = new CSPCustomerEnvironmentsController();

                // Push the view
                CSPApplication.getWindowController().getNavigationController().push(customerEnvironmentsController);

                // The pause comes before the direct XPath lookups below, which call findElement
                // instead of the component wrappers' waits.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // search the tenant you want to activate
                getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='SearchEdit']"))
                        .sendKeys(wizard.customer + "_" + wizard.product + "_" + wizard.type);

                // With customer Cust7, the search text is Cust7 followed by an underscore, the
                // product, another underscore and the type from the properties.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='SearchButton']")).click();

                // Activation is attempted only after this status call returns.
                customerEnvironmentsController.waitForDatasourceProvisionStatus("PROVISIONED", 1800);

                // activate the tenant

                CSPCustomerEnvironmentActivationController activationController = new CSPCustomerEnvironmentActivationController();

                // The same status-and-limit pattern is used for activation as for provisioning.
                activationController.activateTenant("ACTIVE", 1800);

                // The navigation controller created for the Application Farms tab is reused here,
                // since close needs no state of its own.
                newNavigationController.close(activationController);

                try {
                    // The configured delay separates iterations and also runs after the last one
                    // in a session, before the browser closes.
                    Thread.sleep(wizard.delayTimeInMilliSeconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            // Browser to close
            CSPApplication.getWebDriver().close();

        }
        try {
            // A final ten-second pause follows the last session.
            Thread.sleep(1000 * 10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Provisions one tenant from the given values, with no properties, no batch loop and no
     * activation step.
     */
    public void wizardProvisioning(String appFarm,String customerName,String type,String dbapiEndpoint,String tenantapiEndpoint,String email ) {

        // The driver path is set before the driver starts, and the driver is the one the steps use.
        System.setProperty("webdriver.chrome.driver", "D:\\Applications\\RedwoodHQ\\public\\automationscripts\\CloudSuitePortal\\master.git\\bin\\chromedriver.exe");
        new CSPApplication(new ChromeDriver());
        // Sign in to the portal
        getWebDriver().navigate().to("https://qa-portal.example/WSWebClient/WSWebForm.aspx#");
        getWebDriver().findElement(By.id("username")).sendKeys("testuser");
        getWebDriver().findElement(By.id("password")).sendKeys("<password>");
        getWebDriver().findElement(By.xpath("//a[@title='Sign Infor']")).click();
        
        // One navigation bar reference serves both clicks, unlike the batch overload, which
        // fetches it again before each click.
        CSPNavigationBar nBar = CSPApplication.getWindowController().getNavigationBar();
        nBar.click("Multi Tenant");
        
        nBar.click("Application Farms");
        
        appfarmInput.setValue(appFarm);
        searchButton.click();
        provisionButton.click();

        // The customer and type fields are on the first wizard page, which the next click advances
        // past.
        customerInput.setValue(customerName);
        typeDropdown.setValue(type);
        nextButton.click();
        
        // The endpoint dropdowns come after the first next click, and the three clicks that follow
        // must reach the page that holds the email field.
        dbapiDropdown.setValue(dbapiEndpoint);
        tenantapiDropdown.setValue(tenantapiEndpoint);
        nextButton.click();
        nextButton.click();
        nextButton.click();
        
        
        tenantEmailInput.setValue(email);
        // Finish is the last step; no success box is handled and no view is closed afterwards.
        finishButton.click();
    }

}
