package com.branerix.cloudsuite.portal.singletenant.agents.services;

import com.branerix.cloudsuite.portal.core.helpers.CSPDebugHelper;
import com.branerix.cloudsuite.portal.core.services.CSPCommandLineInterpreter;
import com.branerix.cloudsuite.portal.core.services.CSPTerminal;
import com.branerix.cloudsuite.portal.core.services.OSServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

/**
 * This class is responsible for accessing and executing MANG Agent commands for the Linux Operating System.
 */
public class CSPLinuxAgentServiceController extends CSPAgentServiceController {

    /** Terminal instance for executing commands. */
    private CSPTerminal terminal;

    /**
     * Linux service specific enumeration type used to define important exit codes.
     */
    private enum ExitCode {

        /**
         * Exit code 3 from "service status" means the service is not running; 1 (no systemd) and
         * 4 (systemd) mean it is unknown. They are ignored so isInstalled can return false.
         */
        SERVICE_NOT_INSTALLED(3);

        int code;

        ExitCode(int code) {
            this.code = code;
        }

        int getCode() {
            return this.code;
        }
    }

    /**
     * Utility method for determining the location of the bin_ubuntu directory provided by the tests executed in this application.
     * @return The Agent Ubuntu bin directory path.
     */
    private Path getUbuntuAgentBinDirectoryPath() {

        // The scripts are expected in Desktop/bin_ubuntu under the user's home directory.
        return Paths.get(System.getProperty("user.home"),"Desktop/bin_ubuntu");
    }

    /**
     * Copies the scripts inside of bin_ubuntu folder into its
     * appropiate location /opt/cspagent/bin.
     * @throws IOException IOException
     * @throws InterruptedException InterruptedException
     */
    private void copyUbuntuBin() throws IOException, InterruptedException {

        String destinationPath = getDirectoryPath().toString() + "/bin";
        String sourcePath = getUbuntuAgentBinDirectoryPath().toString();

        CSPDebugHelper.debugPrint("Copying " + sourcePath + " to " + destinationPath + "...");

        CSPTerminal terminal = (CSPTerminal)getCommandLineInterpreter();
        String errorMessage = "Failed to copy " + sourcePath + " to " + destinationPath + ".";
        // cp -r copies the folder itself into bin, which is why manualInstall looks under
        // bin/bin_ubuntu.
        terminal.execute("sudo", "cp -rf " + sourcePath + " " + destinationPath, errorMessage);
    }

    /**
     * Finishes MANG automatic installation by manually running .sh scripts.
     */
    private void manualInstall() throws IOException, InterruptedException {

        // Skipped when the bootstrap already registered the service.
        if (isInstalled()) {
            CSPDebugHelper.debugPrint("The following service is already installed: " + getName());
            return;
        }

        CSPDebugHelper.debugPrint("Manually installing service: " + getName());

        String binPath = getDirectoryPath().toString() + "/bin/bin_ubuntu";

        CSPDebugHelper.debugPrint("Using scripts from " + binPath);

        CSPTerminal terminal = (CSPTerminal)getCommandLineInterpreter();

        // Install service
        String errorMessage = "Failed to install service: " + getName();
        // Order matters: the service is installed before it starts, and the watchdog is installed
        // before it runs.
        terminal.execute("sudo", binPath + "/install_service.sh", errorMessage);

        //Run service
        CSPDebugHelper.debugPrint("Starting service: " + getName());
        errorMessage = "Failed to start service: " + getName();
        terminal.execute("sudo", binPath + "/start_service.sh", errorMessage);

        //Setup watchdog
        CSPDebugHelper.debugPrint("Installing service: " + getName() + " watchdog");
        errorMessage = "Failed to install service: " + getName() + " watchdog";
        terminal.execute("sudo", binPath + "/install_watchdog.sh", errorMessage);

        //Run watchdog
        CSPDebugHelper.debugPrint("Starting service: " + getName() + " watchdog");
        errorMessage = "Failed to start service: " + getName() +" watchdog";
        terminal.execute("sudo", binPath + "/watchdog.sh", errorMessage);
    }

