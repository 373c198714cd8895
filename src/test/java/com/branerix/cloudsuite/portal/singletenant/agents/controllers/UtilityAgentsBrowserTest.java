/*
 * Exercises the utility agent pages in a browser while a real cspagent service runs on this
 * machine, checking the portal pages, the AgentRules state and the files the agent writes. Class
 * setup takes a machine-wide file lock, uninstalls any agent, deletes earlier downloads, signs in,
 * opens Server Groups and creates the BuildAgents group. Class teardown uninstalls again and
 * releases the lock. Tests share one installed agent through installedAgent, which installs it on
 * first use, and after each test the navigation is popped back to the groups controller.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.CSPConfiguration;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPNavigationController;
import com.branerix.cloudsuite.portal.core.controllers.CSPWindowController;
import com.branerix.cloudsuite.portal.singletenant.agents.models.CSPUtilityServerGroup;
import com.branerix.cloudsuite.portal.singletenant.agents.services.CSPLinuxAgentServiceController;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;

import standin.AgentRules;

/**
 * The utility agent pages in Chrome against the portal stand-in, with the agent stand-in of
 * stubs/agent installed on this machine as the cspagent service.
 */
public class UtilityAgentsBrowserTest {

    private static final CSPLinuxAgentServiceController service = new CSPLinuxAgentServiceController();
    /**
     * Read from CSPConfiguration once, when the class is initialised; setup removes earlier
     * bootstrap and command files from this directory.
     */
    private static final Path downloads = Paths.get(CSPConfiguration.downloadsPath);
    private static AgentRules rules;
    /** The cspagent service is one per machine: one agent test class at a time, in any test run. */
    private static FileLock machine;
    private static CSPWindowController window;
    private static CSPNavigationController navigation;
    private static CSPUtilityServerGroupsController groups;
    private static CSPUtilityServerGroup group = new CSPUtilityServerGroup();

