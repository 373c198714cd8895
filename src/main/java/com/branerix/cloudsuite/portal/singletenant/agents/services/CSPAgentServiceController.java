package com.branerix.cloudsuite.portal.singletenant.agents.services;

import com.branerix.cloudsuite.portal.core.CSPConfiguration;
import com.branerix.cloudsuite.portal.core.helpers.CSPDebugHelper;
import com.branerix.cloudsuite.portal.core.services.CSPCommandLineInterpreter;
import com.branerix.cloudsuite.portal.core.services.CSPCommandLineInterpreterException;
import com.branerix.cloudsuite.portal.core.services.CSPFileWatcher;
import com.branerix.cloudsuite.portal.core.services.CSPFileWatcherListener;
import com.branerix.cloudsuite.portal.core.services.OSServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Stream;

/**
 * This class innately controls an instance of the MANG agent.
 */
public abstract class CSPAgentServiceController implements OSServiceController, CSPFileWatcherListener {

    /** Reentrant lock instance. */
    private static final ReentrantLock REENTRANT_LOCK = new ReentrantLock();

    /** File watcher instance for cspagent.ini file. */
    private CSPFileWatcher configFileWatcher;

    /** Flag determining if the underlying cspagent.ini file has been modified. */
    private volatile boolean configFileDidChange = false;

    /**
     * Command line interpreter instance used to execute commands to control the MANG agent.
     * @return The instance of the underlying command line interpreter to control the MANG agent.
     */
    public abstract CSPCommandLineInterpreter getCommandLineInterpreter();

    /**
     * This method meant to encapsulate the concrete implementation of how the Bootstrap will be renamed.
     * @throws IOException IOException
     */
    public abstract void renameBootstrap() throws IOException, InterruptedException;

    /**
     * MANG agent get name accessor.
     * @return The name string used to access the MANG agent resource.
     */
    public String getName() {
        // The name doubles as the service name, the install directory name and the ini file name.
        return "cspagent";
    }

    /**
     * Common MANG agent service controller constructor. Registers this instance as a listener of the config file watcher.
     */
    public CSPAgentServiceController() {
        // Calls the overridable configFilePath from the constructor, so subclass getDirectoryPath
        // must not rely on subclass fields that are not yet initialised.
        File configFile = configFilePath().toFile();
        configFileWatcher = new CSPFileWatcher(configFile);
        configFileWatcher.addListener(this);
    }

    /**
     * Callback method run when the underlying cspagent.ini file gets modified.
     * @param fileWatcher The file watcher instance.
     * @param file The cspagent.ini file.
     * @param changeType enumeration that identifies what type of file modification took place.
     */
    public void fileDidChange(CSPFileWatcher fileWatcher, File file,CSPFileWatcher.ChangeType changeType) {

        // The flag is set before notifying so a waiter that checks it just before waiting does not
        // block; it is never reset, so once true waitForGUID polls without waiting.
        this.configFileDidChange = true;
        CSPDebugHelper.debugPrint("The following file was modified: " + file.getName());

        synchronized(REENTRANT_LOCK) {

            // The lock is used only as a monitor for wait/notify; its ReentrantLock locking
            // methods are not used.
            REENTRANT_LOCK.notify();
        }
    }

    /**
     * Utility method for determining if the specified GUID is valid.
     * @param guid The specified GUID.
     * @return True if specified GUID is valid. False otherwise.
     */
    protected boolean isValidGUID(String guid) {

        // The ini file holds the placeholder "#NOT_YET_AVAILABLE#" until the agent registers, so
        // that value counts as invalid.
        return (guid != null && guid.length() > 0 && !guid.contains("#NOT_YET_AVAILABLE#"));
    }

    /**
     * Provides any valid OS specific information to determine the configuration directory path.
     * @return The configuration directory path using the appropriate sub-class.
     */
    protected Path configDirectoryPath() {

        final String configDirectoryPath = getDirectoryPath().toString() + File.separator + "config";

        return Paths.get(configDirectoryPath);
    }

    /**
     * Provides any valid OS specific information to determine the configuration file path.
     * @return The configuration file path using the appropriate sub-class.
     */
    protected Path configFilePath() {

        // Example: with directory /opt/cspagent this gives /opt/cspagent/config/cspagent.ini.
        final String configFilePath = configDirectoryPath().toString() + File.separator + getName() + ".ini";

        return Paths.get(configFilePath);
    }

    /**
     * Determines the bootstrap file path as the most recently modified file in the downloads directory.
     * @return The bootstrap file path, or null if no file was found.
     */
    protected Path bootstrapFilePath() throws IOException {

        Path downloadsPath = Paths.get(CSPConfiguration.downloadsPath);

        // Any file counts, not only bootstraps; the newest by modification time wins.
        Optional<Path> downloadedFilePath;
        try (Stream<Path> files = Files.list(downloadsPath)) {
            downloadedFilePath = files
                .filter(f -> !Files.isDirectory(f))
                .max(Comparator.comparingLong(f -> f.toFile().lastModified()));
        }

        return (downloadedFilePath.isPresent()) ? downloadedFilePath.get() : null;
    }

