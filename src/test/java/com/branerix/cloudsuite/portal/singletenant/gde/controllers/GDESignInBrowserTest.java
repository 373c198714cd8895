/*
 * Drives the deployment portal's sign-in page, sign-up overlay and password page through their
 * controllers in a browser. Each test loads its page from the server that PortalSession.standIn
 * returns and runs one controller call. It then compares the whole line the server received, built
 * from the typed fields, with the values passed. Users and emails carry a System.nanoTime suffix
 * so that the startsWith filter finds only the current test's line.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.singletenant.gde.models.CSPGDERegistration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The deployment portal's sign-in, sign-up and password pages in Chrome, against their stand-ins.
 */
public class GDESignInBrowserTest {

    private static WebDriver driver;

    @BeforeClass
    public static void openSignIn() throws Exception {
        PortalSession.open("gde/index.html");
        driver = CSPApplication.getWebDriver();
    }

    @AfterClass
    public static void quit() {
        PortalSession.quit();
    }

    private static void go(String page) throws Exception {
        driver.navigate().to(PortalSession.standIn().url() + page);
    }

    @Test
    public void loginSignsInAndGoesOnToTheWebClient() throws Exception {
        // Loads the sign-in page again so that no page left by an earlier test stays open.
        go("gde/index.html");
        String user = "gde" + System.nanoTime();
        new CSPGDEAuthenticationController().login(user, "Secret-1");

        assertEquals("GDESignIn: user=" + user + "; password=Secret-1",
            PortalSession.received(l -> l.startsWith("GDESignIn: user=" + user)));
        // Sign-in counts as finished once mainToolbarMenu, an element of the web client, is
        // visible within 30 seconds.
        new WebDriverWait(driver, 30).until(ExpectedConditions.visibilityOfElementLocated(By.id("mainToolbarMenu")));
    }

    /** CSPGDEAuthenticationController.register runs CSPGDEAccountRegistrationController.register. */
    @Test
    public void registerFillsTheSignUpOverlayAndReturnsToSignIn() throws Exception {
        go("gde/index.html");
        CSPGDERegistration registration = new CSPGDERegistration();
        registration.email = "new" + System.nanoTime() + "@example.com";
        registration.firstName = "Ann";
        registration.lastName = "Lee";
        registration.phoneNumber = "555-0100";
        registration.companyName = "Acme Ltd";
        registration.address1 = "1 Main St";
        registration.address2 = "Suite 2";
        registration.country = "Canada";
        // Every field of the registration must reach the server, in the order shown by the
        // received line below.
        new CSPGDEAuthenticationController().register(registration);

        assertEquals("GDESignUp: email=" + registration.email + "; firstName=Ann; lastName=Lee; phoneNumber=555-0100;"
            + " companyName=Acme Ltd; address1=1 Main St; address2=Suite 2; country=Canada",
            PortalSession.received(l -> l.startsWith("GDESignUp: email=" + registration.email)));
        // After sign-up, the sign-in dialog must be displayed again.
        assertTrue(driver.findElement(By.id("signInDlg")).isDisplayed());
    }

    @Test
    public void createPasswordSubmitsBothFields() throws Exception {
        String user = "new" + System.nanoTime() + "@example.com";
        // The user travels in the page's query string, and the server puts it in the received line
        // next to both typed fields.
        go("gde/password.html?user=" + user);
        new CSPGDEPasswordCreationController().createPassword("Pass-word1", "Pass-word1");

        assertEquals("GDEPassword: user=" + user + "; password=Pass-word1; confirm=Pass-word1",
            PortalSession.received(l -> l.startsWith("GDEPassword: user=" + user)));
    }
}
