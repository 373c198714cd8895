/*
 * Runs the bulk tenant controllers end to end in Chrome against a PortalStandIn portal. Each test
 * seeds grid rows and labels, writes the settings file the run reads, calls one controller entry
 * point, and then checks the ordered lines the portal recorded. CSPBulkTenantController and
 * CSPBulkTenantLaunchController create customers and provision tenants through the provision
 * wizard; the first test shows the bulk run also activating each tenant.
 * CSPActivateBulkTenantController only searches and activates. After each test the remaining
 * driver is quit and the settings file removed; after the class the portal is reset.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import static com.branerix.cloudsuite.portal.PortalSession.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPWizard;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;

import standin.MultiTenantRules;
import standin.PortalStandIn;

/**
 * The bulk tenant runs a test-automation host starts with one call (each opens its own Chrome with
 * CSPBrowser.to from the settings file and signs in), and the single-tenant wizard provisioning
 * (which opens its own Chrome too), against the portal stand-in.
 */
public class CSPBulkTenantRunsBrowserTest {

    /** On Linux the settings file's Windows path is one file name in the working directory. */
    private static final Path SETTINGS = Paths.get(System.getProperty("user.dir"),
        "D:\\Applications\\RedwoodHQ\\public\\automationscripts\\CloudSuitePortal\\admin\\CSPBulkTenant.properties");
    /**
     * Endpoints written into the settings and expected back, unchanged, in every finish line.
     */
    private static final String DB = "https://db.aws-csi-07.example/api";
    private static final String TENANT = "https://tenant.aws-csi-07.example/api";

    private static PortalStandIn portal;

    @BeforeClass
    public static void standIn() throws Exception {
        portal = PortalSession.standIn();
    }

    /** Leaves the shared stand-in as the next class expects it: nothing received, no rows or labels. */
    @AfterClass
    public static void resetStandIn() {
        portal.reset();
    }

    /** The runs end with close(), which leaves chromedriver running: quit what is still open. */
    @After
    public void quitAndRemoveSettings() throws IOException {
        WebDriver driver = CSPApplication.getWebDriver();
        try {
            if (driver != null) {
                driver.quit();
            }
        } catch (WebDriverException closedByTheRun) {
            // the session ended with the run's close(); quit still stopped chromedriver
        }
        // Removed after every test so that no settings outlive the test.
        Files.deleteIfExists(SETTINGS);
    }

    /** Writes the settings file: what every run reads, then the test's own keys and values. */
    private static void settings(String page, int count, String customer, String product) throws IOException {
        // ISO-8859-1 matches what Properties.load reads from a byte stream. The url joins the
        // portal's base with the page: index.html leads to the SignIn line, and gde/index.html to
        // the GDESignIn line.
        Files.write(SETTINGS, Arrays.asList("url=" + portal.url() + page, "browserType=Chrome", "username=bulk.tester",
            "password=secret", "count=" + count, "startCount=1", "customer=" + customer, "appFarm=AWS-CSI-07", "type=TRN",
            "dbapiEndpoint=" + DB, "tenantapiEndpoint=" + TENANT, "email=admins@" + customer.toLowerCase() + ".example",
            "usemingletenantCheckbox=UnCheck", "usePendoEnabledCheckbox=Check", "cloneEnvironment=", "licenseFile=",
            "product=" + product, "delayTimeInMilliSeconds=100"), StandardCharsets.ISO_8859_1);
    }

    /**
     * Expected finish line of the tenant wizard; only the customer, the admins checkbox state and
     * the admin emails vary, while the endpoints come from the constants.
     */
    private static String finish(String customer, String mingle, String email) {
        return "CSPTenantProvisionWizard: pressed buttonFinish; editCustomerName=" + customer + "; editType=TRN; editDBEndPoint="
            + DB + "; editTenantEndPoint=" + TENANT + "; UseMingleAdminsEdit=" + mingle
            + "; PendoEnabledEdit=checked; CloneFromExistsEdit=unchecked; TenantAdminEmailsEdit=" + email;
    }

    /** Asserts the stand-in received lines matching these, in this order (other lines between). */
    @SafeVarargs
    private static void receivedInOrder(Predicate<String>... lines) {
        List<String> received = portal.received();
        // at is the scan position. Each predicate must match at or after it, and scanning then
        // resumes past the match. Example: received A, X, B against predicates for A then B: A
        // matches at 0 and at becomes 1; X is skipped, B matches at 2 and at becomes 3. One line
        // can never satisfy two predicates.
        int at = 0;
        for (Predicate<String> line : lines) {
            while (at < received.size() && !line.test(received.get(at))) {
                at++;
            }
            assertTrue("line " + Arrays.asList(lines).indexOf(line) + " missing or out of order in " + received, at < received.size());
            at++;
        }
    }

    private static long count(Predicate<String> line) {
        return portal.received().stream().filter(line).count();
    }

