package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import static com.branerix.cloudsuite.portal.PortalSession.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import standin.PortalStandIn;

/**
 * The customer environment waits and the activation jobs in Chrome, against the portal stand-in.
 */
public class CSPCustomerEnvironmentsBrowserTest {

    /**
     * Name of the datasource grid's provision status column, used by every test that seeds grid1
     * rows.
     */
    private static final String STATUS = "DSProvisionStatusgridColumn";

    /**
     * Set once in signIn and shared by all tests; each test sets the rows or label it relies on
     * before opening the page.
     */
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

    /** Opens Customer Environments from the menu; the test then pushes the controller it needs. */
    private static void openEnvironments() {
        // Opens Multi Tenant, then Customer Environments; the controller is created only after the
        // page is open.
        CSPApplication.getWindowController().getNavigationBar().click("Multi Tenant");
        CSPApplication.getWindowController().getNavigationBar().click("Customer Environments");
    }

    private static CSPCustomerEnvironmentsController environments() {
        openEnvironments();
        // Pushing the new controller onto the navigation controller makes the test's later calls
        // act on the page that was just opened.
        CSPCustomerEnvironmentsController environments = new CSPCustomerEnvironmentsController();
        CSPApplication.getWindowController().getNavigationController().push(environments);
        return environments;
    }

    private static CSPCustomerEnvironmentActivationController activation() {
        openEnvironments();
        // Follows the same path as environments(), so activation tests start on the same page;
        // only the pushed controller differs.
        CSPCustomerEnvironmentActivationController activation = new CSPCustomerEnvironmentActivationController();
        CSPApplication.getWindowController().getNavigationController().push(activation);
        return activation;
    }

    private static String tenantStatus() {
        // Builds a new controller for each read, so the label on the provision notebook page can
        // be read whichever controller the test pushed; after an activation it gives, for example,
        // "ACTIVE".
        return new CSPCustomerEnvironmentsController().getProvisionNotebookPage().getProvisionStatusLabel().getText();
    }

    @Test
    public void waitForDatasourceProvisionStatusReadsTheLastDatasource() {
        // FAILED sits in the first row and PROVISIONED in the last; a wait for PROVISIONED
        // returns, and a wait for FAILED must time out.
        portal.setRows("grid1", Arrays.asList(row("DSNameGridColumn", "ACME_TRN_APP", STATUS, "FAILED"),
            row("DSNameGridColumn", "ACME_TRN_DB", STATUS, "PROVISIONED")));
        CSPCustomerEnvironmentsController environments = environments();

        environments.waitForDatasourceProvisionStatus("PROVISIONED", 10);
        try {
            // The limit of 1 keeps the expected timeout short; reaching fail would mean the first
            // row had been read.
            environments.waitForDatasourceProvisionStatus("FAILED", 1);
            fail("only the last datasource counts");
        } catch (TimeoutException expected) {
            // the first row's FAILED is not read
        }
    }

    @Test
    public void statusWaitsCompareTheWholeStatus() {
        // NOTPROVISIONED contains PROVISIONED and INACTIVE contains ACTIVE, so if either wait
        // returned, the status would have matched as a substring rather than as a whole.
        portal.setRows("grid1", Arrays.asList(row("DSNameGridColumn", "ACME_TRN_DB", STATUS, "NOTPROVISIONED")));
        portal.setLabel("StatusEdit", "INACTIVE");
        CSPCustomerEnvironmentsController environments = environments();

        try {
            environments.waitForDatasourceProvisionStatus("PROVISIONED", 3);
            fail("NOTPROVISIONED is not PROVISIONED");
        } catch (TimeoutException expected) {
            // still waiting for the datasource
        }
        try {
            environments.waitForTenantProvisionStatus("ACTIVE", 3);
            fail("INACTIVE is not ACTIVE");
        } catch (TimeoutException expected) {
            // still waiting for the tenant
        }
    }

