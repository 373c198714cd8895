/*
 * Fills and submits the account registration dialog found by the id "big_dialog_overlay_box". The
 * constructor registers eight text inputs and two buttons, each located by element id, as subviews
 * of that dialog. register copies each public field of a CSPGDERegistration into its matching
 * input and then clicks "submit-dialog" followed by "redirect-dialog".
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.singletenant.gde.models.CSPGDERegistration;

public class CSPGDEAccountRegistrationController extends CSPViewController {

	/**
	 * Unlike the other inputs, email is created in its field initializer; all inputs are located
	 * by element id.
	 */
	private CSPInput email = new CSPInput(null, "id", "user-name-field");
	private CSPInput firstName;
	private CSPInput lastName;
	private CSPInput phoneNumber;
	private CSPInput companyName;
	private CSPInput address1;
	private CSPInput address2;
	private CSPInput country;	
	private CSPButton createAccount;
	private CSPButton goToLoginPage;
	
	public CSPInput getEmail() {
		return email;
	}

	public CSPInput getFirstname() {
		return firstName;
	}

	public CSPInput getLastName() {
		return lastName;
	}

	public CSPInput getPhoneNumber() {
		return phoneNumber;
	}
	
	public CSPInput getCompanyName() {
		return companyName;
	}
	
	public CSPInput getAddress1() {
		return address1;
	}

	public CSPInput getAddress2() {
		return address2;
	}

	public CSPInput getCountry() {
		return country;
	}

	public CSPButton getcreateAccount() {
		return createAccount;
	}
	
	public CSPButton getGoToLoginPage() {
		return goToLoginPage;
	}
	
	public CSPGDEAccountRegistrationController() {
		super(null, "id", "big_dialog_overlay_box");

		getView().addSubview(email);
		
		firstName = new CSPInput(null, "id", "first-name-field");
		getView().addSubview(firstName);
		
		lastName = new CSPInput(null, "id", "last-name-field");
		getView().addSubview(lastName);

		phoneNumber = new CSPInput(null, "id", "phone-number-name-field");
		getView().addSubview(phoneNumber);
		
		companyName = new CSPInput(null, "id", "company-name-field");
		getView().addSubview(companyName);
		
		address1 = new CSPInput(null, "id", "address1-name-field");
		getView().addSubview(address1);

		address2 = new CSPInput(null, "id", "address2-name-field");
		getView().addSubview(address2);

		country = new CSPInput(null, "id", "country-name-field");
		getView().addSubview(country);
		
		createAccount = new CSPButton(null, "id", "submit-dialog");
		getView().addSubview(createAccount);

		goToLoginPage = new CSPButton(null, "id", "redirect-dialog");
		getView().addSubview(goToLoginPage);
		
	}

	/**
	 * sendKeys types after any text already in a field rather than replacing it, so the form is
	 * expected to start empty.
	 */
	public void register(CSPGDERegistration registration) {
		this.getEmail().getWebElement().sendKeys(registration.email);
		this.getFirstname().getWebElement().sendKeys(registration.firstName);
		this.getLastName().getWebElement().sendKeys(registration.lastName);
		this.getPhoneNumber().getWebElement().sendKeys(registration.phoneNumber);
		this.getCompanyName().getWebElement().sendKeys(registration.companyName);
		this.getAddress1().getWebElement().sendKeys(registration.address1);
		this.getAddress2().getWebElement().sendKeys(registration.address2);
		this.getCountry().getWebElement().sendKeys(registration.country);
		
		// Create-account is clicked before the redirect button, so the redirect is only attempted
		// after submission.
		this.getcreateAccount().click();
		this.getGoToLoginPage().click();
	}
}
