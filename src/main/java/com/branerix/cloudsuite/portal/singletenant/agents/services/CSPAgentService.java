/*
 * Installs and removes a Windows service named by a fixed constant, driving `sc` and `rmdir`
 * through a command-line interpreter and treating any error output as failure. Install gives the
 * newest download a name built from its registration request id, runs it with Python, and starts
 * watching the config file. It then polls `sc query` until STATE reads RUNNING and blocks until a
 * watched change yields a usable system.id. The watcher's callback and waitForGUID share a change
 * flag guarded by the monitor of reentrantLock. Uninstall stops and deletes the service only when
 * it is installed, then always removes the agent directory.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.services;

import com.branerix.cloudsuite.portal.core.CSPConfiguration;
import com.branerix.cloudsuite.portal.core.helpers.CSPDebugHelper;
import com.branerix.cloudsuite.portal.core.services.CSPCommandLineInterpreter;
import com.branerix.cloudsuite.portal.core.services.CSPFileWatcher;
import com.branerix.cloudsuite.portal.core.services.CSPFileWatcherListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Stream;

public class CSPAgentService implements CSPFileWatcherListener {

    /**
     * Thrown for non-empty error output from a command, for `sc delete` output without its success
     * marker, and for a failed rename. Being a non-static inner class, an instance needs an
     * enclosing CSPAgentService.
     */
    public class CommandException extends Exception {

        public CommandException(String message) {
            super(message);
        }

    }

    /**
     * waitForStatus lowercases both this constant's name and the queried STATE value, so Running
     * matches "RUNNING".
     */
    private enum Status {
        Stopped,
        Running
    }

    private static String name = "cspagent";
    private static String stateKey = "STATE";
    /**
     * Static, so every instance shares one watcher; each constructor replaces it, and install and
     * waitForGUID act on whichever was created last.
     */
    private static CSPFileWatcher configFileWatcher;
    private static String directoryPath = "C:\\" + CSPAgentService.name;
    private static String configDirectoryPath = CSPAgentService.directoryPath + File.separator + "config";
    private static String configFilePath = CSPAgentService.configDirectoryPath + File.separator + CSPAgentService.name + ".ini";
    private final ReentrantLock reentrantLock = new ReentrantLock();
    /**
     * Set by the watcher callback and cleared by waitForGUID, always inside synchronized
     * (reentrantLock).
     */
    private boolean configFileDidChange = false;
    private CSPCommandLineInterpreter interpreter;

    public CSPAgentService() {
        interpreter = new CSPCommandLineInterpreter();

        File configFile = new File(CSPAgentService.configFilePath);
        // The watcher is only created here; install starts it after launching the bootstrap.
        configFileWatcher = new CSPFileWatcher(configFile);
        configFileWatcher.addListener(this);
    }

    @Override
    public void fileDidChange(CSPFileWatcher fileWatcher, File file, CSPFileWatcher.ChangeType changeType) {
        // Any change, of any type, wakes one thread waiting in waitForGUID; setting the flag first
        // keeps a change made before that thread waits from being lost.
        synchronized (reentrantLock) {
            configFileDidChange = true;
            reentrantLock.notify();
        }
    }

    private static Path directoryPath() {
        return Paths.get(CSPAgentService.directoryPath);
    }

    private static Path configFilePath() {
        return Paths.get(CSPAgentService.configFilePath);
    }

    /**
     * Picks the non-directory entry of the downloads folder with the latest modification time, or
     * null when there is none; Files.list fails if the folder is missing.
     */
    private static Path bootstrapFilePath() throws IOException {
        Path downloadsPath = Paths.get(CSPConfiguration.downloadsPath);

        Optional<Path> downloadedFilePath;
        try (Stream<Path> files = Files.list(downloadsPath)) {
            downloadedFilePath = files
                .filter(f -> !Files.isDirectory(f))
                .max(Comparator.comparingLong(f -> f.toFile().lastModified()));
        }

        return downloadedFilePath.isPresent() ? downloadedFilePath.get() : null;
    }

    public static String bootstrapRequestId() throws IOException {
        Path bootstrapFilePath = CSPAgentService.bootstrapFilePath();

        if (bootstrapFilePath == null) {
            throw new IOException("Agent bootstrap not found!");
        }

        List<String> lines = Files.readAllLines(bootstrapFilePath);

        String requestId = null;

        for (String line : lines) {
            // The first line containing the key anywhere wins, and the value is the text after the
            // last '=', so "registration_request_id = ab12" gives "ab12". With a trailing '=',
            // split drops the empty part and the key text itself is returned. Null means no line
            // matched.
            if (line.contains("registration_request_id")) {
                List<String> split = Arrays.asList(line.split("="));
                requestId = split.get(split.size() - 1).trim();
                break;
            }
        }

        return requestId;
    }

    public static String fetchGUID() throws IOException {
        CSPDebugHelper.debugPrint("Fetching GUID...");

        List<String> lines = Files.readAllLines(CSPAgentService.configFilePath());

        String guid = null;

        for (String line : lines) {
            // Parsed like the request id; reading fails with IOException while the config file
            // does not exist.
            if (line.contains("system.id")) {
                List<String> split = Arrays.asList(line.split("="));
                guid = split.get(split.size() - 1).trim();
                break;
            }
        }

        return guid;
    }

    public boolean isInstalled() throws CommandException {
        // Each call runs a fresh `sc query`; installed means the parsed output has a STATE entry.
        return query().containsKey(CSPAgentService.stateKey);
    }

    private boolean isRunning() throws CommandException {
        // Runs `sc query` twice, once inside isInstalled and once for the state.
        return isInstalled() && query().get(CSPAgentService.stateKey).equals("RUNNING");
    }

    public void install() throws IOException, InterruptedException, CommandException {
        if (isInstalled()) {
            CSPDebugHelper.debugPrint("The following service is already installed: " + CSPAgentService.name);
            return;
        }

        // Renaming changes the file's path, so the bootstrap is looked up again afterwards.
        renameBootstrap();

        Path bootstrapFilePath = bootstrapFilePath();
        if (bootstrapFilePath == null) {
            throw new IOException("Agent bootstrap not found!");
        }

        CSPDebugHelper.debugPrint("Installing service: " + CSPAgentService.name);
        interpreter.execute("C:\\Python27\\python.exe \"" + bootstrapFilePath.toString() + "\"");

        // Changes reported from here on set the flag even before waitForGUID starts waiting.
        configFileWatcher.start();

        CSPDebugHelper.debugPrint("Waiting for service status: Running");
        waitForStatus(Status.Running);
        waitForGUID();
    }

    public void uninstall() throws InterruptedException, CommandException {
        if (isInstalled()) {
            CSPDebugHelper.debugPrint("Uninstalling service: " + CSPAgentService.name);
            stop();
            delete();
        } else {
            CSPDebugHelper.debugPrint("The following service is not installed: " + CSPAgentService.name);
        }

        // Runs whether or not the service was installed.
        deleteDirectory();
    }

    private HashMap<String, String> query() throws CommandException {
        interpreter.execute("sc query " + CSPAgentService.name);

        if (interpreter.getError().length > 0) {
            String message = "Failed to query the following service: " + CSPAgentService.name;
            CSPDebugHelper.debugPrint(message);
            throw new CommandException(message);
        }

        HashMap<String, String> result = new HashMap<>();

        for (String line : interpreter.getOutput()) {
            // Keeps only space-free KEY:VALUE lines, e.g. "STATE:RUNNING" becomes STATE ->
            // RUNNING. The class admits letters, digits and the ASCII characters between 'Z' and
            // 'a', such as '_'; a repeated key keeps its last value.
            if (line.matches("^[aA-zZ0-9]+:[aA-zZ0-9]+$")) {
                String[] pair = line.split(":");
                result.put(pair[0], pair[1]);
            }
        }

        return result;
    }

    private void stop() throws InterruptedException, CommandException {
        // Returns without error when the service is not running.
        if (!isRunning()) {
            CSPDebugHelper.debugPrint("The following service is not running: " + CSPAgentService.name);
            return;
        }

        CSPDebugHelper.debugPrint("Stopping service: " + CSPAgentService.name);
        interpreter.execute("sc stop " + CSPAgentService.name);

        if (interpreter.getError().length > 0) {
            String message = "Failed to stop the following service: " + CSPAgentService.name;
            CSPDebugHelper.debugPrint(message);
            throw new CommandException(message);
        }

        CSPDebugHelper.debugPrint("Waiting for service status: Stopped");
        waitForStatus(Status.Stopped);
    }

    private void delete() throws CommandException {
        if (!isInstalled()) {
            CSPDebugHelper.debugPrint("The following service is not installed:" + CSPAgentService.name);
            return;
        }

        CSPDebugHelper.debugPrint("Deleting service: " + CSPAgentService.name);
        interpreter.execute("sc delete " + CSPAgentService.name);

        boolean didSucceed = false;

        for (String line : interpreter.getOutput()) {
            // Breaks on the first line with the marker, so the flag ends true only if some line
            // had it; empty output leaves it false and throws below.
            didSucceed = line.contains("DeleteService SUCCESS");
            if (didSucceed) {
                break;
            }
        }

        if (interpreter.getError().length > 0 || !didSucceed) {
            String message = "Failed to delete the following service: " + CSPAgentService.name;
            CSPDebugHelper.debugPrint(message);
            throw new CommandException(message);
        }
    }

    private void waitForStatus(Status status) throws InterruptedException, CommandException {
        String desiredStatus = status.toString().toLowerCase();
        String actualStatus;

        // Polls every 15 ms with no timeout; a missing STATE reads as "" and keeps the loop going,
        // while a failed query throws out of it.
        do {
            actualStatus = query().getOrDefault(CSPAgentService.stateKey, "").toLowerCase();
            Thread.sleep(15);
        } while (!actualStatus.equals(desiredStatus));
    }

    private void deleteDirectory() throws CommandException {
        Path directoryPath = directoryPath();

        CSPDebugHelper.debugPrint("Deleting directory: " + directoryPath.toString());
        // /s removes the tree recursively and /q skips the prompt.
        interpreter.execute("rmdir " + directoryPath.toString() + " /s /q");

        if (interpreter.getError().length > 0) {
            String message = "Failed to delete the following directory: " + directoryPath.toString();
            CSPDebugHelper.debugPrint(message);
            throw new CommandException(message);
        }
    }

    private void renameBootstrap() throws IOException, CommandException {
        String prefix = "csp_agent_bootstrap_";
        Path filePath = bootstrapFilePath();
        if (filePath == null) {
            throw new IOException("Agent bootstrap not found!");
        }

        // A file whose path already contains the prefix counts as renamed, so repeat installs
        // reuse it.
        if (filePath.toString().contains(prefix)) {
            return;
        }

        String requestId = bootstrapRequestId();

        if (requestId == null) {
            throw new IOException("Could not determine agent bootstrap request id!");
        }

        String fileName = prefix + requestId + ".py";

        CSPDebugHelper.debugPrint("Renaming Agent Bootstrap to: " + fileName);
        try {
            Path targetPath = filePath.resolveSibling(fileName);
            // An id holding a path separator resolves to a different file name: "a/b" makes the
            // target's name "b.py", not "csp_agent_bootstrap_a/b.py", so the rename is refused.
            if (!fileName.equals(String.valueOf(targetPath.getFileName()))) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // Without a replace option the move fails when the target exists, and this surfaces as
            // CommandException.
            Files.move(filePath, targetPath);
        } catch (IOException | InvalidPathException e) {
            String message = "Failed to rename the following file: " + filePath.toString();
            CSPDebugHelper.debugPrint(message);
            throw new CommandException(message);
        }
    }

    private void waitForGUID() throws InterruptedException, IOException {
        String guid;

        CSPDebugHelper.debugPrint("Waiting for GUID...");

        // Re-read the config file each time the watcher reports a change until a real GUID appears;
        // a change reported before the wait starts is not waited for again
        do {
            synchronized (reentrantLock) {
                if (!configFileDidChange) {
                    // Waits only when no change is pending; any return from wait leads to a
                    // re-read of the file.
                    reentrantLock.wait();
                }
                // Clearing the flag makes the next pass wait for a newer change.
                configFileDidChange = false;
            }
            guid = fetchGUID();
            CSPDebugHelper.debugPrint("GUID: " + guid);
        } while (!(guid != null && guid.length() > 0 && !guid.contains("#NOT_YET_AVAILABLE#")));

        synchronized (reentrantLock) {
            // Wakes one other thread waiting on the same monitor, if there is one.
            reentrantLock.notify();
        }

        // Stops the shared static watcher, whichever instance started it.
        configFileWatcher.stopThread();
    }

}
