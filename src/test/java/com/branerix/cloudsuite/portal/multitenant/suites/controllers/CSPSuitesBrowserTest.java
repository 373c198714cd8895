package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import static com.branerix.cloudsuite.portal.PortalSession.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.multitenant.environments.controllers.CSPCustomerEnvironmentsController;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPTenant;
import com.branerix.cloudsuite.portal.multitenant.suites.models.CSPCloneProductSuite;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import standin.PortalStandIn;

/**
 * The suite jobs (resume, verify, clone) in Chrome, against the portal stand-in.
 */
public class CSPSuitesBrowserTest {

    /**
     * Datasource status column seeded for the verify test.
     */
    private static final String DS_STATUS = "DSProvisionStatusgridColumn";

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

    /** A suite of two environments, named after the run. */
    private static String suiteOfTwo() {
        // A run such as S4821 gives the rows S4821_MINGLE_TRN and S4821_CSI_TRN; the run is
        // returned so tests can expect clicks on those names.
        String run = "S" + System.nanoTime() % 100000;
        portal.setRows("SuiteSubVersionsGrid", Arrays.asList(
            row("ProductGridCol", "Infor Ming.le", "CustEnvGridCol", "link:" + run + "_MINGLE_TRN"),
            row("ProductGridCol", "CloudSuite Industrial", "CustEnvGridCol", "link:" + run + "_CSI_TRN")));
        return run;
    }

    /**
     * Generic, so callers get back the exact controller type they passed; the push happens after
     * the two menu clicks.
     */
    private static <T extends CSPViewController> T openSuites(T controller) {
        CSPApplication.getWindowController().getNavigationBar().click("Multi Tenant");
        CSPApplication.getWindowController().getNavigationBar().click("Suite Instances");
        CSPApplication.getWindowController().getNavigationController().push(controller);
        return controller;
    }

    private static CSPTenant tenant(String farm) {
        CSPTenant tenant = new CSPTenant();
        tenant.hostingGroup = "EU-West";
        tenant.applicationFarm = farm;
        tenant.dbAPIEndpoint = "https://db." + farm + ".example/api";
        tenant.tenantAPIEndpoint = "https://tenant." + farm + ".example/api";
        return tenant;
    }

    /**
     * The hosting-group field name is passed in because the resume wizard records a ComboBox and
     * the clone wizard a DropList; every block ends with an empty notification type.
     */
    private static String tenantFields(String hostingGroupName, String farm) {
        return hostingGroupName + "=EU-West; DynamicFormPageAppFarmDropList=" + farm
            + "; DynamicFormPageDBEndPointEdit=https://db." + farm + ".example/api"
            + "; DynamicFormPageTenantEndPointEdit=https://tenant." + farm + ".example/api; MingleNotificationTypeDropList=";
    }

    private static boolean shown(By locator) {
        // findElements returns an empty list when nothing matches, so shown is false for an absent
        // element as well as a hidden one; only the first match is checked.
        List<WebElement> elements = CSPApplication.getWebDriver().findElements(locator);
        return !elements.isEmpty() && elements.get(0).isDisplayed();
    }

