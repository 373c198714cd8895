/*
 * Checks how CSPLinuxAgentServiceController reads files: the bootstrap request id from the newest
 * download and the GUID from the agent's ini file, with no service or browser involved. Each test
 * gets a fresh TemporaryFolder holding an agent directory and a downloads directory. @Before
 * points both there, and @After restores CSPConfiguration.downloadsPath, a static field that other
 * tests read.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.cloudsuite.portal.core.CSPConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSPAgentServiceControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Path agentDirectory;
    private String downloadsPath;

    /** The Linux controller with its agent directory moved into a temporary folder. */
    private static class AgentInFolder extends CSPLinuxAgentServiceController {
        /**
         * The override moves fetchGUID and waitForGUID onto config/cspagent.ini under the
         * temporary folder.
         */
        @Override
        public Path getDirectoryPath() {
            return agentDirectory;
        }
    }

    @Before
    public void moveFolders() throws IOException {
        agentDirectory = folder.newFolder("cspagent").toPath();
        // Kept so that restoreDownloads can put the shared static back after the test.
        downloadsPath = CSPConfiguration.downloadsPath;
        CSPConfiguration.downloadsPath = folder.newFolder("Downloads").getPath();
    }

    @After
    public void restoreDownloads() {
        CSPConfiguration.downloadsPath = downloadsPath;
    }

    @Test
    public void readsTheRequestIdOfTheNewestDownload() throws IOException {
        AgentInFolder agent = new AgentInFolder();
        try {
            // An empty downloads folder makes the lookup throw IOException with the message
            // checked below.
            agent.bootstrapRequestId();
            fail("no download yet");
        } catch (IOException exception) {
            assertEquals("Agent bootstrap not found!", exception.getMessage());
        }

        File older = new File(CSPConfiguration.downloadsPath, "old_bootstrap.py");
        Files.write(older.toPath(), Arrays.asList("registration_request_id = 1"));
        // Dating old_bootstrap.py a minute back makes csp_agent_bootstrap.py the newest file; of
        // its two id lines the first, 4711, is returned.
        older.setLastModified(System.currentTimeMillis() - 60000);
        Files.write(new File(CSPConfiguration.downloadsPath, "csp_agent_bootstrap.py").toPath(),
            Arrays.asList("import os", "registration_request_id = 4711", "registration_request_id = 9"));
        assertEquals("4711", agent.bootstrapRequestId());

        File newest = new File(CSPConfiguration.downloadsPath, "notes.txt");
        Files.write(newest.toPath(), Arrays.asList("nothing"));
        // notes.txt, dated a minute ahead, becomes the newest file and holds no id line, so null
        // comes back even though older bootstraps exist; the newest file is read whatever its
        // name.
        newest.setLastModified(System.currentTimeMillis() + 60000);
        assertNull(agent.bootstrapRequestId());
    }

    @Test
    public void readsTheGUIDFromTheAgentsIniFile() throws IOException {
        AgentInFolder agent = new AgentInFolder();
        try {
            agent.fetchGUID();
            fail("no ini file yet");
        } catch (IOException expected) {
            // the agent has not written its configuration
        }

        Path ini = agentDirectory.resolve("config").resolve("cspagent.ini");
        Files.createDirectories(ini.getParent());
        // The placeholder is returned exactly as written, and isValidGUID rejects it.
        Files.write(ini, Arrays.asList("[system]", "system.id = #NOT_YET_AVAILABLE#"));
        assertEquals("#NOT_YET_AVAILABLE#", agent.fetchGUID());
        assertFalse(agent.isValidGUID(agent.fetchGUID()));

        Files.write(ini, Arrays.asList("[system]", "system.id = 5f2c9e"));
        assertEquals("5f2c9e", agent.fetchGUID());
        assertTrue(agent.isValidGUID(agent.fetchGUID()));
    }

    /**
     * The 10-second timeout fails the test if the second waitForGUID on the same controller does
     * not return.
     */
    @Test(timeout = 10000)
    public void waitForGUIDWaitsAgainOnTheSameController() throws Exception {
        Path ini = agentDirectory.resolve("config").resolve("cspagent.ini");
        Files.createDirectories(ini.getParent());
        Files.write(ini, Arrays.asList("[system]", "system.id = 5f2c9e"));
        AgentInFolder agent = new AgentInFolder();

        agent.waitForGUID();
        agent.waitForGUID();
    }
}