    @Override
    public CSPCommandLineInterpreter getCommandLineInterpreter() {

        // Created lazily once and reused, so the ignored exit code is configured only once.
        if (terminal == null) {
            terminal = new CSPTerminal();
            terminal.setIgnoredExitCodes(Arrays.asList(ExitCode.SERVICE_NOT_INSTALLED.getCode(), 1, 4));
        }

        return terminal;
    }

    @Override
    public Path getDirectoryPath() {

        return Paths.get("/opt/" + getName());
    }

    /**
     * Gets the MANG Agent Status.
     *
     * @return Status
     * @throws IOException Exceptions thrown due to problems with shell.
     * @throws InterruptedException Exceptions due to command taking too long.
     */
    public Status getStatus() throws IOException, InterruptedException {

        Status status = Status.UNKNOWN;

        if (!isInstalled()){
            return status;
        }

        // Anything other than running or inactive, such as failed, stays UNKNOWN. query() runs
        // again in the else branch.
        if (query().get("active").contains("running"))
            status = Status.RUNNING;
        else if (query().get("active").contains("inactive"))
            status = Status.STOPPED;

        return status;
    }

    /**
     * Determines if the service exists.
     *
     * @return Boolean 'true' if the MANG Agent service exists in the Service Manager, otherwise false.
     * @throws IOException Exceptions thrown due to problems with shell.
     * @throws InterruptedException Exceptions due to command taking too long.
     */
    public boolean isInstalled() throws IOException, InterruptedException {

        HashMap<String,String> query = query();
        // Unknown when "service status" printed nothing, has no Loaded line, or reports not-found.
        return !(query.size() == 0 || !query.containsKey("loaded") || query.get("loaded").contains("not-found"));
    }

    @Override
    public HashMap<String, String> query() throws IOException, InterruptedException {

        CSPTerminal terminal = (CSPTerminal)getCommandLineInterpreter();
        String errorMessage = "Failed to query the following service: " + getName();
        terminal.execute("/usr/sbin/service", getName() + " status", errorMessage);
        HashMap<String, String> result = new HashMap<>();

        if (terminal.hasOutput()) {

            for (String line : terminal.getOutput()) {

                // Keeps "key: value" lines only. split(":") keeps just the text before the second
                // colon, so values holding colons are cut off; "Active: active (running) since
                // 10:00" stores "active (running) since 10".
                if (line.matches("^[aA-zZ0-9 ]+:.+$")) {
                    String[] pair = line.split(":");
                    result.put(pair[0].trim().toLowerCase(), pair[1].trim().toLowerCase());
                }
            }
        }

        return result;
    }

    /**
     * Installs MANG Agent if not installed.
     *
     * @throws IOException Exceptions thrown due to problems with shell.
     * @throws InterruptedException Exceptions due to command taking too long.
     * @throws TimeoutException TimeoutException
     */
    public void install() throws IOException, InterruptedException, TimeoutException {

        if (isInstalled()) {
            CSPDebugHelper.debugPrint("The following service is already installed: " + getName());
            return;
        }

        // Renaming runs first so the newest download gets the csp_agent_bootstrap_ prefix and is
        // then picked up below.
        renameBootstrap();

        Path bootstrapFilePath = bootstrapFilePath();

        if (bootstrapFilePath == null) {
            throw new IOException("Agent bootstrap not found!");
        }

        CSPDebugHelper.debugPrint("Installing service: " + getName());

        CSPTerminal terminal = (CSPTerminal)getCommandLineInterpreter();

        String errorMessage = "Failed to install the following service: " + getName();
        terminal.execute("sudo", "python \"" + bootstrapFilePath.toString() + "\"",  errorMessage);

        // The bin scripts are copied after the bootstrap has created /opt/cspagent.
        copyUbuntuBin();
        manualInstall();

        String timeoutMessage = "The following service is not running: " + getName();
        // Example: 600 seconds allows up to 40 polls 15 seconds apart.
        waitForStatus(Status.RUNNING,600, timeoutMessage);

        // The GUID may be written after the service starts, so the method waits for the ini file
        // to change.
        if (!isValidGUID(fetchGUID())) {
             waitForGUID();
        }
    }