    @Test
    public void resumeSuiteResubmitsEveryTenantAndTheRecentActionsShowIt() throws Exception {
        suiteOfTwo();
        // The recent actions start with a FAILURE row, so the later wait must find a new message.
        portal.setRows("RecentActionsGrid", Arrays.asList(row("RecentMessageGridCol", "Provisioning stopped", "RecentStatusGridCol", "FAILURE")));
        String farm = "AWS-R" + System.nanoTime() % 100000;
        CSPSuitesController suites = openSuites(new CSPSuitesController());

        suites.resumeSuite(Arrays.asList(tenant(farm + "-1"), tenant(farm + "-2")), Collections.emptyList());

        // One line holds both tenants in list order, each followed by an empty admins field.
        assertEquals("CSPSuiteProvisionWizard: pressed ProvisionBtn; SuiteDropList=; ProductOrSuiteVersionDropList=; TypeDropList=;"
            + " UseProfileCheckBox=unchecked; " + tenantFields("DynamicFormPageHostingGroupComboBox", farm + "-1")
            + "; DynamicFormPageTenantAdminsEdit=; " + tenantFields("DynamicFormPageHostingGroupComboBox", farm + "-2")
            + "; DynamicFormPageTenantAdminsEdit=",
            PortalSession.received(l -> l.contains("DynamicFormPageAppFarmDropList=" + farm + "-1;")));
        // No message box may be left on screen after the resume.
        assertFalse(shown(new CSPMessageBoxController().getView().getLocator()));
        // The tenant count in the message, 2, matches the two tenants passed.
        suites.getDetailsNotebookPage().waitForRecentActionMessage("Provisioning submitted for 2 tenant(s)", 10);
    }

    @Test
    public void resumeSuiteOfOneTenantSubmitsOnlyThatTenant() throws Exception {
        suiteOfTwo();
        String farm = "AWS-O" + System.nanoTime() % 100000;
        CSPSuitesController suites = openSuites(new CSPSuitesController());

        // With one tenant, the message must count 1.
        suites.resumeSuite(Arrays.asList(tenant(farm)), Collections.emptyList());

        PortalSession.received(l -> l.contains("DynamicFormPageAppFarmDropList=" + farm + ";"));
        suites.getDetailsNotebookPage().waitForRecentActionMessage("Provisioning submitted for 1 tenant(s)", 10);
    }

    @Test
    public void verifyCustomerEnvironmentOpensTheEnvironmentWaitsForBothStatusesAndGoesBack() throws Exception {
        String run = suiteOfTwo();
        // Seeded with a datasource named after the run's CSI environment, so the verify wait finds
        // PROVISIONED there.
        portal.setRows("grid1", Arrays.asList(row("DSNameGridColumn", run + "_CSI_TRN_DB", DS_STATUS, "PROVISIONED")));
        portal.setLabel("StatusEdit", "NEW");
        CSPSuitesController suites = openSuites(new CSPSuitesController());

        // The product text "industrial" leads to the CSI row, as the recorded click checks.
        suites.verifyCustomerEnvironment("industrial", "PROVISIONED", "NEW", 10);

        PortalSession.received(l -> l.equals("CSPSuiteInstances: clicked SuiteSubVersionsGrid.CustEnvGridCol=" + run + "_CSI_TRN"));
        // The environment page must be gone and the suites view displayed again, showing the
        // controller went back.
        assertFalse(shown(new CSPCustomerEnvironmentsController().getView().getLocator()));
        assertTrue(suites.getView().getWebElement().isDisplayed());
    }

    @Test
    public void verifyCloneCustomerEnvironmentWaitsForTheTenantStatus() throws Exception {
        String run = suiteOfTwo();
        portal.setLabel("StatusEdit", "ACTIVE");
        CSPCloneSuiteController clone = openSuites(new CSPCloneSuiteController());

        // "ming.le" selects the Ming.le row's environment.
        clone.verifyCloneCustomerEnvironment("ming.le", "ACTIVE", 10);

        PortalSession.received(l -> l.equals("CSPSuiteInstances: clicked SuiteSubVersionsGrid.CustEnvGridCol=" + run + "_MINGLE_TRN"));
        assertFalse(shown(new CSPCustomerEnvironmentsController().getView().getLocator()));
    }

