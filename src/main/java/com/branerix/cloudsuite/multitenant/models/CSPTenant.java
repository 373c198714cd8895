package com.branerix.cloudsuite.multitenant.models;

/**
 * Represent tenant details for CSP Provisioning REST API
 */
public class CSPTenant {
	/**
	 * adminEmails is one String, so several addresses must share that one value.
	 */
	public String environmentType;
	public String hostingGroup;
	public String applicationFarm;
	public String dbAPIEndpoint;
	public String tenantAPIEndpoint;
	public String adminEmails;

}
