/*
 * Launches deployments through the demo and production wizards, assigns a stack to a customer and
 * authorizes users, all in a browser against the portal server from PortalSession. Each test seeds
 * the stack's name, type, status and customer as labels, and where needed the users grid rows,
 * through the portal. It then opens the Deployment Stacks form and runs a controller call, either
 * the whole flow or the single dialog after pressing its button and presenting it on the stack
 * controller. Results come from the line the server received when the dialog's button was pressed,
 * checked field by field with assertHolds, and from what the form shows afterwards. @After reloads
 * client.html so each test starts from the bare web client.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPWindowController;

import java.util.Arrays;
import java.util.HashMap;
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
 * Launching deployments through the deployment wizard, assigning them to a customer and
 * authorizing users, in Chrome against the portal stand-in.
 */
public class GdeDeploymentLaunchBrowserTest {

    /**
     * The server used to seed labels and grid rows and to read back the customer label after an
     * assignment.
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

    private static String unique(String name) {
        // Keeps at most six digits of System.nanoTime; for example 123456789012 gives DEMO-789012.
        return name + "-" + System.nanoTime() % 1000000;
    }

    /** Opens the deployment stack form on a stack of the given name, type and status. */
    private static void openStack(String name, String type, String status) {
        // The customer label is cleared so that an assignment test sees only the value it set
        // itself.
        portal.setLabel(GdeRules.NAME, name);
        portal.setLabel(GdeRules.TYPE, type);
        portal.setLabel(GdeRules.STATUS, GdeRules.status(status));
        portal.setLabel(GdeRules.CUSTOMER, "");
        window.getNavigationBar().click("Single Tenant");
        window.getNavigationBar().click("Deployment Stacks");
        // Waits up to 30 seconds until StackNameEdit shows the seeded name, so the form shows the
        // stack the labels describe.
        new WebDriverWait(driver(), 30).until(ExpectedConditions.textToBe(
            By.xpath("//*[@data-mgcompnamevalue='StackNameEdit']"), name));
    }

    private static String shown(String name) {
        return driver().findElement(By.xpath("//*[@data-mgcompnamevalue='" + name + "']")).getText();
    }

    private static boolean messageBoxShown() {
        // findElement throws NoSuchElementException when no message box element exists at all, so
        // this only tells whether an existing one is displayed.
        return driver().findElement(By.xpath("//*[@data-mgcompname='MG.MessageBox']")).isDisplayed();
    }

    private static boolean open(String form) {
        // findElements returns an empty list when the form is absent, so this returns false
        // instead of throwing.
        return !driver().findElements(By.xpath("//*[@data-mgcompname='" + form + "']")).isEmpty();
    }

    private static void assertHolds(String line, String... fields) {
        for (String field : fields) {
            // Fields must be followed by ";" or end the line; for example, BackupsEdit= matches ";
            // BackupsEdit=;" but not "; BackupsEdit=Daily;".
            assertTrue(line + " holds " + field, line.contains("; " + field + ";") || line.endsWith("; " + field));
        }
    }

    private static Map<String, String> user(String name, String email) {
        Map<String, String> row = new HashMap<>();
        // The name cell carries an image marker before the name, while the received click lines
        // hold only the name.
        row.put("MfaNameGridColumn", "img:gdedeploy/Unchecked.png " + name);
        row.put("EmailGridColumn", email);
        return row;
    }

    @Test
    public void demoLaunchWalksTheWizardAndWaitsUntilTheStackIsStarted() throws Exception {
        // Starts on an older stack of another name, type and status, so Demo and Started
        // afterwards can only come from the new launch.
        openStack(unique("OLD"), "Production", "Stopped");
        String name = unique("DEMO");

        new CSPGDEDemoDeploymentLaunchController().deploymentLaunch(name, "Sales demo", "demo-credentials",
            "CloudSuite Industrial", "10.0.2", "us-east-1", "us-east-1b", "8", "America/Chicago");

        // The name filter picks this launch's finish line from those of the other tests.
        String finish = PortalSession.received(l -> l.startsWith("CSPDeploymentWizard: pressed btnFinishDemo;") && l.contains(name));
        // BackupsEdit is expected empty because deploymentLaunch takes no backups argument.
        assertHolds(finish, "NameEdit=" + name, "AliasEdit=Sales demo", "AmazonCredentialsNameEdit=demo-credentials",
            "ProductEdit=CloudSuite Industrial", "ProductVersionEdit=10.0.2", "RegionIDEditComboBox=us-east-1",
            "AvailabilityZoneEdit=us-east-1b", "stopHoursComboBox=8", "dropListTimeZone=America/Chicago",
            "BackupsEdit=", "checkBoxAgreementTerms=checked");
        assertEquals(name, shown("StackNameEdit"));
        assertEquals("Demo", shown("StackTypeEdit"));
        assertEquals("Started", shown("StackStatusEdit"));
        assertFalse(open("CSPDeploymentWizard"));
    }

