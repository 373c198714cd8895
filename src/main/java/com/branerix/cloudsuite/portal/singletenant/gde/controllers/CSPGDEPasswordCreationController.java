/*
 * Fills the two password fields of the login-form view and clicks the submit-dialog button. The
 * constructor locates all three components by id attribute.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

public class CSPGDEPasswordCreationController extends CSPViewController {

	private CSPInput gdePassword;
	public CSPInput getGdePassword() { return this.gdePassword; }

	private CSPInput gdeConfirmPassword;
	public CSPInput getGdeConfirmPassword() { return this.gdeConfirmPassword; }

	private CSPButton activateAccountButton;
	public CSPButton getActivateAccountButton() { return this.activateAccountButton; }

	public CSPGDEPasswordCreationController() {
		super(null, "id", "login-form");
		this.gdePassword = new CSPInput(null, "id", "password-field");
		this.getView().addSubview(gdePassword);
		this.gdeConfirmPassword = new CSPInput(null, "id", "confirm-password-field");
		this.getView().addSubview(gdeConfirmPassword);
		this.activateAccountButton = new CSPButton(null, "id", "submit-dialog");
		this.getView().addSubview(activateAccountButton);
	}

	/**
	 * The two values are typed as given without any comparison, so a test can pass differing
	 * values. The button is clicked only after both fields are set.
	 */
	public void createPassword(String password, String confirmPassword) {
		gdePassword.setValue(password);
		gdeConfirmPassword.setValue(confirmPassword);
		activateAccountButton.click();
	}

	}
