/*
 * Drives the sign-up page through CSPAccountRegistrationController and checks that all eight
 * fields reach the server in one line, in a fixed order, and that the redirect dialog then shows.
 */
package com.branerix.cloudsuite.multitenant.controllers;

import static org.junit.Assert.assertEquals;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;

import org.junit.AfterClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The deployment portal's sign-up page in Chrome, against its stand-in.
 */
public class AccountRegistrationBrowserTest {

    @AfterClass
    public static void quit() {
        PortalSession.quit();
    }

    @Test
    public void registerSubmitsTheEightFields() throws Exception {
        PortalSession.open("gde/index.html?signup");
        // The nanoTime part makes the address unique per run, so the prefix search cannot pick up
        // an earlier run's line.
        String email = "old" + System.nanoTime() + "@example.com";
        new CSPAccountRegistrationController().register(email, "Bo", "Kim", "555-0199", "Beta Inc", "2 High St", "Floor 3", "Peru");

        assertEquals("GDESignUp: email=" + email + "; firstName=Bo; lastName=Kim; phoneNumber=555-0199;"
            + " companyName=Beta Inc; address1=2 High St; address2=Floor 3; country=Peru",
            PortalSession.received(l -> l.startsWith("GDESignUp: email=" + email)));
        // The test also fails if the redirect dialog is not visible within 30 seconds.
        new WebDriverWait(CSPApplication.getWebDriver(), 30)
            .until(ExpectedConditions.visibilityOfElementLocated(By.id("redirect-dialog")));
    }
}
