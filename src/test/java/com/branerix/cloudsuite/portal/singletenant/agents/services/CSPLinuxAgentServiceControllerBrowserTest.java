/*
 * Installs and uninstalls the real cspagent service on this Linux machine from a bootstrap
 * downloaded through the Server Groups page. It then checks the service status, the init script,
 * the agent directory, the running processes and the registration held in AgentRules. A
 * machine-wide file lock is held for the whole class, and any agent is uninstalled before and
 * after the tests. The install test expects to start with no agent, while the uninstall test
 * installs one itself when none is present, so either order works.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.cloudsuite.portal.PortalSession;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.CSPConfiguration;
import com.branerix.cloudsuite.portal.core.services.OSServiceController.Status;
import com.branerix.cloudsuite.portal.singletenant.agents.controllers.CSPUtilityServerGroupsController;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.AgentRules;

/**
 * The agent service on this Linux machine, for real (as the desktop user, with sudo), from the
 * bootstrap the portal stand-in hands out to the agent stand-in of stubs/agent.
 */
public class CSPLinuxAgentServiceControllerBrowserTest {

    private static final CSPLinuxAgentServiceController service = new CSPLinuxAgentServiceController();
    private static AgentRules rules;
    /** The cspagent service is one per machine: one agent test class at a time, in any test run. */
    private static FileLock machine;
    private static CSPUtilityServerGroupsController groups;

    @BeforeClass
    public static void signIn() throws Exception {
        // Taken before the uninstall below, so another test JVM's agent is never removed while
        // that JVM is still running its tests.
        machine = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "cspagent-tests.lock"),
            StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        PortalSession.standIn();
        rules = AgentRules.current();
        service.uninstall();
        PortalSession.signIn();
        CSPApplication.getWindowController().getNavigationBar().click("Utility Agents");
        CSPApplication.getWindowController().getNavigationBar().click("Server Groups");
        groups = new CSPUtilityServerGroupsController();
        CSPApplication.getWindowController().getNavigationController().push(groups);
    }

    @AfterClass
    public static void quit() throws Exception {
        try {
            service.uninstall();
        } finally {
            PortalSession.quit();
            machine.channel().close();
        }
    }

    /** Whether the agent daemon runs, as any process on this machine. */
    static boolean agentRuns() throws Exception {
        // Lists /proc and keeps only numeric names, which are process ids; any process whose
        // cmdline contains cspagentd counts as the daemon.
        try (Stream<Path> processes = Files.list(Paths.get("/proc"))) {
            return processes.filter(p -> p.getFileName().toString().matches("\\d+")).anyMatch(p -> {
                try {
                    return new String(Files.readAllBytes(p.resolve("cmdline"))).contains("cspagentd");
                } catch (Exception gone) {
                    return false;
                }
            });
        }
    }

    @Test
    public void installRunsTheDownloadedBootstrapAndWaitsForTheAgentsGUID() throws Exception {
        assertFalse(service.isInstalled());
        // With no service installed, the status is UNKNOWN rather than stopped.
        assertEquals(Status.UNKNOWN, service.getStatus());
        groups.downloadAgentBootstrap();
        String requestId = service.bootstrapRequestId();
        // The id read from the downloaded bootstrap must match AgentRules' newest request at index
        // 0.
        assertEquals(rules.requests().get(0).id, requestId);

        service.install();

        assertTrue(service.isInstalled());
        assertEquals(Status.RUNNING, service.getStatus());
        // The loaded entry of query() must name the init.d script that install registered.
        assertTrue(service.query().get("loaded").contains("/etc/init.d/cspagent"));
        // After install, the bootstrap is also present in downloads as csp_agent_bootstrap_
        // followed by the request id.
        assertTrue(Files.exists(Paths.get(CSPConfiguration.downloadsPath, "csp_agent_bootstrap_" + requestId + ".py")));
        AgentRules.Agent agent = rules.agents().get(0);
        assertEquals(requestId, agent.requestId);
        assertEquals(agent.guid, service.fetchGUID());
        // Registration links the agent to the request, marks the request REGISTERED and leaves a
        // cspagentd process running.
        assertEquals("REGISTERED", rules.requests().get(0).status);
        assertTrue(agentRuns());
    }

    @Test
    public void uninstallStopsTheAgentAndRemovesTheServiceAndItsDirectory() throws Exception {
        if (!service.isInstalled()) {
            groups.downloadAgentBootstrap();
            service.install();
        }
        String guid = service.fetchGUID();

        service.uninstall();

        assertFalse(service.isInstalled());
        assertEquals(Status.UNKNOWN, service.getStatus());
        assertFalse(Files.exists(Paths.get("/etc/init.d/cspagent")));
        assertFalse(Files.exists(service.getDirectoryPath()));
        assertFalse(agentRuns());
        // AgentRules keeps the agent after uninstall and records it as Stopped.
        assertEquals("Stopped", rules.agents().stream().filter(a -> a.guid.equals(guid)).findFirst().get().status);
    }
}
