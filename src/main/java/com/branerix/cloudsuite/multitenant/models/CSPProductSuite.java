package com.branerix.cloudsuite.multitenant.models;

/**
 * Represent product suite details for CSP Provisioning REST API
 */
public class CSPProductSuite {
	/**
	 * Fields are public and unvalidated; any left null stay null.
	 */
	public String productSuite;
	public String productSuiteVersion;
	public String environmentType;

}
