/*
 * Drives the deployment stack's tool tabs and the GDE Users form in a browser, checking each
 * controller method against data seeded on the portal. Tests fill grids with portal.setRows, using
 * row maps built by ip, agentRun, adminFunctions and products, and set labels with
 * portal.setLabel. Every test seeds its data before it opens a form through openForm, openStack or
 * a helper that calls them. Results are read back from portal.rows, from lines passed to
 * PortalSession.received, and from the page. The static portal and window are set once in signIn,
 * and each test ends with a reload of client.html.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import static com.branerix.cloudsuite.portal.PortalSession.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.controllers.CSPWindowController;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import standin.GdeRules;
import standin.PortalStandIn;

/**
 * The deployment stack's tools (admin functions, whitelisted IPs, backup and deployment jobs, the
 * deployment agent's jobs) and the GDE users' products, in Chrome against the portal stand-in.
 */
public class GdeDeploymentToolsBrowserTest {

    /**
     * Shared by every test; set in signIn, then used to seed grids and labels and to read the rows
     * an action changed.
     */
    private static PortalStandIn portal;
    private static CSPWindowController window;

    @BeforeClass
    public static void signIn() throws Exception {
        portal = PortalSession.standIn();
        PortalSession.signIn();
        window = CSPApplication.getWindowController();
    }

    @AfterClass
    public static void quit() {
        PortalSession.quit();
    }

    /** Each test starts from a fresh web client: no form, dialog or message box left open. */
    @After
    public void reload() {
        driver().navigate().to(portal.url() + "client.html");
    }

    private static WebDriver driver() {
        return CSPApplication.getWebDriver();
    }

    /**
     * Appends a single space and nanoTime modulo 1000000, so unique("travel") may give "travel
     * 4217". adminFunctionSelectPicksTheSearchedFunction relies on that single space when it
     * splits the name.
     */
    private static String unique(String name) {
        return name + " " + System.nanoTime() % 1000000;
    }

    /**
     * Clicks Single Tenant, then the menu item, and waits up to 30 seconds for an element with the
     * form's component name to become visible. A timeout throws and fails the test.
     */
    private static void openForm(String menuItem, String form) {
        window.getNavigationBar().click("Single Tenant");
        window.getNavigationBar().click(menuItem);
        new WebDriverWait(driver(), 30).until(ExpectedConditions.visibilityOfElementLocated(
            By.xpath("//*[@data-mgcompname='" + form + "']")));
    }

    /**
     * Always seeds a Started Production stack with a fresh PRD name. Unlike the stack test class,
     * it waits only for the CSPDeploymentStack form to appear, not for the name field.
     */
    private static void openStack() {
        portal.setLabel(GdeRules.NAME, unique("PRD"));
        portal.setLabel(GdeRules.TYPE, "Production");
        portal.setLabel(GdeRules.STATUS, GdeRules.status("Started"));
        openForm("Deployment Stacks", "CSPDeploymentStack");
    }

    private static boolean open(String form) {
        return !driver().findElements(By.xpath("//*[@data-mgcompname='" + form + "']")).isEmpty();
    }

    private static boolean messageBoxShown() {
        // Uses findElement, so it throws rather than returning false when no MG.MessageBox exists.
        // False means present but hidden.
        return driver().findElement(By.xpath("//*[@data-mgcompname='MG.MessageBox']")).isDisplayed();
    }

    private static String minutesAgo(int minutes) {
        // Formats the local time minus the given minutes with GdeRules.DATE, so grid dates are
        // relative to the test run; for example, minutesAgo(90) dates a run an hour and a half
        // back.
        return LocalDateTime.now().minusMinutes(minutes).format(GdeRules.DATE);
    }

    /** A whitelisted IP created at the given time. */
    private static Map<String, String> ip(String created, String address, String description, String status) {
        // The CreateDateGridColumn cell holds an image marker before the time, while CreatedDate
        // holds the bare time. The two delete tests expect clicks on different ones of these
        // columns.
        return row("CreateDateGridColumn", "img:gdedeploy/Unchecked.png " + created, "CreatedDate", created,
            "IpAddressGridColumn", address, "DescriptionGridColumn", description, "StatusGridColumn", status);
    }

    /** A run of the deployment agent's jobs, created the given minutes ago. */
    private static Map<String, String> agentRun(int minutes) {
        // Every run has the same job name and Succeeded status, so rows differ only by creation
        // time; the job history tests vary just the minutes.
        return row("CreateDateGridCol", minutesAgo(minutes), "JobNameGridCol", "Deployment agent jobs", "StatusGridCol", "Succeeded");
    }

