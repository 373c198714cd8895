/*
 * Fills the admin-confirmation dialog's text field with the given value and submits it; the input
 * and submit button are subviews of the view found by component name.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class CSPConfirmAdminFunctionController extends CSPViewController
{

	
	private CSPInput confirmActionInput = new CSPInput(null, "ConfirmActionEdit");
	private CSPButton submitButton;
	
	public CSPInput getConfirmActionInput() {
		return confirmActionInput;
	}
	public CSPButton getSubmitButton() {
		return submitButton;
	}
	
	public CSPConfirmAdminFunctionController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPConfirmAdminFunction");
		getView().addSubview(confirmActionInput);
		
		submitButton = new CSPButton(null,"SubmitButton");
		getView().addSubview(submitButton);
	}
	
	public void confirmAdminFunction(String confirmInput){
		
		confirmActionInput.setValue(confirmInput);
		// The input is found again by its component-name value so RETURN can be sent to it after
		// setValue; the submit button is clicked only after this key press.
		getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='ConfirmActionEdit']")).sendKeys(Keys.RETURN);
		submitButton.click();
		
	}
}
