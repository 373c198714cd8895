/*
 * Drives the deployment stack form in a browser and checks its start, stop, restart and delete
 * jobs against a portal whose labels the tests set beforehand. Class setup signs in once and keeps
 * the portal and window controller in static fields that every test shares. After each test,
 * reload sends the driver back to client.html. Each test seeds the stack's name, type and status,
 * opens the form with openStack, and calls one CSPStopProdTypeDeploymentController or dialog
 * method. It then asserts on lines passed to PortalSession.received, on the portal's STATUS label,
 * or on text read from the page.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPWindowController;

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
 * Starting, stopping, restarting and deleting a deployment stack (CSPStopProdTypeDeploymentController)
 * and the dialogs those jobs go through, in Chrome against the portal stand-in.
 */
public class GdeDeploymentStackBrowserTest {

    /**
     * Assigned once in signIn. Used both to seed labels before a form opens and to read labels
     * back after an action.
     */
    private static PortalStandIn portal;
    private static CSPWindowController window;

    /**
     * Runs once before all tests: obtains the portal, signs in, then caches the window controller
     * whose navigation bar openStack clicks.
     */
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

    /** Opens the deployment stack form on a new stack of the given type and status; returns its name. */
    private static String openStack(String type, String status) {
        // The suffix is System.nanoTime() modulo 1000000, so for type Demo and a nanoTime ending
        // in 004217 the name is DEMO-4217, since the remainder drops leading zeros.
        String name = type.toUpperCase() + "-" + System.nanoTime() % 1000000;
        portal.setLabel(GdeRules.NAME, name);
        portal.setLabel(GdeRules.TYPE, type);
        // The status word goes through GdeRules.status before it is stored, and the dialog tests
        // compare the label with GdeRules.status(...) for the same reason.
        portal.setLabel(GdeRules.STATUS, GdeRules.status(status));
        window.getNavigationBar().click("Single Tenant");
        window.getNavigationBar().click("Deployment Stacks");
        // Waits up to 30 seconds until StackNameEdit shows exactly this run's name, which tells
        // the test the form holds the new stack and not an earlier one. A timeout throws and fails
        // the test.
        new WebDriverWait(driver(), 30).until(ExpectedConditions.textToBe(
            By.xpath("//*[@data-mgcompnamevalue='StackNameEdit']"), name));
        return name;
    }

    /**
     * Reads the status as the form displays it; the wizard tests check it after the wizard call
     * returns.
     */
    private static String shownStatus() {
        return driver().findElement(By.xpath("//*[@data-mgcompnamevalue='StackStatusEdit']")).getText();
    }

    private static boolean open(String form) {
        // findElements returns an empty list instead of throwing when nothing matches, so this
        // reports whether any element with that component name is in the page, shown or hidden.
        return !driver().findElements(By.xpath("//*[@data-mgcompname='" + form + "']")).isEmpty();
    }

    @Test
    public void setDeploymentDropdownFillsTheStatusFilter() {
        openStack("Production", "Started");

        new CSPStopProdTypeDeploymentController().setDeploymentDropdown("Stopped");

        // Reads the value attribute of the FIP_DeploymentStatus field, so the test checks what was
        // entered rather than the element's text.
        assertEquals("Stopped", driver().findElement(
            By.xpath("//*[@data-mgcompnamevalue='FIP_DeploymentStatus']")).getAttribute("value"));
    }

    @Test
    public void stopConfirmsWithTheStackNameAndWaitsUntilStopped() throws Exception {
        String name = openStack("Production", "Started");

        new CSPStopProdTypeDeploymentController().stopDeploymentWizard(name);

        // The exact expected line names the dialog, the button and the editUserInput value, so it
        // proves the stack name was the text submitted with buttonStartOrStop.
        PortalSession.received(l -> l.equals("CSPStartOrStopDeployment: pressed buttonStartOrStop; editUserInput=" + name));
        assertEquals("Stopped", shownStatus());
    }

    @Test
    public void startConfirmsWithTheStackNameAndWaitsUntilStarted() throws Exception {
        String name = openStack("Production", "Stopped");

        new CSPStopProdTypeDeploymentController().startDeploymentWizard(name);

        PortalSession.received(l -> l.equals("CSPStartOrStopDeployment: pressed buttonStartOrStop; editUserInput=" + name));
        assertEquals("Started", shownStatus());
    }

    @Test
    public void restartConfirmsWithTheStackNameAndWaitsUntilStarted() throws Exception {
        String name = openStack("Production", "Stopped");

        new CSPStopProdTypeDeploymentController().restartDeploymentWizard(name);

        // Restart goes through a different dialog, CSPSelectRestartOption, where the name is
        // confirmed in editRestartConfirm and sent with SubmitBtn.
        PortalSession.received(l -> l.equals("CSPSelectRestartOption: pressed SubmitBtn; editRestartConfirm=" + name));
        assertEquals("Started", shownStatus());
    }

