/*
 * Runs a Windows command through a batch file copied from the classpath into System32 and captures
 * its combined output. execute first clears the old output and writes the command into the batch
 * template. It then starts the batch in that directory, reads stdout and stderr as lines and waits
 * for the exit code. A nonzero code not listed in setIgnoredExitCodes raises
 * CSPCommandLineInterpreterException with the output. Otherwise the output stays readable through
 * getOutput until the next execute.
 */
package com.branerix.cloudsuite.portal.core.services;

import com.branerix.cloudsuite.portal.core.helpers.CSPDebugHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CSPCommandPrompt implements CSPCommandLineInterpreter {
    private List<String> output;
    /**
     * Exit codes accepted as success besides zero; when this is null, only zero passes.
     */
    private List<Integer> ignoredExitCodes;

    public void setIgnoredExitCodes(List<Integer> ignoredExitCodes) {
        this.ignoredExitCodes = ignoredExitCodes;
    }

    private boolean shouldIgnoreExitCode(int exitCode) {
        return ignoredExitCodes != null && ignoredExitCodes.contains(exitCode);
    }

    private Path unpackElevatedBat(String fileName) throws IOException {
        String path = workingDirectory() + File.separator + fileName;

        // The resource is copied in 0xFFFF-byte chunks over any existing file of that name, so
        // each run starts from the unedited template.
        try (InputStream is = getClass().getResourceAsStream("/" + fileName);
             OutputStream os = new FileOutputStream(path)) {
            byte[] buffer = new byte[0xFFFF];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }

        return Paths.get(path);
    }

    private Path writeCommandToElevatedBat(String fileName, String command) throws IOException {
        Path path = unpackElevatedBat(fileName);
        List<String> lines = Files.readAllLines(path);
        StringBuilder contents = new StringBuilder();
        for (String line : lines) {
            // Every occurrence of the marker on a line is replaced. If no line has the marker, the
            // command is not inserted at all.
            if (line.contains("#COMMAND_INSERTION_POINT#")) {
                contents.append(line.replace("#COMMAND_INSERTION_POINT#", command));
            } else {
                contents.append(line);
            }

            contents.append(System.lineSeparator());
        }

        // getBytes encodes with the platform default charset.
        Files.write(path, contents.toString().getBytes());
        return path;
    }

    private void debugPrint(List<String> collection) {
        for (String item : collection) {
            CSPDebugHelper.debugPrint(item);
        }
    }

    private List<String> processStream(InputStream stream) throws IOException {
        List<String> result = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                result.add(line);
            }
        }

        return result;
    }

    /**
     * Clears the list in place. getOutput hands out this same list, so a list a caller got from an
     * earlier run is emptied too.
     */
    private void resetIfNeeded() {
        if (output != null && output.size() > 0) {
            output.clear();
        }
    }

    public String executableName() {
        return "elevate.bat";
    }

    public String workingDirectory() {
        // Built from the WINDIR environment variable, so this path is only meaningful on Windows.
        return System.getenv("WINDIR") + File.separator + "System32";
    }

    public List<String> getOutput() {
        return output;
    }

    public boolean hasOutput() {
        return output != null && output.
                size() > 0;
    }

    public void execute(String command, String args, String errorMessage) throws InterruptedException, IOException {
        resetIfNeeded();

        // Command and args are joined with a single space, so an empty args string leaves a
        // trailing space.
        Path path = writeCommandToElevatedBat(executableName(), command + " " + args);
        ArrayList<String> commands = new ArrayList<>();
        commands.add(path.toString());
        ProcessBuilder processBuilder = new ProcessBuilder(commands);
        processBuilder.
                redirectErrorStream(true);
        processBuilder.
                directory(new File( workingDirectory()));

        Process process = processBuilder.start();
        // All output is read before waitFor, so a process that writes more than the pipe buffer
        // holds is not left blocked waiting for a reader.
        try (InputStream outputStream = process.getInputStream()) {
            output = processStream(outputStream);
        }

        int exitCode = process.
                waitFor();

        // Example: exit code 1 with ignored codes [1] passes. Exit code 2 throws with the message
        // "errorMessage. Exit code: 2. Error: [lines]".
        if (!shouldIgnoreExitCode(exitCode) && exitCode != 0) {
            CSPDebugHelper.debugPrint("Error:");
            debugPrint(output);
            throw new CSPCommandLineInterpreterException(errorMessage + ". Exit code: " + exitCode + ". Error: " + output);
        }

        if (hasOutput()) {
            CSPDebugHelper.debugPrint("Output:");
            debugPrint(output);
        }
    }
}
