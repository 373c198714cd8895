/*
 * Manages an agent that runs as a Windows service by running sc.exe, Python and shell commands
 * through one lazily built command prompt. query() parses "sc query" output into a key/value map,
 * and isInstalled() and getStatus() are derived from that map. install(), stop() and delete()
 * check that state first and return early when there is nothing to do. install() needs
 * renameBootstrap() to run before the bootstrap script is executed.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.services;

import com.branerix.cloudsuite.portal.core.helpers.CSPDebugHelper;
import com.branerix.cloudsuite.portal.core.services.CSPCommandLineInterpreter;
import com.branerix.cloudsuite.portal.core.services.CSPCommandLineInterpreterException;
import com.branerix.cloudsuite.portal.core.services.CSPCommandPrompt;
import com.branerix.cloudsuite.portal.core.services.OSServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class CSPWindowsAgentServiceController extends CSPAgentServiceController {
	
	private enum ExitCode {
		SERVICE_NOT_INSTALLED(1060);

		// Instance

		private int code;

		private ExitCode(int code) {
			this.code = code;
		}

		int getCode() {
			return code;
		}
	}

	/**
	 * Shared by every command in this class, so the ignored exit code set once applies to all of
	 * them; each method reads getOutput() right after its own execute() call.
	 */
	private CSPCommandPrompt commandPrompt;

	@Override
	public CSPCommandLineInterpreter getCommandLineInterpreter() {
		if (commandPrompt == null) {
			// Command line interpreter
			commandPrompt = new CSPCommandPrompt();
			commandPrompt.setIgnoredExitCodes(Arrays.asList(ExitCode.SERVICE_NOT_INSTALLED.getCode()));
		}
		return commandPrompt;
	}

	/**
	 * A service named agent1 maps to C:\agent1, since File.separator is a backslash on Windows;
	 * deleteDirectory() removes this same path.
	 */
	@Override
	public Path getDirectoryPath() {
		return Paths.get("C:" + File.separator + getName());
	}

	/**
	 * Stays UNKNOWN when the service is missing or when STATE holds neither word; contains() finds
	 * the word inside longer text. Each query() call runs sc.exe again, so one call here can run
	 * it up to three times.
	 */
	@Override
	public OSServiceController.Status getStatus() throws IOException, InterruptedException {
			OSServiceController.Status status = OSServiceController.Status.UNKNOWN;
			if (!isInstalled()) {
				return status;
			}
			if (query().get("STATE").contains("RUNNING")) {
				status = OSServiceController.Status.RUNNING;
			} else if (query().get("STATE").contains("STOPPED")) {
				status = OSServiceController.Status.STOPPED;
			}
			return status;
	}

	/**
	 * Counts the service as installed exactly when the parsed query output has a STATE entry.
	 */
	@Override
	public boolean isInstalled() throws IOException, InterruptedException {
			return query().containsKey("STATE");
	}

	/**
	 * Keeps only lines with exactly one colon and only the regex's characters on each side, then
	 * splits and trims them, so "  STATE   : 4  RUNNING" becomes STATE -> "4  RUNNING". A repeated
	 * key keeps its last value, and output with no matching line gives an empty map, which
	 * isInstalled() reads as not installed.
	 */
	@Override
	public HashMap<String, String> query() throws InterruptedException, IOException {
			CSPCommandPrompt commandPrompt = (CSPCommandPrompt) getCommandLineInterpreter();
			String errorMessage = "Failed to query the following service: " + getName();
			commandPrompt.execute("\"c:\\windows\\system32\\sc.exe\"", "query " + getName(), errorMessage); //$NON-NLS-1$
			HashMap<String, String> result = new HashMap<String, String>();
			for (String line : commandPrompt.getOutput()) {
				if (!line.matches("^[aA-zZ0-9 ]+:[aA-zZ0-9 ]+$")) {
					continue;
				}
				String[] pair = line.split(":");
				result.put(pair[0].trim(), pair[1].trim());
			}
			return result;
	}

	/**
	 * Renames the bootstrap before looking up its path, so Python runs the renamed file. It then
	 * waits up to 600 for RUNNING, and waits for a GUID only if the one fetched at that point is
	 * not valid.
	 */
	@Override
	public void install() throws IOException, InterruptedException, TimeoutException {
			if (isInstalled()) {
				CSPDebugHelper.debugPrint("The following service is already installed: " + getName()); //$NON-NLS-1$
				return;
			}
			renameBootstrap();
			Path bootstrapFilePath = bootstrapFilePath();
			if (bootstrapFilePath == null) {
				throw new IOException("Agent bootstrap not found!");
			}
			CSPDebugHelper.debugPrint("Installing service: " + getName());
			CSPCommandPrompt commandPrompt = (CSPCommandPrompt) getCommandLineInterpreter();
			String errorMessage = "Failed to install the following service: " + getName();
			commandPrompt.execute("\"c:\\python27\\python.exe\"", "\"" + bootstrapFilePath.toString() + "\"", errorMessage); //$NON-NLS-1$
			waitForStatus(OSServiceController.Status.RUNNING, 600, "The following service is not running: " + getName());
			if (!isValidGUID(fetchGUID())) {
				waitForGUID();
			}
	}

	/**
	 * Any status other than RUNNING, including UNKNOWN for a missing service, returns without
	 * calling sc.exe.
	 */
	@Override
	public void stop() throws IOException, InterruptedException, TimeoutException {
			CSPDebugHelper.debugPrint("Stopping service: " + getName());
			if (getStatus() != OSServiceController.Status.RUNNING) {
				CSPDebugHelper.debugPrint("The following service is not running: " + getName());
				return;
			}
			CSPCommandPrompt commandPrompt = (CSPCommandPrompt) getCommandLineInterpreter();
			String errorMessage = "Failed to stop the following service: " + getName();
			commandPrompt.execute("\"c:\\windows\\system32\\sc.exe\"", "stop " + getName(), errorMessage); //$NON-NLS-1$
			String timeoutMessage = "Timeout: 600 seconds. The following service did not stop: " + getName();
			waitForStatus(OSServiceController.Status.STOPPED, 600, timeoutMessage);
	}

	/**
	 * Success is read from the output text: the loop stops at the first line containing
	 * "DeleteService SUCCESS", and empty output or no such line throws with the command's own
	 * error message.
	 */
	@Override
	public void delete() throws InterruptedException, IOException {
			if (!isInstalled()) {
				CSPDebugHelper.debugPrint("The following service is not installed:" + getName()); //$NON-NLS-1$
				return;
			}
			CSPDebugHelper.debugPrint("Deleting service: " + getName()); //$NON-NLS-1$
			CSPCommandPrompt commandPrompt = (CSPCommandPrompt) getCommandLineInterpreter();
			String errorMessage = "Failed to delete the following service: " + getName();
			commandPrompt.execute("\"c:\\windows\\system32\\sc.exe\"", "delete " + getName(), errorMessage); //$NON-NLS-1$
			boolean didSucceed = false;
			for (String line : commandPrompt.getOutput()) {
				didSucceed = line.contains("DeleteService SUCCESS");
				if (didSucceed) {
					break;
				}
			}
			if (!didSucceed) {
				throw new CSPCommandLineInterpreterException(errorMessage);
			}
	}

	/**
	 * With rmdir, /s removes the whole tree and /q skips the confirmation prompt; nothing here
	 * checks first that the directory exists.
	 */
	@Override
	public void deleteDirectory() throws InterruptedException, IOException {
			Path directoryPath = getDirectoryPath();
			CSPDebugHelper.debugPrint("Deleting directory: " + directoryPath.toString()); //$NON-NLS-1$
			CSPCommandPrompt commandPrompt = (CSPCommandPrompt) getCommandLineInterpreter();
			String errorMessage = "Failed to delete the following directory: " + directoryPath.toString();
			commandPrompt.execute("rmdir", directoryPath.toString() + " /s /q", errorMessage); //$NON-NLS-1$
	}

	/**
	 * A path that already contains the prefix is left alone, so repeat calls do nothing. A request
	 * id of 42 gives csp_agent_bootstrap_42.py. The rename command gets the quoted old path and a
	 * bare new name, so the file stays in its directory.
	 */
	@Override
	public void renameBootstrap() throws InterruptedException, IOException {
		String prefix = "csp_agent_bootstrap_";
		Path filePath = bootstrapFilePath();
		if (filePath == null) {
			throw new IOException("Agent bootstrap not found!");
		}
		if (filePath.toString().contains(prefix)) {
			return;
		}
		String requestId = bootstrapRequestId();
		if (requestId == null) {
			throw new IOException("Could not determine agent bootstrap request id!");
		}
		String fileName = prefix + requestId + ".py";
		CSPDebugHelper.debugPrint("Renaming Agent Bootstrap to: " + fileName);
		CSPCommandPrompt commandPrompt = (CSPCommandPrompt) getCommandLineInterpreter();
		String errorMessage = "Failed to rename the following file: " + filePath.toString();
		commandPrompt.execute("rename", '"' + filePath.toString() + '"' + " " + fileName, errorMessage);
	}
	
}
