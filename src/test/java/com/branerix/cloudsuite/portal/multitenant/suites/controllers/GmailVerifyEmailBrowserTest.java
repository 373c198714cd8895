package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;

import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * Google's sign-in and the webmail inbox in Chrome, against their stand-ins.
 */
public class GmailVerifyEmailBrowserTest {

    /**
     * Subject lines the controller looks for; the order given to mailbox() decides which is
     * newest.
     */
    private static final String IDENTITIES = "Welcome to Infor CloudSuite Identities";
    private static final String ACTIVATION = "Activate your Infor CloudSuite account";

    private static WebDriver driver;
    /**
     * Handle of the first window, kept so tests can return to it.
     */
    private static String home;

    @BeforeClass
    public static void openSignIn() throws Exception {
        PortalSession.open("mail/google.html");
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
        // Closes every window except home, then switches back, since the driver would otherwise be
        // left on a closed window.
        for (String window : driver.getWindowHandles()) {
            if (!window.equals(home)) {
                driver.switchTo().window(window).close();
            }
        }
        driver.switchTo().window(home);
    }

    /** Puts the given mails (subject and link, newest first) into a new mailbox and opens the sign-in page. */
    private static String mailbox(String... subjectsAndLinks) throws Exception {
        // nanoTime makes each user unique, so mailboxes never mix.
        String user = "user" + System.nanoTime() + "@example.com";
        List<Map<String, String>> mails = new ArrayList<>();
        // Arguments come in subject/link pairs; ("A", "", "B", "") gives two mails with A newest,
        // and an odd count would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < subjectsAndLinks.length; i += 2) {
            Map<String, String> mail = new HashMap<>();
            mail.put("from", "Infor");
            mail.put("subject", subjectsAndLinks[i]);
            mail.put("link", subjectsAndLinks[i + 1]);
            mails.add(mail);
        }
        PortalSession.standIn().setRows("mail:" + user, mails);
        // Reloads the sign-in page after seeding, so the inbox reflects the new mailbox.
        driver.navigate().to(PortalSession.standIn().url() + "mail/google.html");
        return user;
    }

    @Test
    public void gmailVerifyEmailSignsInAndOpensTheNewestMail() throws Exception {
        // The Identities mail comes first, so it is the newest and the one opened.
        String user = mailbox(IDENTITIES, "", ACTIVATION, "");
        new CSPGmailVerifyEmailController().gmailVerifyEmail(user, "Mail-pw1");

        assertEquals("Google: identifier=" + user + "; password=Mail-pw1",
            PortalSession.received(l -> l.startsWith("Google: identifier=" + user)));
        assertEquals(IDENTITIES, driver.findElement(By.cssSelector("#message .hP")).getText());
    }

    @Test
    public void gmailVerifyEmailFailsWhenTheNewestMailIsAnother() throws Exception {
        // The Identities mail is present but not newest, which must still fail.
        String user = mailbox(ACTIVATION, "", IDENTITIES, "");
        try {
            new CSPGmailVerifyEmailController().gmailVerifyEmail(user, "Mail-pw1");
            fail("the newest mail is not the Identities mail");
        } catch (RuntimeException expected) {
            assertEquals("The Email was not found", expected.getMessage());
        }
    }

    @Test
    public void anEmptyInboxFailsBothChecks() throws Exception {
        try {
            // Each call gets its own empty mailbox; both checks must fail with their own messages.
            new CSPGmailVerifyEmailController().gmailVerifyEmail(mailbox(), "Mail-pw1");
            fail("no Identities mail came");
        } catch (RuntimeException expected) {
            assertEquals("The Email was not found", expected.getMessage());
        }
        try {
            new CSPGmailVerifyEmailController().gdeUserActivation(mailbox(), "Mail-pw2");
            fail("no activation mail came");
        } catch (RuntimeException expected) {
            assertEquals("The activation Email was not found", expected.getMessage());
        }
        // Neither failure may leave an extra window open.
        assertEquals(1, driver.getWindowHandles().size());
    }

    @Test
    public void gdeUserActivationFollowsTheActivationLinkIntoItsNewWindow() throws Exception {
        String link = PortalSession.standIn().url() + "gde/password.html?user=activate";
        String user = mailbox(ACTIVATION, link, IDENTITIES, "");
        new CSPGmailVerifyEmailController().gdeUserActivation(user, "Mail-pw2");

        assertEquals("Google: identifier=" + user + "; password=Mail-pw2",
            PortalSession.received(l -> l.startsWith("Google: identifier=" + user)));
        // The link opened a second window beside home.
        assertEquals(2, driver.getWindowHandles().size());
        new WebDriverWait(driver, 30).until(ExpectedConditions.urlToBe(link));
    }
}
