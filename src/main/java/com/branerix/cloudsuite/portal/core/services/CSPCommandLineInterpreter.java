/*
 * Contract for running a command line: execute runs a command, then hasOutput and getOutput expose
 * the captured lines.
 */
package com.branerix.cloudsuite.portal.core.services;

import java.io.IOException;
import java.util.List;

public interface CSPCommandLineInterpreter {
    String executableName();
    String workingDirectory();
    boolean hasOutput();
    List<String> getOutput();
    void execute(String command, String args, String errorMessage) throws InterruptedException, IOException;
}
