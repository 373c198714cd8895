/*
 * Checks the core views and controllers in a browser against the PortalStandIn server. The class
 * signs in once and keeps the window and navigation controllers in static fields that every test
 * shares. After each test the controller stack is popped and any form tab still open is closed, so
 * tests start from the bare window. Tests open forms through the navigation bar, act through
 * controllers and views, then confirm the effect in the page or by polling the lines the server
 * received.
 */
package com.branerix.cloudsuite.portal.core;

import static com.branerix.cloudsuite.portal.PortalSession.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPNavigationController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.controllers.CSPWindowController;
import com.branerix.cloudsuite.portal.core.helpers.CSPUIHelper;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.services.CSPBrowser;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPCheckbox;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;
import com.branerix.cloudsuite.portal.customers.controllers.CSPCustomerController;
import com.branerix.cloudsuite.portal.multitenant.environments.controllers.CSPCustomerEnvironmentsController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.TimeoutException;

import standin.PortalStandIn;

/**
 * The core views and controllers in Chrome, against the portal stand-in.
 */
public class CoreBrowserTest {

    private static PortalStandIn portal;
    /**
     * Captured once after sign-in; the first test checks that CSPApplication still returns this
     * same instance.
     */
    private static CSPWindowController window;
    private static CSPNavigationController navigation;

    @BeforeClass
    public static void signIn() throws Exception {
        portal = PortalSession.standIn();
        portal.reset();
        PortalSession.signIn();
        window = CSPApplication.getWindowController();
        navigation = window.getNavigationController();
    }

    @AfterClass
    public static void quit() {
        PortalSession.quit();
    }

    @After
    public void closeForms() {
        // Pops the stack first, then closes any form tab the stack does not hold, such as one left
        // by a failed test.
        navigation.popToRootViewController();
        // The tabs are looked up again on each pass because every click removes one; the loop
        // stops once no form tab has a close element.
        while (!CSPApplication.getWebDriver().findElements(By.xpath(
            "//*[@data-ref='targetEl']//a[contains(@class,'mg-form-tab-panel-bar-tab')]//*[@data-ref='closeEl']")).isEmpty()) {
            CSPApplication.getWebDriver().findElement(By.xpath("(//*[@data-ref='closeEl'])[1]")).click();
        }
    }

    /**
     * Clicks Customers under Multi Tenant and pushes a new controller so the stack matches the
     * open form.
     */
    private CSPCustomerController openCustomers() {
        window.getNavigationBar().click("Multi Tenant");
        window.getNavigationBar().click("Customers");
        CSPCustomerController customers = new CSPCustomerController();
        navigation.push(customers);
        return customers;
    }

    private CSPCustomerEnvironmentsController openEnvironments() {
        // Hovers rather than clicks on Multi Tenant, so calling this after openCustomers, which
        // already clicked it, does not click it again.
        window.getNavigationBar().hover("Multi Tenant");
        window.getNavigationBar().click("Customer Environments");
        CSPCustomerEnvironmentsController environments = new CSPCustomerEnvironmentsController();
        navigation.push(environments);
        return environments;
    }

    @Test
    public void browserOpensTheSignInPageAndTheWindowHoldsTheWebClient() throws Exception {
        assertNotNull(CSPBrowser.getApplication());
        assertSame(window, CSPApplication.getWindowController());
        // The sign-in line must carry the username passed by PortalSession.signIn.
        assertTrue(PortalSession.received(l -> l.startsWith("SignIn:")).contains("username=tester"));
        assertTrue(CSPApplication.getWebDriver().getCurrentUrl().startsWith(portal.url() + "client.html"));
        assertTrue(window.getView().getWebElement().isDisplayed());
        assertTrue(window.getToolbar().getRefreshButton().getWebElement().isDisplayed());
        assertNotNull(window.getNavigationBar().getWebElement());
    }