    @Test
    public void deleteClearsThreeMessageBoxesAndWaitsUntilTerminated() throws Exception {
        openStack("Production", "Stopped");

        new CSPStopProdTypeDeploymentController().deleteDeployment();

        assertEquals("Terminated", shownStatus());
        // findElement throws if no MG.MessageBox exists at all, so this assertion needs the
        // element still present but no longer displayed after deleteDeployment.
        assertFalse(driver().findElement(By.xpath("//*[@data-mgcompname='MG.MessageBox']")).isDisplayed());
    }

    @Test
    public void demoStartSetsTheStopScheduleAndWaitsUntilStarted() throws Exception {
        openStack("Demo", "Stopped");
        // Two plus nanoTime modulo 20; for example, a remainder of 7 gives "9", and the received
        // line must carry that same number.
        String hours = String.valueOf(2 + System.nanoTime() % 20);

        new CSPStopProdTypeDeploymentController().startDemoTypeDeployment(hours, "Europe/London");

        PortalSession.received(l -> l.equals("CSPDeploymentStackScheduleOptions: pressed btnSave; stopHoursComboBox="
            + hours + "; dropListTimeZone=Europe/London"));
        assertEquals("Started", shownStatus());
    }

    @Test
    public void demoStopClearsBothMessageBoxesAndWaitsUntilStopped() throws Exception {
        openStack("Demo", "Started");

        new CSPStopProdTypeDeploymentController().stopDemoTypeDeployment();

        assertEquals("Stopped", shownStatus());
    }

    @Test
    public void stopDeploymentConfirmsInTheStartOrStopDialog() throws Exception {
        String name = openStack("Production", "Started");
        // Clicks Stop directly and hands the new dialog controller to stack.present before using
        // it, so only the dialog's own stopDeployment method does the confirming.
        CSPStopProdTypeDeploymentController stack = new CSPStopProdTypeDeploymentController();
        stack.getStopButton().click();
        CSPStartStopDeploymentWizardController dialog = new CSPStartStopDeploymentWizardController();
        stack.present(dialog);

        dialog.stopDeployment(name);

        PortalSession.received(l -> l.equals("CSPStartOrStopDeployment: pressed buttonStartOrStop; editUserInput=" + name));
        // Expects the transitional Stopping value in the portal label, not Stopped, and the dialog
        // gone from the page.
        assertEquals(GdeRules.status("Stopping"), portal.label(GdeRules.STATUS));
        assertFalse(open("CSPStartOrStopDeployment"));
    }

    @Test
    public void startDeploymentConfirmsInTheStartOrStopDialog() throws Exception {
        String name = openStack("Production", "Stopped");
        CSPStopProdTypeDeploymentController stack = new CSPStopProdTypeDeploymentController();
        stack.getStartButton().click();
        CSPStartStopDeploymentWizardController dialog = new CSPStartStopDeploymentWizardController();
        stack.present(dialog);

        dialog.startDeployment(name);

        PortalSession.received(l -> l.equals("CSPStartOrStopDeployment: pressed buttonStartOrStop; editUserInput=" + name));
        assertEquals(GdeRules.status("Starting"), portal.label(GdeRules.STATUS));
        assertFalse(open("CSPStartOrStopDeployment"));
    }

    @Test
    public void restartDeploymentConfirmsInTheRestartDialog() throws Exception {
        String name = openStack("Production", "Started");
        CSPStopProdTypeDeploymentController stack = new CSPStopProdTypeDeploymentController();
        stack.getRestartButton().click();
        CSPRestartProdTypeDeploymentWizardController dialog = new CSPRestartProdTypeDeploymentWizardController();
        stack.present(dialog);

        dialog.restartDeployment(name);

        PortalSession.received(l -> l.equals("CSPSelectRestartOption: pressed SubmitBtn; editRestartConfirm=" + name));
        assertEquals(GdeRules.status("Restarting"), portal.label(GdeRules.STATUS));
        assertFalse(open("CSPSelectRestartOption"));
    }

    @Test
    public void startDemoDeploymentSavesTheStopSchedule() throws Exception {
        openStack("Demo", "Stopped");
        CSPStopProdTypeDeploymentController stack = new CSPStopProdTypeDeploymentController();
        stack.getStartButton().click();
        CSPMessageBoxController messageBox = new CSPMessageBoxController();
        stack.present(messageBox);
        // For a Demo stack a message box comes first. The test clicks it with the argument "0" and
        // only then presents the schedule dialog.
        messageBox.click("0");
        CSPStartStopDemoTypeDeploymentWizardController dialog = new CSPStartStopDemoTypeDeploymentWizardController();
        stack.present(dialog);
        String hours = String.valueOf(2 + System.nanoTime() % 20);

        dialog.startDemoDeployment(hours, "Australia/Sydney");

        PortalSession.received(l -> l.equals("CSPDeploymentStackScheduleOptions: pressed btnSave; stopHoursComboBox="
            + hours + "; dropListTimeZone=Australia/Sydney"));
        // Only the start of this line is matched, so any value recorded after the
        // stopOnHoursRadioButton press is not compared.
        PortalSession.received(l -> l.startsWith("CSPDeploymentStackScheduleOptions: pressed stopOnHoursRadioButton"));
        assertEquals(GdeRules.status("Starting"), portal.label(GdeRules.STATUS));
        assertFalse(open("CSPDeploymentStackScheduleOptions"));
    }
}
