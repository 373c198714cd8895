/*
 * Loads bulk tenant settings from a properties file at a fixed absolute path when constructed.
 * Each getter reads its key from the loaded Properties on every call, stores the result in the
 * matching field, and returns it. If loading fails, the error is printed and the Properties stays
 * empty. After that, the string getters return null and the int getters throw
 * NumberFormatException.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CSPBulkTenantPropertyReader
{
    /**
     * prop is declared further down, but Java runs field initializers before the constructor body,
     * so it is already a non-null, empty Properties when load is called.
     */
    public CSPBulkTenantPropertyReader()
    {
        InputStream input = null;
        try
        {
            input = new FileInputStream("D:\\Applications\\RedwoodHQ\\public\\automationscripts\\CloudSuitePortal\\admin\\CSPBulkTenant.properties");
            // Prints the working directory only as a diagnostic. It does not affect which file is
            // opened, because the path above is absolute.
            System.out.println(System.getProperty("user.dir"));

            // load a properties file
            prop.load(input);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // input stays null when the FileInputStream constructor throws, such as for a missing
            // file, so only a stream that was actually opened is closed.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private String url;
    private String browserType;
    private String username;
    private String password;
    private int count;
    private int startCount;
    private String appFarm;
    private String customer;
    private String type;
    private String dbapiEndpoint;
    private String tenantapiEndpoint;
    private String email;
    private String usemingletenantCheckbox;
    private String usePendoEnabledCheckbox;
    private String cloneEnvironment;
    private String licenseFile;
    private String product;
    /**
     * Filled once by the constructor. Every getter reads from it, and nothing in this class
     * reloads it.
     */
    private Properties prop = new Properties();
    private int delayTimeInMilliSeconds;

    public String getUrl()
    {
        this.url = prop.getProperty("url");
        return url;
    }

    public String getBrowserType()
    {
        this.browserType = prop.getProperty("browserType");
        return browserType;
    }

    public String getUsername()
    {
        this.username = prop.getProperty("username");
        return username;
    }

    public String getPassword()
    {
        this.password = prop.getProperty("password");
        return password;
    }

    public int getCount()
    {
        // Integer.parseInt does not trim, so a value such as "10 " with a trailing space throws
        // NumberFormatException, as does a missing key.
        this.count = Integer.parseInt(prop.getProperty("count"));
        return count;
    }

    public int getStartCount()
    {
        // Read as the first tenant index. CSPBulkTenantLaunchController adds it to count only when
        // it is greater than zero.
        this.startCount = Integer.parseInt(prop.getProperty("startCount"));
        return startCount;
    }

    public String getCustomer()
    {
        this.customer = prop.getProperty("customer");
        return customer;
    }

    public String getAppFarm()
    {
        this.appFarm = prop.getProperty("appFarm");
        return appFarm;
    }

    public String getType()
    {
        this.type = prop.getProperty("type");
        return type;
    }

    public String getDbapiEndpoint()
    {
        this.dbapiEndpoint = prop.getProperty("dbapiEndpoint");
        return dbapiEndpoint;
    }

    public String getTenantapiEndpoint()
    {
        this.tenantapiEndpoint = prop.getProperty("tenantapiEndpoint");
        return tenantapiEndpoint;
    }

    public String getEmail()
    {
        this.email = prop.getProperty("email");
        return email;
    }

    public String getUsemingletenantCheckbox()
    {
        this.usemingletenantCheckbox = prop.getProperty("usemingletenantCheckbox");
        return usemingletenantCheckbox;
    }

    public String getUsePendoEnabledCheckbox()
    {
        this.usePendoEnabledCheckbox = prop.getProperty("usePendoEnabledCheckbox");
        return usePendoEnabledCheckbox;
    }

    public String getCloneEnvironment()
    {
        this.cloneEnvironment = prop.getProperty("cloneEnvironment");
        return cloneEnvironment;
    }

    public String getLicenseFile()
    {
        this.licenseFile = prop.getProperty("licenseFile");
        return licenseFile;
    }

    public String getProduct()
    {
        this.product = prop.getProperty("product");
        return product;
    }

    public int getDelayTimeInMilliSeconds()
    {
        // The value goes to Thread.sleep between tenants, which throws IllegalArgumentException
        // for a negative number.
        this.delayTimeInMilliSeconds = Integer.parseInt(prop.getProperty("delayTimeInMilliSeconds"));
        return delayTimeInMilliSeconds;
    }

}
