package com.branerix.cloudsuite.portal.singletenant.gde.models;

/**
 * Represent users details for CSP Provisioning REST API
 */
public class CSPGDERegistration {
	/**
	 * Plain public fields with no checks; email and names are not verified here.
	 */
	public String email;
	/**
	 * Every field, like email, stays null until a caller assigns it.
	 */
	public String firstName;
	public String lastName;
	public String companyName;
	public String address1;
	public String address2;
	public String phoneNumber;
	public String country;

}
