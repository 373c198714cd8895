/*
 * Drives CSPCustomerController in Chrome against a PortalStandIn portal through PortalSession.
 * There is one sign-in per class and a reloaded client before each test, and every test navigates
 * to the Customers form. Each test seeds the portal's grids where needed and runs one controller
 * job. It then checks the lines the portal recorded for what was submitted, and whether a message
 * box is showing afterwards. Names and versions carry a number derived from nanoTime, so a line
 * from another test or an earlier run cannot satisfy the match.
 */
package com.branerix.cloudsuite.portal.customers.controllers;

import static com.branerix.cloudsuite.portal.PortalSession.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPTenant;
import com.branerix.cloudsuite.portal.multitenant.suites.controllers.CSPSuitesController;
import com.branerix.cloudsuite.portal.multitenant.suites.models.CSPProductSuite;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import standin.PortalStandIn;

/**
 * The customer jobs in Chrome, against the portal stand-in.
 */
public class CSPCustomerControllerBrowserTest {

    /**
     * Portal shared by the class; it is used to seed grid rows and to read the lines it received.
     */
    private static PortalStandIn portal;

    @BeforeClass
    public static void signIn() throws Exception {
        // Signs in once for the whole class, before any per-test client reload.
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

    /**
     * Opens the page through the navigation bar menu, then pushes a new controller so its view is
     * chained under the navigation controller and its XPaths resolve on the opened form.
     */
    private static CSPCustomerController openCustomers() {
        CSPApplication.getWindowController().getNavigationBar().click("Multi Tenant");
        CSPApplication.getWindowController().getNavigationBar().click("Customers");
        CSPCustomerController customers = new CSPCustomerController();
        CSPApplication.getWindowController().getNavigationController().push(customers);
        return customers;
    }

    /**
     * Builds a tenant whose two endpoints embed the farm name; notification and admins may be
     * null, and the wizard then submits those fields empty.
     */
    private static CSPTenant tenant(String farm, String notification, String admins) {
        CSPTenant tenant = new CSPTenant();
        tenant.hostingGroup = "US-East";
        tenant.applicationFarm = farm;
        tenant.dbAPIEndpoint = "https://db." + farm + ".example/api";
        tenant.tenantAPIEndpoint = "https://tenant." + farm + ".example/api";
        tenant.mingleNotification = notification;
        tenant.adminEmails = admins;
        return tenant;
    }

    /**
     * True when the message box view is found and displayed; Selenium's findElement throws instead
     * of returning false when nothing matches.
     */
    private static boolean messageBoxShown() {
        return CSPApplication.getWebDriver().findElement(new CSPMessageBoxController().getView().getLocator()).isDisplayed();
    }

    @Test
    public void provisionTenantSubmitsTheSuiteWithEveryTenantAndTheSuiteShowsItsEnvironments() throws Exception {
        // Five-digit run number from nanoTime, put into every version so the expected lines are
        // unique to this run.
        String run = String.valueOf(System.nanoTime() % 100000);
        // Seeds the suite wizard's product grid with three products whose versions carry the run
        // number; only the first two are passed below as picked.
        portal.setRows("SubProductGrid", Arrays.asList(
            row("ProductGridCol", "CloudSuite Industrial", "ProductVersionGridCol", "10.0." + run),
            row("ProductGridCol", "Infor Ming.le", "ProductVersionGridCol", "12.0." + run),
            row("ProductGridCol", "Birst", "ProductVersionGridCol", "7.1." + run)));
        portal.setRows("SuiteSubVersionsGrid", Collections.emptyList());
        CSPProductSuite suite = new CSPProductSuite();
        suite.productSuite = "CloudSuite Industrial Enterprise";
        suite.productSuiteVersion = "2024." + run;
        suite.environmentType = "TRN";

        // Two tenants and two picked products: the first tenant has null notification and admins,
        // and the second sets both.
        openCustomers().provisionTenant(suite,
            Arrays.asList(tenant("AWS-CSI-01", null, null), tenant("AWS-Ming.le-02", "Email", "admin@acme.example")),
            Arrays.asList("CloudSuite Industrial", "Infor Ming.le"));

        // The submitted line lists the suite fields and the unchecked profile checkbox, then the
        // tenant fields once per tenant in list order, with null values sent as empty.
        assertEquals("CSPSuiteProvisionWizard: pressed ProvisionBtn; SuiteDropList=CloudSuite Industrial Enterprise;"
            + " ProductOrSuiteVersionDropList=2024." + run + "; TypeDropList=TRN; UseProfileCheckBox=unchecked;"
            + " DynamicFormPageHostingGroupComboBox=US-East; DynamicFormPageAppFarmDropList=AWS-CSI-01;"
            + " DynamicFormPageDBEndPointEdit=https://db.AWS-CSI-01.example/api;"
            + " DynamicFormPageTenantEndPointEdit=https://tenant.AWS-CSI-01.example/api;"
            + " MingleNotificationTypeDropList=; DynamicFormPageTenantAdminsEdit=;"
            + " DynamicFormPageHostingGroupComboBox=US-East; DynamicFormPageAppFarmDropList=AWS-Ming.le-02;"
            + " DynamicFormPageDBEndPointEdit=https://db.AWS-Ming.le-02.example/api;"
            + " DynamicFormPageTenantEndPointEdit=https://tenant.AWS-Ming.le-02.example/api;"
            + " MingleNotificationTypeDropList=Email; DynamicFormPageTenantAdminsEdit=admin@acme.example",
            PortalSession.received(l -> l.startsWith("CSPSuiteProvisionWizard: pressed ProvisionBtn; SuiteDropList=CloudSuite Industrial Enterprise;"
                + " ProductOrSuiteVersionDropList=2024." + run + ";")));
        // The second picked product shows up as a click on its version cell; this call's check
        // stands alone, and its return value is unused.
        PortalSession.received(l -> l.equals("CSPSuiteProvisionWizard: clicked SubProductGrid.ProductVersionGridCol=12.0." + run));
        // The third product was not picked, so the list returned by portal.received() at this
        // point must contain no click on its version.
        assertFalse(portal.received().contains("CSPSuiteProvisionWizard: clicked SubProductGrid.ProductVersionGridCol=7.1." + run));
        assertFalse(messageBoxShown());

        // The suite now shows an environment for each picked product (CSPSuitesDetailsNotebookPage).
        CSPApplication.getWindowController().getNavigationBar().click("Multi Tenant");
        CSPApplication.getWindowController().getNavigationBar().click("Suite Instances");
        CSPSuitesController suites = new CSPSuitesController();
        CSPApplication.getWindowController().getNavigationController().push(suites);
        // The job is complete only when the suite's details page shows an environment for a picked
        // product.
        suites.getDetailsNotebookPage().waitForEnvironmentID("ming.le", 10);
    }

    @Test
    public void assignDeploymentToCustomerConfirmsTheAssignment() throws Exception {
        CSPCustomerController customers = openCustomers();
        String name = "ACME" + System.nanoTime() % 100000;
        // The name is typed into the form before the job, and the portal must see it in NameEdit
        // when DeploymentsBtn is pressed.
        customers.getCustomerShortNameInput().setValue(name);

        customers.assignDeploymentToCustomer();

        // Only the start of the line is matched, because the fields after NameEdit are not fixed
        // by this test.
        PortalSession.received(l -> l.startsWith("CSPCustomers: pressed DeploymentsBtn; NameEdit=" + name + ";"));
        assertFalse(messageBoxShown());
    }

    @Test
    public void createNewCustomerSavesTheNameAsShortAndFullName() throws Exception {
        String name = "BETA" + System.nanoTime() % 100000;

        // createNewCustomer takes one name and fills both NameEdit and FullNameEdit; the type
        // stays empty and Active stays unchecked.
        openCustomers().createNewCustomer(name);

        assertEquals("CSPCustomers: NameEdit=" + name + "; FullNameEdit=" + name + "; TypeDropList=; ActiveCheckBox=unchecked",
            PortalSession.received(l -> l.startsWith("CSPCustomers: NameEdit=" + name + ";")));
        // Unlike the other two jobs, saving a customer leaves a message box showing.
        assertTrue(messageBoxShown());
    }
}
