/*
 * Exercises CSPGDEUserController against the PortalStandIn server. The class signs in once; before
 * each test the web client is reloaded, and each test opens the user form through the navigation
 * bar, pushes a new controller, runs one job and polls the lines the server received. Grid rows
 * are seeded with setRows before the form opens so the grid shows them.
 */
package com.branerix.cloudsuite.multitenant.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;

import java.util.Arrays;
import java.util.Collections;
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
 * The older multitenant package's user jobs in Chrome, against the portal stand-in of that user form.
 */
public class CSPGDEUserControllerBrowserTest {

    /**
     * One column id serves both to seed the grid rows and to match the received click lines.
     */
    private static final String PRODUCT = CSPGDEUserController.PRODUCTNAME_COLUMN_ID;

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

    /**
     * A one-column grid row holding only the product name.
     */
    private static Map<String, String> product(String name) {
        return Collections.singletonMap(PRODUCT, name);
    }

    private static CSPGDEUserController openUsers() {
        CSPApplication.getWindowController().getNavigationBar().click("Multi Tenant");
        CSPApplication.getWindowController().getNavigationBar().click("Tenant Accounts (2015)");
        CSPGDEUserController users = new CSPGDEUserController();
        CSPApplication.getWindowController().getNavigationController().push(users);
        return users;
    }

    /** A fresh web client and window controller for each job. */
    @Before
    public void freshClient() {
        PortalSession.reloadClient();
    }

    @Test
    public void gdeUsersSetsActiveThenAddsAProduct() throws Exception {
        // The suffix, 0 to 99999, keeps the value distinct between runs, so the exact match below
        // finds this run's line.
        String active = "Yes" + System.nanoTime() % 100000;

        openUsers().gdeUsers(active);

        // received throws AssertionError after about 30 seconds without a match, so this line is
        // the assertion.
        PortalSession.received(l -> l.equals("mgedit-1201-inputEl: pressed btnAddProduct; ActiveEdit=" + active));
    }

    @Test
    public void productSelectionAuthorizesEachNamedProduct() throws Exception {
        String run = String.valueOf(System.nanoTime() % 100000);
        // Three rows are seeded but only two are named below, so the third must stay unclicked.
        portal.setRows("FormCollectionGrid", Arrays.asList(product("CloudSuite Industrial " + run), product("Infor Ming.le " + run),
            product("Birst " + run)));

        // The names come in a different order from the rows; both must still be clicked.
        openUsers().productSelection(Arrays.asList("Birst " + run, "CloudSuite Industrial " + run));

        PortalSession.received(l -> l.equals("mgedit-1201-inputEl: clicked FormCollectionGrid." + PRODUCT + "=Birst " + run));
        PortalSession.received(l -> l.equals("mgedit-1201-inputEl: clicked FormCollectionGrid." + PRODUCT + "=CloudSuite Industrial " + run));
        // Exactly two click lines end with this run's suffix, so the unnamed third product was not
        // clicked.
        assertEquals(2, portal.received().stream().filter(l -> l.startsWith("mgedit-1201-inputEl: clicked") && l.endsWith(run)).count());
        // No message box is left showing after the selection.
        assertFalse(CSPApplication.getWebDriver().findElement(new CSPMessageBoxController().getView().getLocator()).isDisplayed());
    }
}