    @BeforeClass
    public static void signIn() throws Exception {
        // The lock is taken before anything touches the service, so a second test JVM waits here
        // instead of uninstalling the agent of the first.
        machine = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "cspagent-tests.lock"),
            StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        PortalSession.standIn();
        rules = AgentRules.current();
        // Starting with no service means the first installedAgent call installs from a bootstrap
        // of this run's group.
        service.uninstall();
        try (Stream<Path> files = Files.list(downloads)) { // what earlier runs downloaded
            // Only files matching the bootstrap and cmd_ name patterns are deleted; the download
            // test takes the newest file in the directory, and an earlier run's script must not be
            // picked up in its place.
            for (Path file : files.filter(f -> f.getFileName().toString().matches("(cspagent_bootstrap|csp_agent_bootstrap_|cmd_).*"))
                    .collect(Collectors.toList())) {
                Files.delete(file);
            }
        }
        PortalSession.signIn();
        window = CSPApplication.getWindowController();
        navigation = window.getNavigationController();
        window.getNavigationBar().click("Utility Agents");
        window.getNavigationBar().click("Server Groups");
        groups = new CSPUtilityServerGroupsController();
        navigation.push(groups);
        group.name = "BuildAgents";
        group.region = "us-east-1";
        group.description = "Agents of the build machines";
        group.amazonCredentials = "CSP-AWS";
        // The group is created once for the whole class, and the message box that follows is
        // closed through its button "0".
        groups.create(group);
        new CSPMessageBoxController().click("0");
    }

    @AfterClass
    public static void quit() throws Exception {
        try {
            // Uninstall runs in try so that the session is quit and the machine lock released in
            // finally even if it throws.
            service.uninstall();
        } finally {
            PortalSession.quit();
            machine.channel().close();
        }
    }

    @After
    public void backToTheGroups() {
        // Returns to the groups controller so the next test starts from Server Groups, whatever it
        // pushed.
        navigation.popToViewController(groups);
    }

    /** The GUID of the agent installed from a bootstrap of the group (installed once). */
    private static String installedAgent() throws Exception {
        // Installing only when no service exists lets all tests share one agent; the heartbeat
        // test starts the service again afterwards so later callers find it running.
        if (!service.isInstalled()) {
            groups.downloadAgentBootstrap();
            service.install();
        }
        return service.fetchGUID();
    }

    private static AgentRules.Agent agent(String guid) {
        // get() throws NoSuchElementException when AgentRules holds no agent with this GUID.
        return rules.agents().stream().filter(a -> a.guid.equals(guid)).findFirst().get();
    }

    private static CSPAgentDetailsController details() {
        CSPAgentDetailsController details = new CSPAgentDetailsController();
        navigation.push(details);
        return details;
    }

    @Test
    public void createFillsAndSavesTheGroup() throws Exception {
        // The count taken before create limits the search to this create's lines, so the line from
        // class setup's create of the same group is not matched.
        int saved = PortalSession.standIn().received().size();
        groups.create(group);
        String line = PortalSession.standIn().received().subList(saved, PortalSession.standIn().received().size()).stream()
            .filter(l -> l.startsWith("CSPUtilityServerGroups: NameEdit=")).findFirst().get();
        assertEquals("CSPUtilityServerGroups: NameEdit=BuildAgents; DescriptionEdit=Agents of the build machines; "
            + "RegionDropList=us-east-1; AWSCredentialsDropList=CSP-AWS", line);
        new CSPMessageBoxController().click("0");
    }

    @Test
    public void downloadAgentBootstrapSavesTheScriptOfANewRequest() throws Exception {
        groups.downloadAgentBootstrap();

        // Index 0 is taken as the request just made, so AgentRules is expected to list the newest
        // request first.
        AgentRules.Request request = rules.requests().get(0);
        assertEquals("BuildAgents", request.group);
        assertEquals("CREATED", request.status);
        Path script;
        try (Stream<Path> files = Files.list(downloads)) {
            // The newest file by modification time is the script this download saved; an empty
            // directory makes get() throw NoSuchElementException.
            script = files.max((a, b) -> Long.compare(a.toFile().lastModified(), b.toFile().lastModified())).get();
        }
        assertTrue(script.getFileName().toString().startsWith("cspagent_bootstrap"));
        List<String> lines = Files.readAllLines(script);
        assertTrue(lines.contains("registration_request_id = " + request.id));
        assertTrue(lines.contains("portal_url = \"" + PortalSession.standIn().url() + "\""));
        // The close line is looked up before the bootstrap dialog's absence from the page is
        // asserted.
        PortalSession.received(l -> l.equals("CSPDownloadBootstrapWindow: pressed CloseWindow"));
        assertTrue(CSPApplication.getWebDriver().findElements(By.cssSelector("[data-mgcompname='CSPDownloadBootstrap']")).isEmpty());
    }

    @Test
    public void waitForAgentBootstrapStatusReadsTheRowOfTheRequest() throws Exception {
        String registered = agent(installedAgent()).requestId;
        groups.downloadAgentBootstrap(); // a newer request, still CREATED, above the registered one

        // The first row now holds the newer CREATED request, so the status has to be read from the
        // row with the registered request's id.
        groups.waitForAgentBootstrapStatus(registered, "REGISTERED");
    }

    @Test
    public void installedAgentIsRunningAndItsHeartbeatIsLive() throws Exception {
        installedAgent();
        groups.verifyAgentIsRunning();
        groups.verifyAgentHeartBeatIsLive();
    }

    @Test
    public void aHeartbeatOfADayAgoIsNotLive() throws Exception {
        String guid = installedAgent();
        service.stop(); // no more heartbeats
        try {
            // Changed in AgentRules only after the service has stopped, so no new heartbeat
            // replaces the day-old time.
            agent(guid).lastHeartbeat = LocalDateTime.now().minusHours(24);

            groups.verifyAgentHeartBeatIsLive();
            // Reached only when verifyAgentHeartBeatIsLive returns normally, and that fails the
            // test.
            fail("the last heartbeat is a day old");
        } catch (CSPUtilityServerGroupsController.VerificationException expected) {
            // not live
        } finally {
            // Restarted through sudo and waited for, because installedAgent checks only
            // isInstalled and later tests need a running agent.
            new ProcessBuilder("sudo", "/usr/sbin/service", "cspagent", "start").inheritIO().start().waitFor();
        }
    }

    @Test
    public void clickAgentOpensTheAgentOfTheGroup() throws Exception {
        String guid = installedAgent();
        groups.clickAgent(guid);
        details();
        // The received line names the clicked cell, the GUID column of the group's sub-agent grid.
        PortalSession.received(l -> l.equals("CSPUtilityServerGroups: clicked subAgentsGrid.subAgentsGUIDSubGridCol=" + guid));
    }

    @Test
    public void agentListClickAgentOpensTheAgent() throws Exception {
        String guid = installedAgent();
        // Leaves Server Groups for Agent List; the agents controller is pushed so that its
        // clickAgent works on the visible view.
        window.getNavigationBar().click("Utility Agents");
        window.getNavigationBar().click("Agent List");
        CSPUtilityAgentsController agents = new CSPUtilityAgentsController();
        navigation.push(agents);

        agents.clickAgent(guid);
        details();
        PortalSession.received(l -> l.equals("CSPUSGAgents: clicked FormCollectionGrid.GUIDGridCol=" + guid));
    }

    @Test
    public void verifyAgentCommunicationRunsTheTestCommandsAndFetchesTheFilesOfTheFirst() throws Exception {
        String guid = installedAgent();
        groups.clickAgent(guid);
        CSPAgentDetailsController details = details();

        details.verifyAgentCommunication();

        // subList throws IndexOutOfBoundsException if fewer than five commands exist; all five
        // must be successful AGENT_TEST commands of this agent.
        List<AgentRules.Command> tests = rules.commands().subList(0, 5);
        assertTrue(tests.stream().allMatch(c -> c.guid.equals(guid) && c.module.equals("AGENT_TEST") && c.status.equals("SUCCESS")));
        String id = tests.get(0).id;
        // For the first test command, the log and out files under /opt/cspagent/logs must equal
        // the cmd_ copies fetched into the downloads directory.
        for (String kind : new String[] {"log", "out"}) {
            assertEquals(new String(Files.readAllBytes(Paths.get("/opt/cspagent/logs/cmd_" + id + "." + kind))),
                new String(Files.readAllBytes(downloads.resolve("cmd_" + id + "." + kind))));
        }
        // Verification must leave the details controller on top of the navigation.
        assertSame(details, navigation.getVisibleViewController());
    }

    @Test
    public void updateAgentUpdatesTheAgentToTheLatestVersion() throws Exception {
        String guid = installedAgent();
        // The latest version is set before the details open, and updateAgent is asked for that
        // same version.
        rules.setLatestVersion("2.4.1");
        groups.clickAgent(guid);
        CSPAgentDetailsController details = details();

        details.updateAgent("2.4.1");

        // Index 0 is taken as the update command just sent.
        AgentRules.Command update = rules.commands().get(0);
        assertEquals("UPDATE", update.action);
        assertEquals("RECEIVED_BY_AGENT", update.status);
        assertEquals("2.4.1", agent(guid).version);
        // Both the AgentRules record and the agent's own ini file must show the new version; the
        // details page's row for the command id must show the same status.
        assertTrue(Files.readAllLines(Paths.get("/opt/cspagent/config/cspagent.ini")).contains("version = 2.4.1"));
        assertEquals("RECEIVED_BY_AGENT", details.commandRowForId(update.id).textForColumn(CSPAgentDetailsController.StatusColumnId));
    }
}