    @Test
    public void inputsDropdownsCheckboxesAndButtonsReachTheForm() throws Exception {
        CSPCustomerController customers = openCustomers();
        // The suffix is 0 to 999, giving a name such as ACME417, so this run's save line can be
        // told from earlier ones.
        String name = "ACME" + System.nanoTime() % 1000;
        customers.getCustomerShortNameInput().setValue(name);
        // getComponent is the inner control with the component value attribute, so this confirms
        // the typed text reached it.
        assertEquals(name, customers.getCustomerShortNameInput().getComponent().getValue());
        customers.getCustomerFullNameInput().setValue("Acme Ltd");
        // Components the controller does not expose are built with a null selector and attached to
        // the form's view with addSubview.
        CSPDropdown type = new CSPDropdown(null, "TypeDropList");
        customers.getView().addSubview(type);
        type.setValue("Production");
        CSPCheckbox active = new CSPCheckbox(null, "ActiveCheckBox");
        customers.getView().addSubview(active);
        active.toggle();
        // The inner control's aria-checked is read, not the outer element's.
        assertEquals("true", active.getComponent().getWebElement().getAttribute("aria-checked"));
        window.getToolbar().getSaveButton().click();

        // The semicolon in the prefix keeps a name such as ACME41 from matching the line for
        // ACME417.
        String saved = PortalSession.received(l -> l.startsWith("CSPCustomers: NameEdit=" + name + ";"));
        assertEquals("CSPCustomers: NameEdit=" + name + "; FullNameEdit=Acme Ltd; TypeDropList=Production; ActiveCheckBox=checked", saved);
        // Clicks button 0 of the message box shown after the save, so it does not stay open.
        new CSPMessageBoxController().click("0");
    }

    @Test
    public void messageBoxIsPresentedClickedAndDismissed() {
        CSPCustomerController customers = openCustomers();
        customers.getDeploymentButton().click();
        CSPMessageBoxController messageBox = new CSPMessageBoxController();
        // present records the message box as the presented controller; dismiss clears it and hides
        // its view.
        customers.present(messageBox);
        assertSame(messageBox, customers.getPresentedViewController());
        messageBox.click("0");
        messageBox.dismiss();
        assertFalse(customers.getIsPresentingViewController());
        assertFalse(messageBox.getView().getWebElement().isDisplayed());
    }

    @Test
    public void navigationPushesPopsAndClosesForms() {
        CSPCustomerController customers = openCustomers();
        CSPCustomerEnvironmentsController environments = openEnvironments();
        assertSame(environments, navigation.getVisibleViewController());

        // Removes every controller above customers; the environments form must then be gone from
        // the page.
        navigation.popToViewController(customers);
        assertTrue(CSPApplication.getWebDriver().findElements(environments.getView().getLocator()).isEmpty());
        assertSame(customers, navigation.getVisibleViewController());

        // Popping the last pushed controller removes its form as well.
        navigation.pop();
        assertTrue(CSPApplication.getWebDriver().findElements(customers.getView().getLocator()).isEmpty());

        openCustomers();
        openEnvironments();
        // With two forms open, popping to the root leaves no tab bar items.
        navigation.popToRootViewController();
        assertTrue(navigation.getTabBar().getTabBarItems().isEmpty());

        window.getNavigationBar().click("Multi Tenant");
        window.getNavigationBar().click("Customers");
        // A new navigation controller closes a form opened only through the navigation bar, given
        // a new controller for that form.
        new CSPNavigationController().close(new CSPCustomerController());
        assertTrue(navigation.getTabBar().getTabBarItems().isEmpty());
        try {
            // environments was popped earlier, so looking it up on the stack throws
            // NotFoundException.
            navigation.popToViewController(environments);
            fail("a popped controller is no longer on the stack");
        } catch (NotFoundException expected) {
            // popped above
        }
    }

    @Test
    public void aPopWhoseTabDoesNotCloseKeepsTheControllersBelowIt() {
        CSPCustomerController customers = openCustomers();
        // a view of the form that has no tab of its own, so closing it fails on every try
        navigation.push(new CSPViewController(null, CSPMongooseConstants.componentNameAttribute, "NameEdit"));

        try {
            // The pop fails with NullPointerException, and the asserts below show customers stays
            // the visible controller with its form still shown.
            navigation.pop();
            fail("its tab cannot be closed");
        } catch (NullPointerException expected) {
            // no such tab
        }
        assertSame(customers, navigation.getVisibleViewController());
        assertTrue(customers.getView().getWebElement().isDisplayed());
    }