    /**
     * Encapsulates the agent's bootstrap request ID. This method is meant to provide some utility in method calls that
     * require extended attributes to be provided.
     * @return The agent's registration request ID.
     * @throws IOException IOException
     */
    public String bootstrapRequestId() throws IOException {

        Path bootstrapFilePath = bootstrapFilePath();

        if (bootstrapFilePath == null) {
            throw new IOException("Agent bootstrap not found!");
        }

        // Returns null when no line holds the key. Example: "registration_request_id = abc" splits
        // on '=' and yields "abc"; a value containing '=' keeps only its last piece.
        List<String> lines = Files.readAllLines(bootstrapFilePath);
        String requestId = null;

        for (String line : lines) {
            if (line.contains("registration_request_id")) {
                List<String> split = Arrays.asList(line.split("="));
                requestId = split.get(split.size() - 1).trim();
                break;
            }
        }

        return requestId;
    }

    /**
     * Provides the GUID determined from the cspagent.ini file or a null valued object.
     * @return The cspagent.ini file's system ID.
     * @throws IOException IOException
     */
    public String fetchGUID() throws IOException {

        // Throws IOException when the ini file does not exist yet; otherwise returns null when no
        // system.id line is present.
        List<String> lines = Files.readAllLines(configFilePath());

        String guid = null;

        for (String line : lines) {
            if (line.contains("system.id")) {
                List<String> split = Arrays.asList(line.split("="));
                guid = split.get(split.size() - 1).trim();
                break;
            }
        }

        return guid;
    }

    /**
     * Stops and deletes the cspagent service.
     * @throws IOException IOException
     * @throws InterruptedException InterruptedException
     * @throws TimeoutException TimeoutException
     */
    public void uninstall() throws IOException, InterruptedException, TimeoutException {

        if (isInstalled()) {
            CSPDebugHelper.debugPrint("Uninstalling service: " + getName());
            stop();
            delete();
        }
        else {
            CSPDebugHelper.debugPrint("The following service is not installed: "+ getName());
        }

        // The directory is removed even when the service was not installed, so leftovers from a
        // partial install are cleared.
        deleteDirectory();
    }

    /**
     * Will wait for the underlying service to be the specified status.
     * @param status The desired status.
     * @param timeout The desired amount of time to wait for.
     * @throws IOException IOException
     * @throws InterruptedException InterruptedException
     * @throws TimeoutException TimeoutException
     */
    public void waitForStatus(Status status, int timeout, String timeoutMessage) throws IOException, InterruptedException, TimeoutException {

        if (!isInstalled()) {
            String message = "The following service is not installed: " + getName();
            throw new CSPCommandLineInterpreterException(message);
        }

        CSPDebugHelper.debugPrint("Waiting for service status: " + status);

        int refreshRate = 15;
        // Status is polled every 15 seconds, so the actual wait overruns the timeout by up to 14
        // seconds; with 600 that is at most 40 polls.
        int timeSpan = timeout;

        while (!getStatus().equals(status)) {

            timeSpan -= refreshRate;

            Thread.sleep(refreshRate * 1000);

            if (timeSpan <= 0) {
                break;
            }
        }

        // A final check lets a status reached during the last sleep succeed instead of timing out.
        if (timeSpan <= 0 && !getStatus().equals(status)) {
            throw new TimeoutException(timeoutMessage);
        }
    }

    /**
     * Will wait for the GUID to be created and recorded in the cspagent.ini file by fetching changes from the agent instance.
     * FileWatcher acts as an event emitter that notifies this instance through fileDidChange.
     * The worker thread must be closed when no longer needed.
     * @throws IOException IOException
     * @throws InterruptedException InterruptedException
     */
    public void waitForGUID() throws IOException, InterruptedException {

        CSPDebugHelper.debugPrint("Waiting for GUID...");

        // A thread starts only once, so a watcher stopped at the end of a previous wait is replaced
        // by a fresh one for the same file.
        if (configFileWatcher.getIsStopped()) {
            if (configFileWatcher.getState() != Thread.State.NEW) {
                configFileWatcher = new CSPFileWatcher(configFilePath().toFile());
                configFileWatcher.addListener(this);
            }
            configFileWatcher.start();
        }

        String guid = fetchGUID();

        while (!isValidGUID(guid)) {

            synchronized(REENTRANT_LOCK) {
                // The flag is checked under the lock, so a change reported after the check still
                // finds this thread waiting. Blocks until fileDidChange notifies; with no further
                // file change and no valid GUID this waits forever.
                if (!configFileDidChange) {
                    REENTRANT_LOCK.wait();
                }
            }

            guid = fetchGUID();
            CSPDebugHelper.debugPrint("GUID: " + guid);
        }

        synchronized(REENTRANT_LOCK) {
            // The extra notify releases any other thread still waiting on the lock before the
            // watcher stops.
            REENTRANT_LOCK.notify();
        }

        configFileWatcher.stopThread();
    }
}
