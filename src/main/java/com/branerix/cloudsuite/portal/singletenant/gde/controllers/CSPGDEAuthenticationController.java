/*
 * Drives the sign-in dialog found by the id "signInDlg": login fills the user and password inputs
 * and clicks sign-in. register opens the registration dialog, lets a
 * CSPGDEAccountRegistrationController fill it, dismisses that controller, and then waits for the
 * sign-in dialog to be visible again.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.singletenant.gde.models.CSPGDERegistration;

import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPGDEAuthenticationController extends CSPViewController
{
	/**
	 * The login and password inputs are looked up as "input" elements by id, unlike the buttons,
	 * which pass null for the tag.
	 */
	private CSPInput loginInput = new CSPInput("input", "id", "userIDEdit-inputEl");
	private CSPInput passwordInput;
	private CSPButton signInButton;
	private CSPButton registerButton;
	
	public CSPInput getLoginInput() {
		return loginInput;
	}

	public CSPInput getPasswordInput() {
		return passwordInput;
	}

	public CSPButton getSignInButton() {
		return signInButton;
	}
	
	public CSPButton getRegisterButton() {
		return registerButton;
	}

	public CSPGDEAuthenticationController()
	{
		super(null, "id", "signInDlg");
		getView().addSubview(loginInput);
		
		passwordInput = new CSPInput("input", "id", "pswdEdit-inputEl");
		getView().addSubview(passwordInput);
		
		signInButton = new CSPButton(null, "id", "signinBtn-btnEl");
		getView().addSubview(signInButton);
		
		registerButton = new CSPButton(null, "id", "registerBtn-btnEl");
		getView().addSubview(registerButton);
	}

	public void login(String username, String password)
	{
		loginInput.setValue(username);
		passwordInput.setValue(password);
		
		signInButton.click();
	}

	public void register(CSPGDERegistration registration)
	{
		// Clicking register before presenting the registration controller gives that controller's
		// dialog a chance to appear before it fills the form.
		this.getRegisterButton().click();
		
		
		CSPGDEAccountRegistrationController controller = new CSPGDEAccountRegistrationController();
		this.present(controller);
		controller.register(registration);		
		controller.dismiss();
        
        // The wait takes 30 seconds as its timeout; if the sign-in dialog's locator is not visible
        // by then, until throws a TimeoutException.
        WebDriverWait wait = new WebDriverWait(getWebDriver(), 30);
        wait.until(ExpectedConditions.visibilityOfElementLocated(this.getView().getLocator()));	
	}
}