    @Test
    public void demoWizardIsFilledAndFinished() throws Exception {
        openStack(unique("OLD"), "Production", "Started");
        CSPGDEDemoDeploymentLaunchController stack = new CSPGDEDemoDeploymentLaunchController();
        // The wizard is opened and presented by hand so that deploymentWizard runs alone,
        // including its backups argument.
        stack.getLaunchNewDeploymentButton().click();
        CSPGDEDeploymentWizardController wizard = new CSPGDEDeploymentWizardController();
        stack.present(wizard);
        String name = unique("DEMO");

        wizard.deploymentWizard(name, "Training", "demo-credentials", "CloudSuite Distribution", "10.1.0",
            "eu-west-1", "eu-west-1a", "4", "Europe/Berlin", "Daily");

        String finish = PortalSession.received(l -> l.startsWith("CSPDeploymentWizard: pressed btnFinishDemo;") && l.contains(name));
        assertHolds(finish, "AliasEdit=Training", "ProductVersionEdit=10.1.0", "stopHoursComboBox=4",
            "dropListTimeZone=Europe/Berlin", "BackupsEdit=Daily", "checkBoxAgreementTerms=checked");
        assertFalse(open("CSPDeploymentWizard"));
    }

    @Test
    public void productionLaunchTypesTheLittleTimmyUrlInTheThirdFrameAndWaitsUntilStarted() throws Exception {
        openStack(unique("OLD"), "Demo", "Stopped");
        String name = unique("PRD");

        new CSPGDEProdTypeDeploymentLaunchController().productionDeploymentLaunch(name, "Plant 1", "Production",
            "prod-credentials", "CloudSuite Industrial", "Manufacturing", "us-west-2", "us-west-2c",
            "https://timmy.example/" + name, "12", "UTC", "Weekly");

        // Production wizards finish with btnFinish rather than btnFinishDemo, so the prefix tells
        // the two flows apart.
        String finish = PortalSession.received(l -> l.startsWith("CSPDeploymentWizard: pressed btnFinish;") && l.contains(name));
        assertHolds(finish, "EnvTypeListEdit=Production", "ScenarioEdit=Manufacturing", "RegionIDEditComboBox=us-west-2",
            "LittleTimmyUrlEdit=https://timmy.example/" + name, "stopHoursComboBox=12", "dropListTimeZone=UTC",
            "BackupsEdit=Weekly", "checkBoxAgreementTerms=checked");
        assertEquals("Production", shown("StackTypeEdit"));
        assertEquals("Started", shown("StackStatusEdit"));
    }

    @Test
    public void productionWizardIsFilledAndFinished() throws Exception {
        openStack(unique("OLD"), "Production", "Started");
        CSPGDEProdTypeDeploymentLaunchController stack = new CSPGDEProdTypeDeploymentLaunchController();
        stack.getLaunchNewDeploymentButton().click();
        CSPGDEProdTypeDeploymentWizardController wizard = new CSPGDEProdTypeDeploymentWizardController();
        stack.present(wizard);
        String name = unique("PRD");

        wizard.prodDeploymentWizard(name, "Plant 2", "Test", "prod-credentials", "CloudSuite Industrial", "Process",
            "ap-south-1", "ap-south-1a", "https://timmy.example/" + name, "10", "Asia/Kolkata", "Monthly");

        String finish = PortalSession.received(l -> l.startsWith("CSPDeploymentWizard: pressed btnFinish;") && l.contains(name));
        assertHolds(finish, "EnvTypeListEdit=Test", "ScenarioEdit=Process", "LittleTimmyUrlEdit=https://timmy.example/" + name,
            "stopHoursComboBox=10", "dropListTimeZone=Asia/Kolkata", "BackupsEdit=Monthly", "checkBoxAgreementTerms=checked");
        assertFalse(open("CSPDeploymentWizard"));
    }

