/*
 * Drives the account registration dialog. The constructor locates the dialog by id and attaches
 * one input per form field, plus the submit button, as subviews. register types a value into each
 * input in a fixed order and then clicks submit. The accessors expose the same view objects so
 * that callers can act on single fields.
 */
package com.branerix.cloudsuite.multitenant.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

public class CSPAccountRegistrationController extends CSPViewController {

	/**
	 * Initialized at declaration, so it already exists when the constructor body runs after the
	 * field initializers and adds it as the first subview; the other fields stay null until the
	 * constructor assigns them.
	 */
	private CSPInput email 				= new CSPInput(null, "id", "user-name-field");
	private CSPInput firstName;
	private CSPInput lastName;
	private CSPInput phoneNumber;
	private CSPInput companyName;
	private CSPInput address1;
	private CSPInput address2;
	private CSPInput country;
	private CSPButton createAccount;
	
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

	public CSPAccountRegistrationController() {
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
	}
	
	/**
	 * Each value goes through Selenium sendKeys, which appends to whatever the field already holds
	 * rather than replacing it, so the fields are expected to start empty; the button is clicked
	 * only after all eight values are typed.
	 */
	public void register(String email, String firstName, String lastName, String phoneNumber, String companyName, String address1, String address2, String country) {
		this.email.getWebElement().sendKeys(email);
		this.firstName.getWebElement().sendKeys(firstName);
		this.lastName.getWebElement().sendKeys(lastName);
		this.phoneNumber.getWebElement().sendKeys(phoneNumber);
		this.companyName.getWebElement().sendKeys(companyName);
		this.address1.getWebElement().sendKeys(address1);
		this.address2.getWebElement().sendKeys(address2);
		this.country.getWebElement().sendKeys(country);
		createAccount.click();
	}
}