    /**
     * Finds the EnvGrid row whose customer-environment cell is the link text for name and returns
     * its ID cell; null when no row matches, and "-" while the environment has no ID yet.
     */
    private static String environmentId(String name) {
        return portal.rows("EnvGrid").stream().filter(r -> ("link:" + name).equals(r.get("CustEnvGridCol")))
            .map(r -> r.get("EnvIDGridCol")).findFirst().orElse(null);
    }

    @Test(timeout = 240_000)
    public void bulkTenantRunCreatesProvisionsAndActivatesEachTenant() throws Exception {
        // Customer prefix ending in '-'. With startCount=1 and count=2, the run creates tenants
        // named with 1 and 2 appended, e.g. BULK12345-1 and BULK12345-2.
        String customer = "BULK" + System.nanoTime() % 100000 + "-";
        String email = "admins@" + customer.toLowerCase() + ".example";
        // A single application farm row offering LN, the product the settings name.
        portal.setRows("AppFarmGrid", Arrays.asList(row("AppFarmGridCol", "AWS-CSI-07", "ProductGridCol", "LN")));
        settings("index.html", 2, customer, "LN");

        new CSPBulkTenantController().wizardProvisioning(new CSPWizard());

        List<Predicate<String>> lines = new ArrayList<>();
        lines.add("SignIn: username=bulk.tester"::equals);
        // For each tenant in turn: the customer is created with the tenant name as short and full
        // name, the farm is provisioned, the wizard is finished, the environment is searched, and
        // it is activated with the change reason saved.
        for (String tenant : new String[] {customer + 1, customer + 2}) {
            lines.add(l -> l.startsWith("CSPCustomers: NameEdit=" + tenant + "; FullNameEdit=" + tenant + ";"));
            lines.add(l -> l.equals("CSPApplicationFarmInstances: pressed buttonProvision; SearchEdit=AWS-CSI-07"));
            lines.add(finish(tenant, "unchecked", email)::equals);
            // The environment name joins tenant, product and type with underscores, e.g.
            // BULK12345-1_LN_TRN.
            lines.add(("CSPCustomerEnvironments: pressed SearchButton; SearchEdit=" + tenant + "_LN_TRN")::equals);
            lines.add(l -> l.startsWith("CSPCustomerEnvironments: pressed btnActive;"));
            lines.add("CSPChangeRequestReason: pressed btnSave; ChangeRequestReasonEdit=ProvisionTenant"::equals);
        }
        // Every line for tenant 2 must come after tenant 1's lines.
        receivedInOrder(lines.toArray(new Predicate[0]));
        // Exactly two customers with this prefix were created, so no tenant was created twice.
        assertEquals(2, count(l -> l.startsWith("CSPCustomers: NameEdit=" + customer)));
        assertEquals("ACTIVE", portal.label("StatusEdit"));
    }

    @Test(timeout = 120_000)
    public void bulkTenantLaunchSignsInOnTheDeploymentPortalCreatesTheCustomerAndProvisionsItsTenant() throws Exception {
        String customer = "LAUNCH" + System.nanoTime() % 100000 + "-";
        String email = "admins@" + customer.toLowerCase() + ".example";
        portal.setRows("AppFarmGrid", Arrays.asList(row("AppFarmGridCol", "AWS-CSI-07", "ProductGridCol", "CSI")));
        // The gde page makes the run sign in through the form recorded with user and password
        // instead of username.
        settings("gde/index.html", 1, customer, "CSI");

        new CSPBulkTenantLaunchController().wizardProvisioning(new CSPWizard());

        receivedInOrder("GDESignIn: user=bulk.tester; password=secret"::equals,
            l -> l.startsWith("CSPCustomers: NameEdit=" + customer + "1; FullNameEdit=" + customer + "1;"),
            "CSPApplicationFarmInstances: pressed buttonProvision; SearchEdit=AWS-CSI-07"::equals,
            finish(customer + 1, "unchecked", email)::equals);
        assertEquals(1, count(l -> l.startsWith("CSPCustomers: NameEdit=" + customer)));
        // The provisioned environment is listed but has no ID yet.
        assertEquals("-", environmentId(customer + "1_CSI_TRN"));
    }

