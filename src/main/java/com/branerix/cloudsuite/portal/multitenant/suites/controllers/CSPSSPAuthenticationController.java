/*
 * Fills the sign-in form, located by the id "login-details-wrapper", with a username and submits
 * it. login waits up to 30 seconds for the form to be visible, then types into the "j_username"
 * field and clicks "submit-button"; no password is entered.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPSSPAuthenticationController extends CSPViewController{
	/**
	 * Located by the element id "j_username".
	 */
	private CSPInput loginInput = new CSPInput(null, "id", "j_username");
	private CSPButton loginButton;
	
	public CSPInput getLoginInput() {
		return loginInput;
	}
	
	public CSPButton getSignInButton() {
		return loginButton;
	}
	
	public CSPSSPAuthenticationController()	{
		super(null, "id", "login-details-wrapper");
		
		getView().addSubview(loginInput);
		
		loginButton = new CSPButton(null, "id", "submit-button");
		getView().addSubview(loginButton);
	}
	
	/**
	 * The wait covers only the form wrapper, so the input and button are assumed to be present
	 * once it is visible.
	 */
	public void login(String username) {
		WebDriverWait wait = new WebDriverWait(getWebDriver(), 30);
		wait.until(ExpectedConditions.visibilityOfElementLocated(this.getView().getLocator()));
		this.loginInput.getWebElement().sendKeys(username);
		this.loginButton.getWebElement().click();
	}
	
}