    /**
     * Stops MANG Agent if running.
     *
     * @throws IOException Exceptions thrown due to problems with shell.
     * @throws InterruptedException Exceptions due to command taking too long.
     * @throws TimeoutException TimeoutException
     */
    public void stop() throws IOException, InterruptedException, TimeoutException {

        CSPDebugHelper.debugPrint("Stopping service: " + getName());

        // A service that is stopped or in an unknown state is left alone.
        if (getStatus() != Status.RUNNING) {
            CSPDebugHelper.debugPrint("The following service is not running: " + getName());
            return;
        }

        CSPTerminal terminal = (CSPTerminal)getCommandLineInterpreter();

        String errorMessage = "Failed to stop the following service: " + getName();
        terminal.execute("sudo", "/usr/sbin/service " + getName() + " stop",  errorMessage);

        String timeoutMessage = "Timeout: 600 seconds. The following service did not stop: " + getName();
        waitForStatus(Status.STOPPED, 600, timeoutMessage);
    }

    /**
     * Deletes MANG Agent if installed.
     *
     * @throws IOException Exceptions thrown due to problems with shell.
     * @throws InterruptedException Exceptions due to command taking too long.
     */
    public void delete() throws IOException, InterruptedException {

        if (!isInstalled()) {
            CSPDebugHelper.debugPrint("The following service is not installed:" + getName());
            return;
        }

        CSPDebugHelper.debugPrint("Deleting service: " + getName());

        CSPTerminal terminal = (CSPTerminal)getCommandLineInterpreter();

        String errorMessage = "Failed to disable the following service: " + getName();
        terminal.execute("sudo", "systemctl disable " + getName(),  errorMessage);

        errorMessage = "Failed to reset systemd failed attempts.";
        // Removes the init script so the service is no longer known after the daemon reload.
        terminal.execute("sudo", "rm /etc/init.d/" + getName(),  errorMessage);

        errorMessage = "Failed to reload the systemd daemon";
        terminal.execute("sudo", "systemctl daemon-reload",  errorMessage);

        errorMessage = "Failed to reset systemd failed attempts.";
        terminal.execute("sudo", "systemctl reset-failed",  errorMessage);
    }

    /**
     * Deletes MANG Agent Directory if directory exists.
     *
     * @throws IOException Exceptions thrown due to problems with shell.
     * @throws InterruptedException Exceptions due to command taking too long.
     */
    public void deleteDirectory() throws IOException, InterruptedException {

        Path directoryPath = getDirectoryPath();

        CSPDebugHelper.debugPrint("Deleting directory: " + directoryPath.toString());

        CSPTerminal terminal = (CSPTerminal)getCommandLineInterpreter();

        String errorMessage = "Failed to delete the following directory: " + directoryPath.toString();
        // The path is quoted so spaces survive the shell; this removes the config and ini file
        // too.
        terminal.execute("sudo", "rm -rf \"" + directoryPath.toString() + "\"", errorMessage);
    }

    /**
     * Renames bootstrap that was downloaded for easier use.
     */
    public void renameBootstrap() throws IOException, InterruptedException {

        final String prefix = "csp_agent_bootstrap_";

        Path sourceFilePath = bootstrapFilePath();

        if (sourceFilePath == null) {
            throw new IOException("Agent bootstrap not found!");
        }

        // Already-renamed files are left as they are, so calling this twice is harmless.
        if (sourceFilePath.toString().contains(prefix)) {
            return;
        }

        String requestId = bootstrapRequestId();
        if (requestId == null) {
            throw new IOException("Could not determine agent bootstrap request id!");
        }

        // Example: request ID abc gives csp_agent_bootstrap_abc.py in the same directory.
        String fileName = prefix + requestId + ".py";
        String targetFilePath = sourceFilePath.getParent().toString() + File.separator + fileName;

        CSPDebugHelper.debugPrint("Renaming Agent Bootstrap to: " + targetFilePath);

        CSPTerminal terminal = (CSPTerminal)getCommandLineInterpreter();

        String errorMessage = "Failed to rename the following file: " + sourceFilePath.toString();
        // mv runs without sudo, so the downloads directory must be writable by the current user.
        terminal.execute("mv", "\"" + sourceFilePath.toString() + "\" \"" + targetFilePath + "\"", errorMessage);
    }
}
