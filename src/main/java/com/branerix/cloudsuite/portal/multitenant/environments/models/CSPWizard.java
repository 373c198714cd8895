/*
 * Plain public fields with no logic. tenantProvisionWizard reads type, customer, the endpoints,
 * email, product, both checkbox strings, cloneEnvironment and licenseFile; it reads none of the
 * others.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.models;

public class CSPWizard {
	
	public String url;
	public String browserType;
	public String username;
	public String password;
	public int count;
	public int startCount;
	
	//variables to be changed in the provisioning page automation script
	public String  type;
	public String customer;
	public String appFarm;
	public String dbapiEndpoint;
	public String tenantapiEndpoint;
	public String email;
	public  String usemingletenantCheckbox;
	public String usePendoEnabledCheckbox;
	public String cloneEnvironment;
	public String licenseFile;
	public String product;
	
	  public int delayTimeInMilliSeconds;
}