    @Test(timeout = 360_000)
    public void activateBulkTenantsWaitsForTheEnvironmentIdAndDatasourceAndActivatesEachTenant() throws Exception {
        String customer = "ACTIVATE" + System.nanoTime() % 100000 + "-";
        // What provisioning the tenants left: environments without an ID yet, each with its
        // datasource provisioned and its tenant NEW.
        List<Map<String, String>> environments = new ArrayList<>();
        List<Map<String, String>> datasources = new ArrayList<>();
        // Three environments, matching count=3 in the settings, each without an ID and with a
        // PROVISIONED datasource of the same name.
        for (int i = 1; i <= 3; i++) {
            environments.add(row("EnvIDGridCol", "-", "CustEnvGridCol", "link:" + customer + i + "_CSI_TRN"));
            datasources.add(row("DSNameGridColumn", customer + i + "_CSI_TRN", "DSProvisionStatusgridColumn", "PROVISIONED"));
        }
        portal.setRows("EnvGrid", environments);
        portal.setRows("grid1", datasources);
        // The status starts as NEW, so only activation can turn it ACTIVE.
        portal.setLabel("StatusEdit", "NEW");
        settings("gde/index.html", 3, customer, "CSI");

        new CSPActivateBulkTenantController().activateBulkTenants(new CSPWizard());

        List<Predicate<String>> lines = new ArrayList<>();
        lines.add("GDESignIn: user=bulk.tester; password=secret"::equals);
        for (int i = 1; i <= 3; i++) {
            String environment = customer + i + "_CSI_TRN";
            // The search line is listed twice, so at least two searches must come before the
            // activation, because receivedInOrder consumes each line it matches.
            lines.add(("CSPCustomerEnvironments: pressed SearchButton; SearchEdit=" + environment)::equals);
            lines.add(("CSPCustomerEnvironments: pressed SearchButton; SearchEdit=" + environment)::equals);
            lines.add(("CSPCustomerEnvironments: pressed btnActive; SearchEdit=" + environment)::equals);
            lines.add("CSPChangeRequestReason: pressed btnSave; ChangeRequestReasonEdit=ProvisionTenant"::equals);
        }
        receivedInOrder(lines.toArray(new Predicate[0]));
        for (int i = 1; i <= 3; i++) {
            // The status is checked per environment through MultiTenantRules.current(), not
            // through the single StatusEdit label.
            assertEquals("ACTIVE", MultiTenantRules.current().status(customer + i + "_CSI_TRN"));
        }
    }

    @Test(timeout = 120_000)
    public void singleTenantWizardProvisioningSignsInOnTheQaPortalAndProvisionsTheTenant() throws Exception {
        String keystore = System.getenv("CSP_QA_PORTAL_KEYSTORE");
        assertNotNull("run through stubs/desktop.sh, which makes the certificate of qa-portal.example", keystore);
        String customer = "SINGLE" + System.nanoTime() % 100000;
        String email = "admins@" + customer.toLowerCase() + ".example";
        portal.setRows("AppFarmGrid", Arrays.asList(row("AppFarmGridCol", "AWS-CSI-07", "ProductGridCol", "CSI")));
        HttpServer qaPortal = null;
        // i counts failed binds on port 443. A BindException is retried after 2 s and rethrown
        // when i reaches 30, so there are at most 31 attempts, about a minute apart end to end.
        for (int i = 0; qaPortal == null; i++) {
            try {
                qaPortal = portal.https(443, keystore, System.getenv("CSP_QA_PORTAL_PASSWORD"));
            } catch (BindException busy) { // another run's qa-portal.example, for a while
                if (i == 30) {
                    throw busy;
                }
                Thread.sleep(2000);
            }
        }
        // The Windows driver path the run sets is one file name in the working directory here.
        Path driver = Paths.get(System.getProperty("user.dir"),
            "D:\\Applications\\RedwoodHQ\\public\\automationscripts\\CloudSuitePortal\\master.git\\bin\\chromedriver.exe");
        // Any leftover file at the driver path goes first, because createSymbolicLink throws if
        // the path already exists; the link points at chromedriver in the working directory.
        Files.deleteIfExists(driver);
        Files.createSymbolicLink(driver, Paths.get("chromedriver").toAbsolutePath());
        // Its caller has set no driver path: the run sets its own and opens its own browser.
        System.clearProperty("webdriver.chrome.driver");
        try {
            // This overload takes the farm and tenant values directly; no settings file is written
            // in this test.
            new CSPBulkTenantController().wizardProvisioning("AWS-CSI-07", customer, "TRN", DB, TENANT, email);

            // This run signs in with its own user name, searches the farm instead of pressing
            // buttonProvision, and finishes with the admins checkbox checked.
            receivedInOrder("SignIn: username=testuser"::equals,
                "CSPApplicationFarmInstances: pressed SearchButton; SearchEdit=AWS-CSI-07"::equals,
                finish(customer, "checked", email)::equals);
            // The browser ends on the client page of the HTTPS listener started above.
            assertEquals("https://qa-portal.example/WSWebClient/client.html", CSPApplication.getWebDriver().getCurrentUrl());
            assertEquals("-", environmentId(customer + "_CSI_TRN"));
        } finally {
            // qaPortal is non-null here because the loop only exits once a bind succeeds; it is
            // stopped with no delay and the link removed even when an assertion failed.
            qaPortal.stop(0);
            Files.delete(driver);
        }
    }
}