    @Test
    public void waitForTenantProvisionStatusReadsTheProvisionPage() {
        portal.setLabel("StatusEdit", "NEW");

        environments().waitForTenantProvisionStatus("NEW", 10);

        // The check shows the wait left the provision notebook page on screen.
        assertTrue(new CSPCustomerEnvironmentsController().getProvisionNotebookPage().getWebElement().isDisplayed());
    }

    @Test
    public void waitForDatasourceProvisionIndefinitelyEndsOnProvisioned() {
        portal.setRows("grid1", Arrays.asList(row("DSNameGridColumn", "ACME_TRN_DB", STATUS, "PROVISIONED")));

        // No timeout is set, so the test ends only when the unbounded wait sees the single
        // PROVISIONED row and returns.
        environments().waitForDatasourceProvisionIndefinitely();
    }

    @Test
    public void waitForCustomerEnvironmentIDSearchesUntilTheEnvironmentHasItsID() throws Exception {
        // nanoTime % 100000 gives a suffix of at most five digits, for example GAMMA4217_CSI_TRN,
        // so names differ between runs.
        String name = "GAMMA" + System.nanoTime() % 100000 + "_CSI_TRN";
        // The environment row starts with "-" in its ID column, so the wait cannot end on the
        // first read.
        portal.setRows("EnvGrid", Arrays.asList(row("EnvIDGridCol", "-", "CustEnvGridCol", "link:" + name)));
        CSPCustomerEnvironmentsController environments = environments();
        // searched for as the bulk activation searches before it waits
        CSPApplication.getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='SearchEdit']")).sendKeys(name);
        CSPApplication.getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='SearchButton']")).click();
        String search = "CSPCustomerEnvironments: pressed SearchButton; SearchEdit=" + name;
        PortalSession.received(search::equals);

        environments.waitForCustomerEnvironmentID();

        // The same search line recorded exactly twice shows the wait ran the search once more
        // before the ID appeared.
        PortalSession.received(l -> portal.received().stream().filter(search::equals).count() == 2);
        // The first row's ID must now start with CE.
        assertTrue(CSPApplication.getWebDriver().findElement(By.xpath("(//*[@data-mgcompnamevalue='EnvIDGridCol'])[1]")).getText().startsWith("CE"));
    }

    @Test
    public void activateTenantProvisionStatusActivatesAnInactiveTenantAndWaitForTenantStatusSeesItActive() throws Exception {
        portal.setLabel("StatusEdit", "INACTIVE");

        activation().activateTenantProvisionStatus("UPDATING", 30);
        new CSPCustomerEnvironmentsController().waitForTenantStatus();

        // The saved change-request reason ProvisionTenant shows the activation went through the
        // reason dialog.
        PortalSession.received(l -> l.equals("CSPChangeRequestReason: pressed btnSave; ChangeRequestReasonEdit=ProvisionTenant"));
        assertEquals("ACTIVE", tenantStatus());
    }

    /**
     * The 240 s limit is well above the roughly 90 s that the timed label changes below need.
     */
    @Test(timeout = 240_000)
    public void waitForTenantStatusWaitsPastAnInactiveTenantForAnActiveOne() throws Exception {
        portal.setLabel("StatusEdit", "UPDATING");
        CSPCustomerEnvironmentsController environments = environments();
        // The provision tab is opened so the status label is on screen before the wait reads it.
        environments.getNotebook().clickTab("ProvisionNotebookTab");
        // Each of the wait's reads is 30 s apart: UPDATING at once, INACTIVE at 30 s and 60 s, then ACTIVE.
        Thread later = new Thread(() -> {
            try {
                // The label turns INACTIVE at 10 s and ACTIVE at 10 + 65 = 75 s, so reads at 0,
                // 30, 60 and 90 s give UPDATING, INACTIVE, INACTIVE, ACTIVE.
                Thread.sleep(10_000);
                portal.setLabel("StatusEdit", "INACTIVE");
                Thread.sleep(65_000);
                portal.setLabel("StatusEdit", "ACTIVE");
            } catch (InterruptedException ended) {
                // the test ended first
            }
        });
        later.start();

        environments.waitForTenantStatus();

        // Stops the thread if it is still sleeping; its catch block treats the interruption as the
        // end of its work.
        later.interrupt();
        assertEquals("ACTIVE", tenantStatus());
    }

    @Test
    public void activateTenantProvisionStatusProvisionsATenantThatIsNotProvisioned() throws Exception {
        portal.setLabel("StatusEdit", "NOTPROVISIONED");

        activation().activateTenantProvisionStatus("NEW", 30);

        // A NOTPROVISIONED tenant leads to btnProvision being pressed, and no message box may
        // remain displayed afterwards.
        PortalSession.received(l -> l.startsWith("CSPCustomerEnvironments: pressed btnProvision;"));
        assertFalse(new CSPMessageBoxController().getView().getWebElement().isDisplayed());
    }

    @Test
    public void activateTenantActivatesANewTenant() throws Exception {
        portal.setLabel("StatusEdit", "NEW");
        // Remembers how many lines were already recorded; with 40 earlier lines, subList(40, size)
        // searches only this test's lines.
        int saved = portal.received().size();

        activation().activateTenant("ACTIVE", 30);

        assertTrue(portal.received().subList(saved, portal.received().size())
            .contains("CSPChangeRequestReason: pressed btnSave; ChangeRequestReasonEdit=ProvisionTenant"));
        assertEquals("ACTIVE", tenantStatus());
    }

    @Test
    public void activateTenantIndefinitelyActivatesANewCsiTenant() throws Exception {
        portal.setLabel("StatusEdit", "NEW");
        int saved = portal.received().size();
        CSPWizard wizard = new CSPWizard();
        // Only the product is set on the wizard model before the indefinite activation.
        wizard.product = "CSI";

        activation().activateTenantIndefinitely(wizard);

        assertTrue(portal.received().subList(saved, portal.received().size())
            .contains("CSPChangeRequestReason: pressed btnSave; ChangeRequestReasonEdit=ProvisionTenant"));
        assertEquals("ACTIVE", tenantStatus());
    }

    @Test
    public void activateDatasourceProvisionStatusReprovisionsAFailedDatasource() throws Exception {
        // A run-dependent endpoint, so the recorded line can only come from this test.
        String endpoint = "https://db" + System.nanoTime() % 100000 + ".example/api";
        // The FAILED datasource is the last row, the one the wait tests show is read.
        portal.setRows("grid1", Arrays.asList(row("DSNameGridColumn", "DELTA_TRN_APP", STATUS, "PROVISIONED"),
            row("DSNameGridColumn", "DELTA_TRN_DB", STATUS, "FAILED")));

        activation().activateDatasourceProvisionStatus("PROVISIONED", 30, endpoint);

        // On this path the radio is recorded as checked, while
        // datasourceProvisionWizardSubmitsTheEndpoint expects unchecked.
        assertEquals("CSPDatasourceProvisioningType: pressed btnProvision; PredefinedEndpointRadio=checked; PredefinedAPIEndpointEdit=" + endpoint,
            PortalSession.received(l -> l.endsWith("PredefinedAPIEndpointEdit=" + endpoint)));
    }

    @Test
    public void datasourceProvisionWizardSubmitsTheEndpoint() throws Exception {
        String endpoint = "https://db" + System.nanoTime() % 100000 + ".example/api";
        CSPCustomerEnvironmentActivationController activation = activation();
        // Opens the datasources tab and presses provision before presenting the wizard controller,
        // so the wizard form is open when its method runs.
        activation.getNotebook().clickTab("DatasourcesnotebookTab");
        activation.getProvisionDBButton().click();
        CSPDatasourceProvisionWizardController wizard = new CSPDatasourceProvisionWizardController();
        activation.present(wizard);

        wizard.datasourceProvisionWizard(endpoint);

        assertEquals("CSPDatasourceProvisioningType: pressed btnProvision; PredefinedEndpointRadio=unchecked; PredefinedAPIEndpointEdit=" + endpoint,
            PortalSession.received(l -> l.endsWith("PredefinedAPIEndpointEdit=" + endpoint)));
    }
}
