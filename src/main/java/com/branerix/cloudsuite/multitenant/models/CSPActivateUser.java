package com.branerix.cloudsuite.multitenant.models;

/**
 * Represent user activation details for CSP Provisioning REST API
 */
public class CSPActivateUser {
	/**
	 * Kept as a String, so the value is sent exactly as set, with no boolean conversion.
	 */
	public String active;
}
