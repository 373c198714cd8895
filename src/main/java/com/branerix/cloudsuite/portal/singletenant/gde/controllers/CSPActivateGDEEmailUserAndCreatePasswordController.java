/*
 * Controller for a panel found by the class panel-body that holds an email field and a Go button.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

public class CSPActivateGDEEmailUserAndCreatePasswordController extends CSPViewController {
	
// Internal components
	private CSPInput emailField = new CSPInput(null, "id", "inboxfield");
	private CSPButton goButton;

	public CSPInput getEmailField() {
		return this.emailField;
	}

	public CSPButton getGoButton() {
		return this.goButton;
	}
	
	public CSPActivateGDEEmailUserAndCreatePasswordController() {
		super(null, "class", "panel-body");
		getView().addSubview(emailField);
		this.goButton = new CSPButton(null, "class", "btn btn-dark");
		getView().addSubview(goButton);
	}
	
	/**
	 * Selenium's sendKeys appends to whatever the field already holds rather than replacing it, so
	 * the field should be empty before this is called; Go is clicked right after.
	 */
	public void checkEmail(String emailId) {
		this.emailField.getWebElement().sendKeys(emailId);
		this.goButton.click();		
	}
}