    @Test
    public void cloneSuiteMarksTheGoldenTenantAndSchedulesTheCloneOfEveryTenant() throws Exception {
        suiteOfTwo();
        String customer = "ETA" + System.nanoTime() % 100000;
        CSPCloneSuiteController clone = openSuites(new CSPCloneSuiteController());

        clone.cloneSuite(Arrays.asList(tenant(customer + "-farm-1"), tenant(customer + "-farm-2")), Collections.emptyList(),
            customer, "TST", "Email", "12/24/2026", "Weekend 02:00-06:00");

        // The golden tenant must be checked when Clone is pressed on the suite page.
        PortalSession.received(l -> l.equals("CSPSuiteInstances: pressed CloneBtn; GoldenTenantCheckBox=checked"));
        // The clone line lists both tenants with DropList hosting groups, the deactivate box
        // checked, and the schedule date and window last.
        assertEquals("CSPSuiteCloneWizard: pressed CloneBtn; SameasSourceTenantCustomerCheckBox=unchecked; CustomerDropList=" + customer
            + "; TypeDropList=TST; DeactiveTenantCheckBox=checked; " + tenantFields("DynamicFormPageHostingGroupDropList", customer + "-farm-1")
            + "; " + tenantFields("DynamicFormPageHostingGroupDropList", customer + "-farm-2")
            + "; ScheduleDateCombo=12/24/2026; JobWindowDropList=Weekend 02:00-06:00",
            PortalSession.received(l -> l.contains("CustomerDropList=" + customer + ";")));
        PortalSession.received(l -> l.equals("CSPSuiteInstances: pressed ClearBtn"));
        List<String> received = portal.received();
        // The line just before the last ClearBtn must be CloseDetailsPanelBtn, so the details
        // panel closes before clearing; if ClearBtn were the first line recorded, get(-1) would
        // throw.
        assertEquals("CSPSuiteInstances: pressed CloseDetailsPanelBtn", received.get(received.lastIndexOf("CSPSuiteInstances: pressed ClearBtn") - 1));
        assertFalse(shown(new CSPMessageBoxController().getView().getLocator()));
    }

    @Test
    public void statusCheckSeesTheCloneInProgress() {
        // Seeds an IN PROGRESS clone row; the test has no assertion, so it fails only if
        // statusCheck throws.
        portal.setRows("RecentActionsGrid", Arrays.asList(
            row("RecentMessageGridCol", "Clone scheduled for 12/24/2026 in window Weekend", "RecentStatusGridCol", "IN PROGRESS")));

        openSuites(new CSPCloneSuiteController()).statusCheck();
    }

    @Test
    public void cloneWizardCloneSuiteSetsTheScheduleBeforeCloning() throws Exception {
        suiteOfTwo();
        String customer = "THETA" + System.nanoTime() % 100000;
        CSPCloneSuiteController suites = openSuites(new CSPCloneSuiteController());
        // Clone is pressed and the wizard presented before cloneSuite runs on it.
        suites.getCloneButton().click();
        CSPCloneSuiteProvisioningWizardController wizard = new CSPCloneSuiteProvisioningWizardController();
        suites.present(wizard);
        CSPCloneProductSuite target = new CSPCloneProductSuite();
        target.customer = customer;
        target.targetTenantType = "DEV";

        wizard.cloneSuite(target, Arrays.asList(tenant(customer + "-farm-1"), tenant(customer + "-farm-2")), Collections.emptyList(),
            customer, "DEV", "01/15/2027", "Night 22:00-02:00");

        // Expects the same line format as cloneSuite, here with type DEV and the given schedule.
        assertEquals("CSPSuiteCloneWizard: pressed CloneBtn; SameasSourceTenantCustomerCheckBox=unchecked; CustomerDropList=" + customer
            + "; TypeDropList=DEV; DeactiveTenantCheckBox=checked; " + tenantFields("DynamicFormPageHostingGroupDropList", customer + "-farm-1")
            + "; " + tenantFields("DynamicFormPageHostingGroupDropList", customer + "-farm-2")
            + "; ScheduleDateCombo=01/15/2027; JobWindowDropList=Night 22:00-02:00",
            PortalSession.received(l -> l.contains("CustomerDropList=" + customer + ";")));
    }
}
