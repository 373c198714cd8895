/*
 * Holds settings for one bulk tenant application as string properties with getters and setters.
 * Application is an inner, non-static class, so creating one needs an enclosing CSPBulkTenantPojo
 * instance.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

public class CSPBulkTenantPojo
{

    public class Application
    {
        /**
         * Kept as a String here, whereas CSPBulkTenantPropertyReader parses count into an int, so
         * callers must convert it themselves.
         */
        private String count;
        private String appFarm;
        private String customerName;
        private String dbapiEndpoint;
        private String tenantapiEndpoint;
        private String email;

        public String getCount()
        {
            return count;
        }

        public void setCount(String count)
        {
            this.count = count;
        }

        public String getAppFarm()
        {
            return appFarm;
        }

        public void setAppFarm(String appFarm)
        {
            this.appFarm = appFarm;
        }

        public String getCustomerName()
        {
            return customerName;
        }

        public void setCustomerName(String customerName)
        {
            this.customerName = customerName;
        }

        public String getDbapiEndpoint()
        {
            return dbapiEndpoint;
        }

        public void setDbapiEndpoint(String dbapiEndpoint)
        {
            this.dbapiEndpoint = dbapiEndpoint;
        }

        public String getTenantapiEndpoint()
        {
            return tenantapiEndpoint;
        }

        public void setTenantapiEndpoint(String tenantapiEndpoint)
        {
            this.tenantapiEndpoint = tenantapiEndpoint;
        }

        public String getEmail()
        {
            return email;
        }

        public void setEmail(String email)
        {
            this.email = email;
        }
    }
}
