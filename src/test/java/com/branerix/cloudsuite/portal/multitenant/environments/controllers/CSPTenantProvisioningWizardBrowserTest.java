package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import static com.branerix.cloudsuite.portal.PortalSession.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPWizard;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import standin.PortalStandIn;

/**
 * Provisioning a tenant from an application farm (with the environment picker) and creating a
 * customer, in Chrome against the portal stand-in.
 */
public class CSPTenantProvisioningWizardBrowserTest {

    private static PortalStandIn portal;

    @BeforeClass
    public static void signIn() throws Exception {
        portal = PortalSession.standIn();
        PortalSession.signIn();
    }

    @AfterClass
    public static void quit() {
        PortalSession.quit();
    }

    /** A fresh web client and window controller for each job. */
    @Before
    public void freshClient() {
        PortalSession.reloadClient();
    }

    private static CSPWizard wizard(String customer, String cloneEnvironment) {
        CSPWizard wizard = new CSPWizard();
        wizard.customer = customer;
        wizard.type = "TRN";
        wizard.dbapiEndpoint = "https://db.aws-csi-07.example/api";
        wizard.tenantapiEndpoint = "https://tenant.aws-csi-07.example/api";
        wizard.usemingletenantCheckbox = "UnCheck";
        wizard.usePendoEnabledCheckbox = "UnCheck";
        wizard.product = "CSI";
        wizard.cloneEnvironment = cloneEnvironment;
        wizard.licenseFile = "";
        wizard.email = "admin@" + customer.toLowerCase() + ".example";
        return wizard;
    }

    /** The application farm, searched and provisioned as the bulk runs do; returns the wizard it opens. */
    private static CSPTenantProvisioningWizardController provisionFromTheFarm() {
        // Seeded before the page opens, so the search finds AWS-CSI-07.
        portal.setRows("AppFarmGrid", Arrays.asList(row("AppFarmGridCol", "AWS-CSI-07", "ProductGridCol", "CSI")));
        CSPApplication.getWindowController().getNavigationBar().click("Multi Tenant");
        CSPApplication.getWindowController().getNavigationBar().click("Application Farms");
        CSPBulkTenantController farms = new CSPBulkTenantController();
        // The farm must be searched before provision is pressed, and the wizard controller is
        // pushed only after that press.
        farms.getAppfarmInput().setValue("AWS-CSI-07");
        farms.getSearchButton().click();
        farms.getProvisionButton().click();
        CSPTenantProvisioningWizardController tenantWizard = new CSPTenantProvisioningWizardController();
        CSPApplication.getWindowController().getNavigationController().push(tenantWizard);
        return tenantWizard;
    }

    @Test
    public void tenantProvisionWizardClonesFromThePickedEnvironmentAndTheNewEnvironmentIsListed() throws Exception {
        String customer = "EPSILON" + System.nanoTime() % 100000;
        // With two environments listed, the recorded click names SILVER_CSI_TST, the second row,
        // so the pick follows cloneEnvironment rather than the first row.
        portal.setRows("AvailableEnvGrid", Arrays.asList(row("EnvNameGridCol", "link:GOLD_CSI_PRD", "EnvTypeGridCol", "PRD"),
            row("EnvNameGridCol", "link:SILVER_CSI_TST", "EnvTypeGridCol", "TST")));
        CSPTenantProvisioningWizardController tenantWizard = provisionFromTheFarm();

        tenantWizard.tenantProvisionWizard(wizard(customer, "SILVER_CSI_TST"));

        PortalSession.received(l -> l.equals("CSPAvailableEnvironments: clicked AvailableEnvGrid.EnvNameGridCol=SILVER_CSI_TST"));
        // CloneFromExistsEdit is checked because a clone environment was given; the next test,
        // which gives none, expects it unchecked.
        assertEquals("CSPTenantProvisionWizard: pressed buttonFinish; editCustomerName=" + customer + "; editType=TRN;"
            + " editDBEndPoint=https://db.aws-csi-07.example/api; editTenantEndPoint=https://tenant.aws-csi-07.example/api;"
            + " UseMingleAdminsEdit=unchecked; PendoEnabledEdit=unchecked; CloneFromExistsEdit=checked;"
            + " TenantAdminEmailsEdit=admin@" + customer.toLowerCase() + ".example",
            PortalSession.received(l -> l.startsWith("CSPTenantProvisionWizard: pressed buttonFinish; editCustomerName=" + customer + ";")));
        // Dismisses the message box before the grid is read.
        new CSPMessageBoxController().click("0");
        // The new row's name joins the customer with CSI and TRN, matching the wizard's product
        // and type.
        assertTrue(portal.rows("EnvGrid").stream().anyMatch(r -> r.get("CustEnvGridCol").equals("link:" + customer + "_CSI_TRN")));
    }

    @Test
    public void tenantProvisionWizardGoesOnWhenTheTogglesStartUnchecked() throws Exception {
        String customer = "ETA" + System.nanoTime() % 100000;
        // the portal shows this wizard with both toggles off
        ((JavascriptExecutor) CSPApplication.getWebDriver()).executeScript("document.getElementById('form-CSPTenantProvisionWizard')"
            + ".content.querySelectorAll('[data-mgcompnamevalue=UseMingleAdminsEdit], [data-mgcompnamevalue=PendoEnabledEdit]')"
            + ".forEach(function (t) { t.setAttribute('aria-checked', 'false'); });");
        CSPTenantProvisioningWizardController tenantWizard = provisionFromTheFarm();

        tenantWizard.tenantProvisionWizard(wizard(customer, ""));

        // The toggles start off and are asked to stay off, and the finish line must still list
        // them as unchecked.
        assertTrue(PortalSession.received(l -> l.startsWith("CSPTenantProvisionWizard: pressed buttonFinish; editCustomerName=" + customer + ";"))
            .contains("; UseMingleAdminsEdit=unchecked; PendoEnabledEdit=unchecked; CloneFromExistsEdit=unchecked;"));
        new CSPMessageBoxController().click("0");
    }

    @Test
    public void createCustomerSavesTheCustomerAndClosesThePanel() throws Exception {
        String customer = "ZETA" + System.nanoTime() % 100000;
        CSPApplication.getWindowController().getNavigationBar().click("Multi Tenant");
        CSPApplication.getWindowController().getNavigationBar().click("Customers");
        CSPCreateCustomerController customers = new CSPCreateCustomerController();
        // Pushed after navigating to Customers, so createCustomer acts on the open panel.
        CSPApplication.getWindowController().getNavigationController().push(customers);

        customers.createCustomer(customer);

        // The full name is recorded equal to the name, with an empty type and an unchecked active
        // box.
        assertEquals("CSPCustomers: NameEdit=" + customer + "; FullNameEdit=" + customer + "; TypeDropList=; ActiveCheckBox=unchecked",
            PortalSession.received(l -> l.startsWith("CSPCustomers: NameEdit=" + customer + ";")));
        // The close press must follow the save.
        PortalSession.received("CSPCustomers: pressed ClosePanelBtn"::equals);
    }
}
