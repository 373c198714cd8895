/*
 * Drives the mailbox pages where the activation mail arrives, in a browser, through the deployment
 * portal's controllers. The checkEmail test is verified by the line the server received and by the
 * inbox title. Each activateAccount controller runs on an inbox seeded with one activation mail
 * and must leave the browser on the new window that the link opens. @After closes every window but
 * the first, so each test starts with one window.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import static org.junit.Assert.assertEquals;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;

import java.util.Collections;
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

/**
 * The public mailbox where the activation mail arrives, in Chrome, against its stand-in.
 */
public class GDEMailBrowserTest {

    private static WebDriver driver;
    /**
     * The handle of the window opened in openMailbox, the one backHome keeps and returns to.
     */
    private static String home;

    @BeforeClass
    public static void openMailbox() throws Exception {
        PortalSession.open("mail/index.html");
        driver = CSPApplication.getWebDriver();
        home = driver.getWindowHandle();
    }

    @AfterClass
    public static void quit() {
        PortalSession.quit();
    }

    /** Closes the windows an activation link opened. */
    @After
    public void backHome() {
        for (String window : driver.getWindowHandles()) {
            if (!window.equals(home)) {
                // Switching to each window before closing it is needed because close acts on the
                // current window.
                driver.switchTo().window(window).close();
            }
        }
        // After the closes, the driver still points at a closed window until it is switched home.
        driver.switchTo().window(home);
    }

    private static void go(String page) throws Exception {
        driver.navigate().to(PortalSession.standIn().url() + page);
    }

    @Test
    public void checkEmailOpensTheTypedInbox() throws Exception {
        go("mail/index.html");
        String inbox = "new" + System.nanoTime();
        new CSPActivateGDEEmailUserAndCreatePasswordController().checkEmail(inbox);

        assertEquals("Mailinator: inbox=" + inbox, PortalSession.received(l -> l.equals("Mailinator: inbox=" + inbox)));
        new WebDriverWait(driver, 30).until(ExpectedConditions.textToBe(By.id("inbox-title"), "Inbox: " + inbox));
    }

    /** The inbox holds the activation mail; after the job the browser shows the page its link opens. */
    private static void activates(Runnable job) throws Exception {
        String inbox = "new" + System.nanoTime();
        String link = PortalSession.standIn().url() + "gde/password.html?user=" + inbox;
        Map<String, String> mail = new HashMap<>();
        mail.put("from", "Infor CloudSuite");
        mail.put("subject", "Activate your Infor CloudSuite account");
        mail.put("link", link);
        // The inbox's rows are keyed mail: plus the inbox name and hold one mail, whose link opens
        // the password page for that user.
        PortalSession.standIn().setRows("mail:" + inbox, Collections.singletonList(mail));
        go("mail/inbox.html?to=" + inbox);

        job.run();

        // Exactly two windows must exist, the mailbox and the one the link opened; urlToBe reads
        // the current window, so the job must have switched to the new one.
        assertEquals(2, driver.getWindowHandles().size());
        new WebDriverWait(driver, 30).until(ExpectedConditions.urlToBe(link));
        new WebDriverWait(driver, 30).until(ExpectedConditions.visibilityOfElementLocated(By.id("login-form")));
    }

    @Test
    public void mailinatorActivateAccountFollowsTheLinkIntoItsNewWindow() throws Exception {
        activates(() -> new CSPGDEMailinatorLandingPageController().activateAccount());
    }

    @Test
    public void gmailActivateAccountFollowsTheLinkIntoItsNewWindow() throws Exception {
        activates(() -> new CSPGDEGmailUserActivationController().activateAccount());
    }
}
