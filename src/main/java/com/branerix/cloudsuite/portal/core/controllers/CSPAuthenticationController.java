/*
 * Wraps the sign-in form. The constructor locates its container by class and registers the
 * username input, password input and sign-in link as subviews, and login types the credentials
 * into both inputs before clicking the link.
 */
package com.branerix.cloudsuite.portal.core.controllers;

import com.branerix.cloudsuite.portal.core.views.CSPView;

public class CSPAuthenticationController extends CSPViewController {
	
	private CSPView loginInput;
	public CSPView getLoginInput(){
		return loginInput;
	}
	
	private CSPView passwordInput;
	public CSPView getPasswordInput(){
		return passwordInput;
	}
	
	private CSPView signInButton;
	public CSPView getSignInButton(){
		return signInButton;
	}
	
	// Constructor
	public CSPAuthenticationController() {
		super(null, "class", "ping-body-container");
		
		// subviews
		loginInput = new CSPView("input", "id", "username");
		getView().addSubview(loginInput);
		
		passwordInput = new CSPView("input", "id", "password");
		getView().addSubview(passwordInput);
		
		signInButton = new CSPView("a", "title", "Sign Infor");
		getView().addSubview(signInButton);
	}
	
	// UI Interactions
	public void login(String username, String password){
		
		// sign in
		loginInput.getWebElement().sendKeys(username);
		passwordInput.getWebElement().sendKeys(password);
		// The click comes last so both fields hold their values before the form is submitted.
		signInButton.getWebElement().click();
	}
}