    private static void adminFunctions(String... names) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String name : names) {
            // Each name becomes a row whose name cell is prefixed "link:" and whose description is
            // built from the name. Together the rows replace FunctionsGrid.
            rows.add(row("nameColumn", "link:" + name, "descriptionColumn", "Runs " + name + " on every server"));
        }
        portal.setRows("FunctionsGrid", rows);
    }

    /** Opens the stack's Admin Functions tab and its launch dialog. */
    private static CSPLaunchAdminFunctionWizardController openLaunchAdminFunction() {
        openStack();
        // Switches to the Admin Functions tab by its component value before
        // CSPAdminFunctionsController is built and its launch button clicked.
        driver().findElement(By.xpath("//*[@data-mgcompnamevalue='AdminFunctionsTab']")).click();
        CSPAdminFunctionsController stack = new CSPAdminFunctionsController();
        stack.getLaunchAdminFunctionsButton().click();
        CSPLaunchAdminFunctionWizardController launch = new CSPLaunchAdminFunctionWizardController();
        stack.present(launch);
        return launch;
    }

    /** Opens the selection dialog of the launch dialog. */
    private static void openAdminFunctionSelection(CSPLaunchAdminFunctionWizardController launch,
                                                   CSPViewController selection) {
        launch.getSelectAdminFunctionButton().click();
        launch.present(selection);
    }

    @Test
    public void launchAdminFunctionWaitsForRunningThenSuccess() throws Exception {
        String function = unique("Recycle App Pool");
        adminFunctions("Clear Cache", "Restart Servers", function);
        portal.setRows("AdminFunctionsGrid", Arrays.asList(
            row("functionNameColumn", "Clear Cache", "adminFunctionStatus", "Success", "createdDateColumn", minutesAgo(90))));
        openStack();

        // The function is passed in lower case, while the expected click line carries the original
        // spelling, so the test passes only if the search ignores case.
        new CSPAdminFunctionsController().launchAdminFunction(function.toLowerCase(), "CONFIRM");

        PortalSession.received(l -> l.equals("CSPAdminFunctionSelection: clicked FunctionsGrid.nameColumn=" + function));
        PortalSession.received(l -> l.equals("CSPConfirmAdminFunction: pressed SubmitButton; ConfirmActionEdit=CONFIRM"));
        // The new run must sit in row 0 of AdminFunctionsGrid, ahead of the seeded Clear Cache
        // run. Both the portal data and the first status cell on the page must read Success.
        List<Map<String, String>> runs = portal.rows("AdminFunctionsGrid");
        assertEquals(function, runs.get(0).get("functionNameColumn"));
        assertEquals("Success", runs.get(0).get("adminFunctionStatus"));
        assertEquals("Success", driver().findElement(By.xpath("(//*[@data-mgcompnamevalue='adminFunctionStatus'])[1]")).getText());
    }

    @Test
    public void selectAdminFunctionPicksTheSearchedFunctionAndSubmits() throws Exception {
        String function = unique("Restart Servers");
        adminFunctions("Clear Cache", function, "Recycle App Pool");
        CSPLaunchAdminFunctionWizardController launch = openLaunchAdminFunction();

        // Here the upper-case form is passed, while the click line again uses the original
        // spelling.
        launch.selectAdminFunction(function.toUpperCase());

        PortalSession.received(l -> l.equals("CSPAdminFunctionSelection: clicked FunctionsGrid.nameColumn=" + function));
        // Only the start of the SubmitButton line is compared; any fields after it are not
        // checked.
        PortalSession.received(l -> l.startsWith("CSPLaunchAdminFunction: pressed SubmitButton"));
        assertFalse(open("CSPAdminFunctionSelection"));
        // The selection dialog must be gone from the page and the confirm dialog visible.
        assertTrue(driver().findElement(By.xpath("//*[@data-mgcompname='CSPConfirmAdminFunction']")).isDisplayed());
    }

    @Test
    public void launchFunctionPicksTheSearchedFunction() throws Exception {
        String function = unique("Clear Cache");
        adminFunctions("Restart Servers", function);
        CSPLaunchAdminFunctionWizardController launch = openLaunchAdminFunction();
        CSPLaunchAdminFunctionController selection = new CSPLaunchAdminFunctionController();
        openAdminFunctionSelection(launch, selection);

        selection.launchFunction(function);

        PortalSession.received(l -> l.equals("CSPAdminFunctionSelection: clicked FunctionsGrid.nameColumn=" + function));
        selection.dismiss();
    }

    @Test
    public void adminFunctionSelectPicksTheSearchedFunction() throws Exception {
        String function = unique("Recycle App Pool");
        adminFunctions(function, "Restart Servers");
        CSPLaunchAdminFunctionWizardController launch = openLaunchAdminFunction();
        CSPSelectAdminFunctionController selection = new CSPSelectAdminFunctionController();
        openAdminFunctionSelection(launch, selection);

        // For a function such as "Recycle App Pool 4217", splitting on spaces gives four parts,
        // and index 3 is "4217", so the search text is only the numeric suffix.
        selection.adminFunctionSelect(function.split(" ")[3]);

        PortalSession.received(l -> l.equals("CSPAdminFunctionSelection: clicked FunctionsGrid.nameColumn=" + function));
        selection.dismiss();
    }

    @Test
    public void confirmAdminFunctionQueuesTheRun() throws Exception {
        String function = unique("Restart Servers");
        adminFunctions(function);
        // AdminFunctionsGrid starts empty, so the queued run is expected as its first and only
        // row.
        portal.setRows("AdminFunctionsGrid", Arrays.asList());
        CSPLaunchAdminFunctionWizardController launch = openLaunchAdminFunction();
        launch.selectAdminFunction(function);
        CSPConfirmAdminFunctionController confirm = new CSPConfirmAdminFunctionController();
        launch.present(confirm);

        // Lower-case "confirm" is sent, and the received line must carry it exactly as typed.
        confirm.confirmAdminFunction("confirm");

        PortalSession.received(l -> l.equals("CSPConfirmAdminFunction: pressed SubmitButton; ConfirmActionEdit=confirm"));
        Map<String, String> run = portal.rows("AdminFunctionsGrid").get(0);
        assertEquals(function, run.get("functionNameColumn"));
        assertEquals("Queued", run.get("adminFunctionStatus"));
        assertTrue(messageBoxShown());
    }

    @Test
    public void addWhitelistIpsWaitsUntilTheRequestIsProcessed() throws Exception {
        // Starts the grid with one EXPIRED entry that the new request must not be confused with.
        portal.setRows("RdpIpsGrid", Arrays.asList(ip(minutesAgo(600), "10.1.2.3", "old laptop", "EXPIRED")));
        openStack();
        String description = unique("home office");

        new CSPManageWhitelistIpsController().addWhitelistIps(description);

        PortalSession.received(l -> l.equals("CSPAddUserDeploymentRdpIp: pressed ContinueButton; DesriptionEdit=" + description));
        // Finds the description cell with this run's text, climbs two levels to its row, and reads
        // that row's status cell. It must read PROCESSED, whereas the add dialog alone leaves
        // PENDING.
        assertEquals("PROCESSED", driver().findElement(By.xpath(
            "//*[@data-mgcompnamevalue='DescriptionGridColumn'][text()='" + description + "']/../..//*[@data-mgcompnamevalue='StatusGridColumn']")).getText());
    }

    @Test
    public void deleteWhitelistIpsDeletesTheThirdEntryAndWaitsUntilNoneIsProcessed() throws Exception {
        String description = unique("travel"), created = minutesAgo(100);
        // Seeds three rows: expired, failed, and one for GdeRules.CLIENT_IP. The method must click
        // the third row's CreateDateGridColumn, leaving two rows and none with the new
        // description.
        portal.setRows("RdpIpsGrid", Arrays.asList(ip(minutesAgo(300), "10.1.2.3", "old laptop", "EXPIRED"),
            ip(minutesAgo(200), "10.1.2.4", "mistyped", "FAILED"), ip(created, GdeRules.CLIENT_IP, description, "PROCESSED")));
        openStack();

        new CSPManageWhitelistIpsController().deleteWhitelistIps();

        PortalSession.received(l -> l.equals("CSPDeploymentRdpIps: clicked RdpIpsGrid.CreateDateGridColumn=" + created));
        assertEquals(2, portal.rows("RdpIpsGrid").size());
        assertFalse(portal.rows("RdpIpsGrid").toString().contains(description));
    }

    @Test
    public void addWhitelistUserIpsDescribesTheRequestAndContinues() throws Exception {
        portal.setRows("RdpIpsGrid", Arrays.asList());
        openStack();
        CSPManageWhitelistIpsController stack = new CSPManageWhitelistIpsController();
        stack.getAddWhitelistIpsButton().click();
        CSPAddWhitelistIpsController add = new CSPAddWhitelistIpsController();
        stack.present(add);
        String description = unique("branch office");

        add.addWhitelistUserIps(description);

        PortalSession.received(l -> l.equals("CSPAddUserDeploymentRdpIp: pressed ContinueButton; DesriptionEdit=" + description));
        // Right after Continue, the new entry in row 0 is expected to be PENDING and the add
        // dialog closed.
        assertEquals("PENDING", portal.rows("RdpIpsGrid").get(0).get("StatusGridColumn"));
        assertFalse(open("CSPAddUserDeploymentRdpIp"));
    }

    @Test
    public void deleteWhitelistIpsDeletesTheSecondEntry() throws Exception {
        String description = unique("contractor"), created = minutesAgo(40);
        // Two PROCESSED rows. Only the second, dated 40 minutes back, should be clicked by its
        // CreatedDate and deleted.
        portal.setRows("RdpIpsGrid", Arrays.asList(ip(minutesAgo(50), "10.1.2.3", "office", "PROCESSED"),
            ip(created, "10.9.8.7", description, "PROCESSED")));
        openStack();
        CSPManageWhitelistIpsController stack = new CSPManageWhitelistIpsController();
        stack.getManageWhitelistIpsButton().click();
        CSPDeleteWhitelistIpsController delete = new CSPDeleteWhitelistIpsController();
        stack.present(delete);

        delete.deleteWhitelistIps();

        PortalSession.received(l -> l.equals("CSPDeploymentRdpIps: clicked RdpIpsGrid.CreatedDate=" + created));
        PortalSession.received(l -> l.equals("CSPDeploymentRdpIps: pressed btnDelIP"));
        // The second row turns DELETING while the first stays PROCESSED, showing that only the
        // clicked row is affected.
        assertEquals("DELETING", portal.rows("RdpIpsGrid").get(1).get("StatusGridColumn"));
        assertEquals("PROCESSED", portal.rows("RdpIpsGrid").get(0).get("StatusGridColumn"));
    }

    @Test
    public void backupJobVerifyOpensBackupJobsFromMoreAndReadsTheCounts() throws Exception {
        // Seeds one backup run whose count and succeeded count are both 6.
        portal.setRows("RecentHistoryGrid", Arrays.asList(
            row("BackupDateColumn", minutesAgo(60), "CountColumn", "6", "SucceededColumn", "6")));
        openStack();

        new CSPBackupJobsController().backupJobVerify();

        assertTrue(driver().findElement(By.xpath("//*[@data-mgcompname='BackupTab']")).isDisplayed());
    }

    @Test
    public void deploymentJobVerifyChecksTheCountsAndTheAgentHistory() throws Exception {
        // Seeds a job history run of 12 jobs, all succeeded, three minutes back. Agent runs are 2,
        // 7 and 12 minutes back, each five minutes apart.
        portal.setRows("DeploymentJobsHistoryGrid", Arrays.asList(
            row("JobDateColumn", minutesAgo(3), "CountDeploymentJobColumn", "12", "SucceededDeploymentJobColumn", "12")));
        portal.setRows("FormCollectionGrid", Arrays.asList(agentRun(2), agentRun(7), agentRun(12)));
        openStack();

        new CSPDeploymentJobsController().deploymentJobVerify();

        assertTrue(driver().findElement(By.xpath("//*[@data-mgcompname='DeploymentJobsTab']")).isDisplayed());
        assertTrue(driver().findElement(By.xpath("//*[@data-mgcompname='CSPDeploymentAgentJobHistory']")).isDisplayed());
    }

    /** Opens the agent's job history from the stack's Deployment Jobs tab (in the "More..." list). */
    private static CSPDeploymentAgentJobsHistoryController openJobHistory() {
        openStack();
        // The second element with the text Deployment Jobs is the entry revealed by "More..."; the
        // first match is another element with the same text.
        driver().findElement(By.xpath("//*[text()='More...']")).click();
        driver().findElement(By.xpath("(//*[text()='Deployment Jobs'])[2]")).click();
        CSPDeploymentJobsController stack = new CSPDeploymentJobsController();
        stack.getViewHistoryButton().click();
        CSPDeploymentAgentJobsHistoryController history = new CSPDeploymentAgentJobsHistoryController();
        stack.present(history);
        return history;
    }

    @Test
    public void jobsHistoryPassesRunsFiveMinutesApartAndFailsRunsAnHourApart() throws Exception {
        // Runs 1 and 6 minutes back are five minutes apart, so jobsHistory must return normally.
        portal.setRows("FormCollectionGrid", Arrays.asList(agentRun(1), agentRun(6)));
        openJobHistory().jobsHistory();

        // Reloads by hand between the two halves, because the @After reload runs only once per
        // test.
        driver().navigate().to(portal.url() + "client.html");
        // Runs 1 and 66 minutes back are 65 minutes apart. jobsHistory must throw a
        // RuntimeException whose message starts with the schedule text; returning normally reaches
        // fail.
        portal.setRows("FormCollectionGrid", Arrays.asList(agentRun(1), agentRun(66)));
        try {
            openJobHistory().jobsHistory();
            fail("runs 65 minutes apart are not on the 5-minute schedule");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("The Deployment jobs are not running as per schedule"));
        }
    }

    @Test
    public void runDeploymentJobsRunsThemAndClosesTheirTab() throws Exception {
        openStack();
        // Opens a stack first, then the separate Deployment Agent Jobs form from the menu.
        openForm("Deployment Agent Jobs", "CSPDeploymentAgentJobs");

        new CSPDeploymentAgentJobsController().runDeploymentJobs();

        PortalSession.received(l -> l.equals("CSPDeploymentAgentJobs: pressed RunNow"));
        assertFalse(open("CSPDeploymentAgentJobs"));
        // After RunNow the form must be closed and no message box displayed.
        assertFalse(messageBoxShown());
    }

    /**
     * Arguments come in name, description pairs: indexes 0 and 1 form the first row, 2 and 3 the
     * second. The count must be even, since an odd count reads past the end of the array at i + 1.
     */
    private static void products(String... namesAndDescriptions) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < namesAndDescriptions.length; i += 2) {
            rows.add(row("ProductNameGridCol", namesAndDescriptions[i], "ProductDescriptionGridCol", namesAndDescriptions[i + 1]));
        }
        portal.setRows("FormCollectionGrid", rows);
    }

    @Test
    public void activateGdeUserSavesActiveAndAuthorizesTheProducts() throws Exception {
        String infor = unique("Infor OS");
        products("CloudSuite Industrial", "ERP for manufacturers", "CloudSuite Distribution", "ERP for distributors",
            infor, "Platform " + infor);
        // Sets the user email label before the GDE Users form opens.
        portal.setLabel("UserEmailEdit", "new.user@example.com");
        openForm("GDE Users", "CSPGDEUsers");

        // Asks for two of the three seeded products, in the order infor then CloudSuite
        // Industrial.
        new CSPGDEUserController().activateGDEUser("Yes", Arrays.asList(infor, "CloudSuite Industrial"));

        PortalSession.received(l -> l.equals("CSPGDEUsers: ActiveEdit=Yes"));
        // The received lines record clicks on the description column ("Platform ..." and "ERP for
        // manufacturers"), not on the names given to activateGDEUser. No line is expected for the
        // Distribution row.
        PortalSession.received(l -> l.equals("CSPAuthorizeProductsForUser: clicked FormCollectionGrid.ProductDescriptionGridCol=Platform " + infor));
        PortalSession.received(l -> l.equals("CSPAuthorizeProductsForUser: clicked FormCollectionGrid.ProductDescriptionGridCol=ERP for manufacturers"));
        PortalSession.received(l -> l.equals("CSPAuthorizeProductsForUser: pressed SaveButton"));
        assertFalse(open("CSPAuthorizeProductsForUser"));
        assertFalse(messageBoxShown());
    }

    @Test
    public void selectProductsSelectsTheNamedProductAndSaves() throws Exception {
        String distribution = unique("CloudSuite Distribution");
        products("CloudSuite Industrial", "ERP for manufacturers", distribution, "ERP for " + distribution);
        openForm("GDE Users", "CSPGDEUsers");
        CSPGDEUserController users = new CSPGDEUserController();
        users.getAddProduct().click();
        CSPAuthorizeProductController authorize = new CSPAuthorizeProductController();
        users.present(authorize);

        authorize.selectProducts(Arrays.asList(distribution));

        // Selected by name, but the click is expected on that row's description cell, "ERP for "
        // plus the name.
        PortalSession.received(l -> l.equals("CSPAuthorizeProductsForUser: clicked FormCollectionGrid.ProductDescriptionGridCol=ERP for " + distribution));
        assertFalse(messageBoxShown());
    }
}
