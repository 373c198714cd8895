/*
 * Drives the self-service portal's sign-in and environment-refresh pages in a browser through
 * their controllers, with each page served by the server that PortalSession.standIn returns. Each
 * test navigates to its own page first, so the two tests do not depend on their order. Each one
 * checks both the line the server received, as returned by PortalSession.received for a predicate,
 * and what the page then shows. Users and customers get a System.nanoTime suffix so that the
 * received-line predicate matches only the current test's line.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import static org.junit.Assert.assertEquals;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import standin.PortalStandIn;

/**
 * The self-service portal's sign-in and environment refresh in Chrome, against its stand-in.
 */
public class SSPBrowserTest {

    private static WebDriver driver;

    @BeforeClass
    public static void openSignIn() throws Exception {
        PortalSession.open("ssp/index.html");
        driver = CSPApplication.getWebDriver();
    }

    @AfterClass
    public static void quit() {
        PortalSession.quit();
    }

    /**
     * Turns alternating column and text arguments into rows, starting a new row whenever a column
     * repeats in the current one. For example, customer, C, product, LN, type, PRD, customer, C, …
     * closes the first row at the second customer and yields two rows of three columns. No
     * arguments yield one empty row, and an odd count throws ArrayIndexOutOfBoundsException when
     * the last column's text is read.
     */
    private static List<Map<String, String>> rows(String... columnsAndTexts) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < columnsAndTexts.length; i += 2) {
            if (row.containsKey(columnsAndTexts[i])) {
                rows.add(row);
                row = new HashMap<>();
            }
            row.put(columnsAndTexts[i], columnsAndTexts[i + 1]);
        }
        rows.add(row);
        return rows;
    }

    @Test
    public void loginSignsInAndShowsTheEnvironments() throws Exception {
        // Loads the sign-in page again because the other test may have left the browser on the
        // home page.
        driver.navigate().to(PortalSession.standIn().url() + "ssp/index.html");
        String user = "ssp" + System.nanoTime();
        new CSPSSPAuthenticationController().login(user);

        assertEquals("SSPSignIn: user=" + user, PortalSession.received(l -> l.equals("SSPSignIn: user=" + user)));
        // Sign-in counts as finished only once maincontent is visible, waited for up to 30
        // seconds.
        new WebDriverWait(driver, 30).until(ExpectedConditions.visibilityOfElementLocated(By.id("maincontent")));
    }

    /** refresh opens the request for the environment; refreshEnvironment submits it and refreshes until SUCCESS. */
    @Test
    public void refreshAndRefreshEnvironmentRunTheRequestToSuccess() throws Exception {
        PortalStandIn standIn = PortalSession.standIn();
        String customer = "C" + System.nanoTime();
        // Two environments of one customer, PRD and TRN; the test refreshes TRN from PRD.
        standIn.setRows("ssp:environments", rows("customer", customer, "product", "LN", "type", "PRD",
            "customer", customer, "product", "LN", "type", "TRN"));
        standIn.setRows("ssp:windows", rows("window", "CSPQA-AUTOMATED-MINGLE-REFRESH", "window", "WEEKEND-0200"));
        driver.navigate().to(standIn.url() + "ssp/home.html");

        new CSPSSPRefreshEnvironmentController().refresh(customer, "LN", "TRN");
        assertEquals("Refresh " + customer + "_LN_TRN", driver.findElement(By.id("refresh-title")).getText());

        new CSPSSPRefreshEnvironmentTemplateController().refreshEnvironment("06/01/2030", customer, "PRD", "06/02/2030");
        // The submitted request names TRN as the target and PRD as the source, uses the first
        // seeded window and carries the date given as the last argument to refreshEnvironment.
        assertEquals("SSPRefresh: environment=" + customer + "_LN_TRN; source=" + customer + "_PRD;"
            + " window=CSPQA-AUTOMATED-MINGLE-REFRESH; date=06/02/2030; deactivateSource=true",
            PortalSession.received(l -> l.startsWith("SSPRefresh: environment=" + customer)));
        // The status cell is located through the header id that its aria-describedby attribute
        // refers to; SUCCESS shows that the refreshes reached the final state.
        assertEquals("SUCCESS", driver.findElement(
            By.cssSelector("[aria-describedby='index-refresh-requests-datagrid-1-header-5']")).getText());
    }
}