    @Test
    public void assigningTheDeploymentToACustomerClearsBothMessageBoxes() throws Exception {
        openStack(unique("PRD"), "Production", "Started");
        String customer = unique("ACME");

        new CSPGDEProdTypeDeploymentLaunchController().assignDeploymentToCustomer(customer);

        PortalSession.received(l -> l.equals("CSPAssignDeploymentToCustomer: pressed btnOK; comboBoxCustomer=" + customer));
        // The customer label on the server must hold the typed customer, and both message boxes
        // must be gone.
        assertEquals(customer, portal.label(GdeRules.CUSTOMER));
        assertFalse(messageBoxShown());
        assertFalse(open("CSPAssignDeploymentToCustomer"));
    }

    @Test
    public void assignCustomerTypesTheCustomerAndPressesOk() throws Exception {
        openStack(unique("PRD"), "Production", "Started");
        CSPGDEProdTypeDeploymentLaunchController stack = new CSPGDEProdTypeDeploymentLaunchController();
        stack.getAssignToCustomerButton().click();
        CSPAssignDeploymentToCustomerController assign = new CSPAssignDeploymentToCustomerController();
        stack.present(assign);
        String customer = unique("BETA");

        assign.assignCustomer(customer);

        PortalSession.received(l -> l.equals("CSPAssignDeploymentToCustomer: pressed btnOK; comboBoxCustomer=" + customer));
        assertFalse(open("CSPAssignDeploymentToCustomer"));
    }

    @Test
    public void authorizingAUserPicksTheSecondSearchResultAndClearsBothMessageBoxes() throws Exception {
        String surname = unique("Smith");
        // Of the three rows, Anna and John carry the surname; the received click line below must
        // name John, the second match.
        portal.setRows("UsersGrid", Arrays.asList(user("Anna " + surname, "anna@example.com"),
            user("Maria Garcia", "maria@example.com"), user("John " + surname, "john@example.com")));
        openStack(unique("PRD"), "Production", "Started");

        new CSPGDEProdTypeDeploymentLaunchController().authorizeUserSelectionForDeployment(surname);

        PortalSession.received(l -> l.equals("CSPAuthorizeUsersForDeployment: pressed SearchButton; SearchEdit=" + surname));
        PortalSession.received(l -> l.equals("CSPAuthorizeUsersForDeployment: clicked UsersGrid.MfaNameGridColumn=John " + surname));
        PortalSession.received(l -> l.startsWith("CSPAuthorizeUsersForDeployment: pressed SaveButton; SearchEdit=" + surname));
        assertFalse(messageBoxShown());
    }

    @Test
    public void authorizeUserForDeploymentPicksTheFirstSearchResultAndSaves() throws Exception {
        String surname = unique("Garcia");
        portal.setRows("UsersGrid", Arrays.asList(user("Anna Smith", "anna@example.com"),
            user("Maria " + surname, "maria@example.com")));
        openStack(unique("PRD"), "Production", "Started");
        CSPGDEProdTypeDeploymentLaunchController stack = new CSPGDEProdTypeDeploymentLaunchController();
        stack.getAuthorizedUsersButton().click();
        CSPAuthorizeUsersForDeploymentController authorize = new CSPAuthorizeUsersForDeploymentController();
        stack.present(authorize);

        // The search is typed in lower case; SearchEdit is logged in lower case while the clicked
        // row keeps the name's original case.
        authorize.authorizeUserForDeployment(surname.toLowerCase());

        PortalSession.received(l -> l.equals("CSPAuthorizeUsersForDeployment: clicked UsersGrid.MfaNameGridColumn=Maria " + surname));
        PortalSession.received(l -> l.startsWith("CSPAuthorizeUsersForDeployment: pressed SaveButton; SearchEdit=" + surname.toLowerCase()));
        // Saving must close the authorize dialog.
        assertFalse(open("CSPAuthorizeUsersForDeployment"));
    }
}
