/*
 * Controller for the assign-to-customer dialog that fills the customer combo box and confirms with
 * OK.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class CSPAssignDeploymentToCustomerController extends CSPViewController {

	// Internal components
	private CSPInput assignCustomerNameInput = new CSPInput(null, "comboBoxCustomer");
	private CSPButton okButton;

	public CSPInput getAssignCustomerNameInput() {
		return this.assignCustomerNameInput;
	}

	public CSPButton getOkButton() {
		return this.okButton;
	}

	public CSPAssignDeploymentToCustomerController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPAssignDeploymentToCustomer");
		getView().addSubview(assignCustomerNameInput);
		this.okButton = new CSPButton(null, "btnOK");
		getView().addSubview(okButton);
	}

	/**
	 * Types the customer with setValue, then sends Enter to the same combo box, found by XPath,
	 * before clicking OK. The method does not wait for or check the result of the assignment.
	 */
	public void assignCustomer(String customerInput) {
		assignCustomerNameInput.setValue(customerInput);
		getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='comboBoxCustomer']")).sendKeys(Keys.RETURN);
		this.okButton.click();

	}

}
