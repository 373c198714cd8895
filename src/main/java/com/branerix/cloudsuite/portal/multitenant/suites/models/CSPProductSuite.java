/*
 * Data holder for a product suite, its version and its environment type, all as public strings.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.models;

public class CSPProductSuite {
    
    public String productSuite;
    public String productSuiteVersion;
    public String environmentType;
}
