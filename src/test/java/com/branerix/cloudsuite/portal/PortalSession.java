package com.branerix.cloudsuite.portal;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPAuthenticationController;
import com.branerix.cloudsuite.portal.core.services.CSPBrowser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import standin.PortalStandIn;

/**
 * Test helper: one portal stand-in for the whole test run, and Chrome opened on it the way a
 * test-automation host opens it.
 */
public final class PortalSession {

    /**
     * Created on first use and kept for the whole run. Every test class shares its received lines,
     * so tests match on unique values.
     */
    private static PortalStandIn standIn;

    private PortalSession() {
    }

    public static synchronized PortalStandIn standIn() throws IOException {
        if (standIn == null) {
            standIn = PortalStandIn.start(0);
        }
        return standIn;
    }

    /** Opens Chrome on a stand-in page with CSPBrowser.to. */
    public static void open(String page) throws IOException {
        // Page paths are relative and are appended to url() as they are, e.g. "index.html".
        CSPBrowser.to(standIn().url() + page, "Chrome");
    }

    /** Opens Chrome on the portal's sign-in page and signs in to the web client. */
    public static void signIn() throws IOException {
        open("index.html");
        new CSPAuthenticationController().login("tester", "secret");
        // Sign-in counts as done only once the main toolbar menu is visible. Otherwise the wait
        // times out after 30 s.
        new WebDriverWait(CSPApplication.getWebDriver(), 30)
            .until(ExpectedConditions.visibilityOfElementLocated(By.id("mainToolbarMenu")));
    }

    /** Reloads the web client: no form, dialog or message box left open, a fresh window controller. */
    public static void reloadClient() {
        WebDriver driver = CSPApplication.getWebDriver();
        // Refreshing drops any form, dialog or message box that is still open.
        driver.navigate().refresh();
        new WebDriverWait(driver, 30).until(ExpectedConditions.visibilityOfElementLocated(By.id("mainToolbarMenu")));
        // The new CSPApplication supplies the fresh window controller. It is built only after the
        // toolbar shows again, so the page has loaded first.
        new CSPApplication(driver);
    }

    /** A grid row for the stand-in: column ids and texts, in turn. */
    public static Map<String, String> row(String... columnsAndTexts) {
        // LinkedHashMap keeps the columns in the order given. For example, row("A", "1", "B", "2")
        // gives {A=1, B=2}. An odd count throws on the last key.
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < columnsAndTexts.length; i += 2) {
            row.put(columnsAndTexts[i], columnsAndTexts[i + 1]);
        }
        return row;
    }

    public static void quit() {
        // Does nothing when no driver was ever set.
        if (CSPApplication.getWebDriver() != null) {
            CSPApplication.getWebDriver().quit();
        }
    }

    /** Waits up to 30 s for a line the stand-in received and returns it. */
    public static String received(Predicate<String> line) throws Exception {
        // 300 rounds with a 100 ms sleep make about 30 s. The whole list is re-read each round, so
        // a line that arrived before the call also matches.
        for (int i = 0; i < 300; i++) {
            for (String received : standIn().received()) {
                if (line.test(received)) {
                    return received;
                }
            }
            Thread.sleep(100);
        }
        // The message lists every line received so far, to show what did arrive.
        throw new AssertionError("the stand-in received no such line: " + standIn().received());
    }
}