    @Test
    public void tablesFindRowsAndNotebooksSwitchPages() throws Exception {
        // Seeds two rows before the form opens, so the grid loads them.
        portal.setRows("EnvGrid", Arrays.asList(
            row("EnvIDGridCol", "ENV-1", "CustEnvGridCol", "link:ACME_CSI_PRD"),
            row("EnvIDGridCol", "ENV-2", "CustEnvGridCol", "link:BETA_CSI_TRN")));
        CSPCustomerEnvironmentsController environments = openEnvironments();
        CSPTable grid = new CSPTable(null, "EnvGrid");
        environments.getView().addSubview(grid);

        // row returns a row the predicate accepts; only ENV-2's customer environment starts with
        // BETA.
        CSPTableRow beta = grid.row(r -> r.textForColumn("CustEnvGridCol").startsWith("BETA"));
        assertEquals("ENV-2", beta.textForColumn("EnvIDGridCol"));
        // The column text is ENV-2 while valueForColumn gives an empty string, so the two read
        // different things.
        assertEquals("", beta.valueForColumn("EnvIDGridCol"));
        beta.clickColumn("CustEnvGridCol");
        grid.getRows().get(0).clickColumn("EnvIDGridCol");
        // The received click line holds BETA_CSI_TRN without the link: prefix the seeded text
        // carried.
        PortalSession.received(l -> l.equals("CSPCustomerEnvironments: clicked EnvGrid.CustEnvGridCol=BETA_CSI_TRN"));
        PortalSession.received(l -> l.equals("CSPCustomerEnvironments: clicked EnvGrid.EnvIDGridCol=ENV-1"));
        try {
            // No row matches, so row throws NotFoundException.
            grid.row(r -> r.textForColumn("EnvIDGridCol").equals("ENV-9"));
            fail("no row holds ENV-9");
        } catch (NotFoundException expected) {
            // two rows only
        }

        // Selecting one tab shows its page and hides the other.
        environments.getNotebook().clickTab("ProvisionNotebookTab");
        assertTrue(environments.getProvisionNotebookPage().getWebElement().isDisplayed());
        assertFalse(environments.getDatasourcesNotebookPage().getWebElement().isDisplayed());
        environments.getNotebook().clickTab("DatasourcesnotebookTab");
        assertTrue(environments.getDatasourcesNotebookPage().getWebElement().isDisplayed());

        // a first tab without a component value is passed over
        ((JavascriptExecutor) CSPApplication.getWebDriver()).executeScript("var bar = document.getElementById("
            + "'notebookPropertiesnDs-tabbar-body'); bar.insertAdjacentHTML('afterbegin', "
            + "'<a id=\"notebookPropertiesnDs-tab-notes\" href=\"#\"><span data-ref=\"btnInnerEl\">Notes</span></a>');");
        // Reselects Provision after the insert; the assertion shows the extra first tab did not
        // take the click.
        environments.getNotebook().clickTab("ProvisionNotebookTab");
        assertTrue(environments.getProvisionNotebookPage().getWebElement().isDisplayed());
    }

    @Test
    public void refreshAndPerformWaitsForTheRefreshedValue() throws Exception {
        portal.setLabel("StatusEdit", "NEW");
        CSPCustomerEnvironmentsController environments = openEnvironments();
        environments.getNotebook().clickTab("ProvisionNotebookTab");
        CSPButton refresh = window.getToolbar().getRefreshButton();
        assertTrue(refresh.getWebElement().isDisplayed());

        // After 1.5 seconds a background thread turns the label to ACTIVE, so the first refreshes
        // still show NEW.
        new Thread(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
                return;
            }
            portal.setLabel("StatusEdit", "ACTIVE");
        }).start();
        // Returns once the refreshed label reads ACTIVE, after the thread's change.
        CSPUIHelper.refreshAndPerform(30, 1, "never active",
            () -> environments.getProvisionNotebookPage().getProvisionStatusLabel().getText().equals("ACTIVE"));

        try {
            // The label stays ACTIVE, so this call ends in TimeoutException whose message starts
            // with the text passed in.
            CSPUIHelper.refreshAndPerform(2, 1, "never inactive",
                () -> environments.getProvisionNotebookPage().getProvisionStatusLabel().getText().equals("INACTIVE"));
            fail("the status never turns INACTIVE");
        } catch (TimeoutException exception) {
            assertEquals("never inactive", exception.getMessage().split("\n")[0]);
        }
    }
}
