/*
 * Data holder that pairs a customer with a target tenant type, both as public strings.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.models;

public class CSPCloneProductSuite {

    public String customer;
    public String targetTenantType;
}
