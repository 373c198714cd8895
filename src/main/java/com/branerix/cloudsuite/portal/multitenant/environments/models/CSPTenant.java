/*
 * Holds one tenant's settings; the clone wizard reads its hosting group, farm and endpoint fields.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.models;

public class CSPTenant {
    public String environmentType;
    public String hostingGroup;
    public String applicationFarm;
    public String dbAPIEndpoint;
    public String tenantAPIEndpoint;
    public String adminEmails;
    public String mingleNotification;
}
