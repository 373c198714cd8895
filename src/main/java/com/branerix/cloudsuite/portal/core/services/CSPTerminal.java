package com.branerix.cloudsuite.portal.core.services;

import com.branerix.cloudsuite.portal.core.helpers.CSPDebugHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Runs commands through the Linux shell, the counterpart of CSPCommandPrompt.
 */
public class CSPTerminal implements CSPCommandLineInterpreter {
    /**
     * Holds the lines of the last execute call and is replaced on every run.
     */
    private List<String> output;
    private List<Integer> ignoredExitCodes;

    public void setIgnoredExitCodes(List<Integer> ignoredExitCodes) {
        this.ignoredExitCodes = ignoredExitCodes;
    }

    private boolean shouldIgnoreExitCode(int exitCode) {
        // With no list set, every nonzero exit code fails.
        return ignoredExitCodes != null && ignoredExitCodes.contains(exitCode);
    }

    public String executableName() {
        return "/bin/sh";
    }

    public String workingDirectory() {
        return System.getProperty("user.dir");
    }

    public List<String> getOutput() {
        return output;
    }

    public boolean hasOutput() {
        return output != null && output.size() > 0;
    }

    /**
     * Runs the command and its arguments, joined with one space, as one shell command line, so
     * quoted paths in the arguments keep their spaces.
     */
    public void execute(String command, String args, String errorMessage) throws InterruptedException, IOException {
        // With an empty args string the command line ends in a space, which the shell ignores.
        ProcessBuilder processBuilder = new ProcessBuilder(executableName(), "-c", command + " " + args);
        // Merges stderr into stdout so one read drains everything.
        processBuilder.redirectErrorStream(true);
        processBuilder.directory(new File(workingDirectory()));

        Process process = processBuilder.start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            // The output is read to its end before waitFor, so a full pipe cannot hold the process
            // up.
            output = reader.lines().collect(Collectors.toList());
        }

        int exitCode = process.waitFor();

        // Exit code 0 always passes. Codes in the ignored list pass too, and their output is still
        // kept.
        if (!shouldIgnoreExitCode(exitCode) && exitCode != 0) {
            CSPDebugHelper.debugPrint("Error: " + output);
            throw new CSPCommandLineInterpreterException(errorMessage + ". Exit code: " + exitCode + ". Error: " + output);
        }

        if (hasOutput()) {
            CSPDebugHelper.debugPrint("Output: " + output);
        }
    }
}
