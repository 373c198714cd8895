/*
 * Starts tenant provisioning from the customers view: provisionTenant clicks the provision button,
 * runs the suite wizard with the given suite, tenants and products, then closes the message box
 * that follows.
 */
package com.branerix.cloudsuite.multitenant.controllers;

import com.branerix.cloudsuite.multitenant.models.CSPProductSuite;
import com.branerix.cloudsuite.multitenant.models.CSPTenant;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import java.util.List;

public class CSPCustomerController extends CSPViewController {
	
	private CSPButton provisionTenantButton = new CSPButton(null, "ProvisionTenantBtn");
	
	public CSPButton getProvisionTenantButton() {
		return provisionTenantButton;
	}

	public CSPCustomerController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPCustomers");
		getView().addSubview(provisionTenantButton);
	}
	
	/**
	 * The steps run strictly in sequence: the wizard is presented only after the button click, and
	 * it is dismissed before the message box controller is presented; that box's button "0" is
	 * clicked before the box is dismissed.
	 */
	public void provisionTenant(CSPProductSuite productSuite, List<CSPTenant> tenants, List<String> productNames) {
		provisionTenantButton.click();
		CSPSuiteProvisiongWizardController suiteProvisiongWizardController = new CSPSuiteProvisiongWizardController();
		present(suiteProvisiongWizardController);
		suiteProvisiongWizardController.provisionSuite(productSuite, tenants, productNames);
		suiteProvisiongWizardController.dismiss();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();
	}
}
