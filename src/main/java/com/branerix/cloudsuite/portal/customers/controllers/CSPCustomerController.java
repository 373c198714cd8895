package com.branerix.cloudsuite.portal.customers.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPToolbarController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPTenant;
import com.branerix.cloudsuite.portal.multitenant.suites.controllers.CSPSuiteProvisiongWizardController;
import com.branerix.cloudsuite.portal.multitenant.suites.models.CSPProductSuite;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Controller for dealing with Customers.
 *
 */
public class CSPCustomerController extends CSPToolbarController {

    /** The provision tenant button. */
    private CSPButton provisionTenantButton = new CSPButton(null, "ProvisionTenantBtn");

    /**
     * Gets the provision tenant button.
     *
     * @return the provision tenant button
     */
    public CSPButton getProvisionTenantButton() {
        return provisionTenantButton;
    }

    /** The deployment button. */
    private CSPButton deploymentButton;

    /**
     * Gets the deployment button.
     *
     * @return the deployment button
     */
    public CSPButton getDeploymentButton() {
        return deploymentButton;
    }

    /** The customer short name. */
    private CSPInput customerShortNameInput;

    /**
     * Gets the customer Short Name Input.
     *
     * @return the customerShortNameInput
     */
    public CSPInput getCustomerShortNameInput() {
        return customerShortNameInput;
    }

    /** The customer full name. */
    private CSPInput customerFullNameInput;

    /**
     * Gets the customer Full name Input.
     *
     * @return the customerFullNameInput
     */
    public CSPInput getCustomerFullNameInput() {
        return customerFullNameInput;
    }

    /**
     * The Constructor.
     */
    public CSPCustomerController() {

        super(null, CSPMongooseConstants.componentNameAttribute, "CSPCustomers");

        // deal with toolbar buttons
        getView().addSubview(provisionTenantButton);
        deploymentButton = new CSPButton(null, "DeploymentsBtn");
        getView().addSubview(deploymentButton);

        // view components
        customerShortNameInput = new CSPInput(null, "NameEdit");
        getView().addSubview(customerShortNameInput);
        customerFullNameInput = new CSPInput(null, "FullNameEdit");
        getView().addSubview(customerFullNameInput);
    }

    /**
     * Provision tenant.
     */
    public void provisionTenant(CSPProductSuite productSuite, List<CSPTenant> tenants, List<String> productNames) {

        // click the provision tenant button
        provisionTenantButton.click();
        CSPSuiteProvisiongWizardController suiteProvisiongWizardController = new CSPSuiteProvisiongWizardController();
        // The wizard must be presented before it is driven so its lookups resolve against the
        // presented view.
        present(suiteProvisiongWizardController);

        // now deal with the wizard for creating the environment
        suiteProvisiongWizardController.provisionSuite(productSuite, tenants, productNames);
        suiteProvisiongWizardController.dismiss();

        // a success message box will appear, we'll dismiss it and move on
        CSPMessageBoxController messageBox = new CSPMessageBoxController();
        present(messageBox);
        // "0" is passed as the message box button identifier to acknowledge the success message.
        messageBox.click("0");
        messageBox.dismiss();
    }

    /**
     * Assign the recently provisioning deployment to this customer
     */

    public void assignDeploymentToCustomer() {

        // click the deployment button
        deploymentButton.click();
        boolean msgbox;
        try {
            // Fixed two second pause gives the dialog time to appear before the shorter presence
            // check.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {

            WebDriverWait wait = new WebDriverWait(this.getWebDriver(), 10);
            // Finding no OK button within 10 seconds is treated as no dialog, not as a failure;
            // any exception sets the flag false.
            wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[text()='OK']")));

            msgbox = true;
            System.out.println("after ok check in try");
        } catch (Exception e) {
            msgbox = false;
            System.out.println("in catch false");

        }

        System.out.println(msgbox);
        if (msgbox == true) {

            System.out.println("came in to if");

            // The element is looked up again rather than reusing the wait result, and clicks the
            // first match anywhere on the page.
            getWebDriver().findElement(By.xpath("//*[text()='OK']")).click();
        }

    }

    /**
     * Create a new Customers
     *
     * @param customer
     *            the customer
     */

    public void createNewCustomer(String customer) {

        getToolbar().getNewButton().click();
        // Short and full name are both set to the same text.
        customerShortNameInput.setValue(customer);
        customerFullNameInput.setValue(customer);
        getToolbar().getSaveButton().click();

    }
}
