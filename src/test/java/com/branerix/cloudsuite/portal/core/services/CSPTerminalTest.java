/*
 * Checks CSPTerminal.execute, which takes a command, its arguments and a failure message. Standard
 * error is merged into the kept output lines, and each call replaces the previous output. A
 * non-zero exit code throws CSPCommandLineInterpreterException with the message and the code,
 * unless that code is in the ignored list.
 */
package com.branerix.cloudsuite.portal.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class CSPTerminalTest {

    @Test
    public void keepsTheMergedOutputOfTheLastCommand() throws Exception {
        CSPTerminal terminal = new CSPTerminal();
        // The argument string goes through a shell: the quotes keep the double space, and the
        // second echo writes to stderr, yet its line still appears in getOutput.
        terminal.execute("echo", "\"one  two\"; echo three 1>&2", "echo failed");
        assertEquals(Arrays.asList("one  two", "three"), terminal.getOutput());

        // true prints nothing, so the output of the previous call must have been cleared.
        terminal.execute("true", "", "true failed");
        assertFalse(terminal.hasOutput());
    }

    @Test
    public void failsOnExitCodesThatAreNotIgnored() throws Exception {
        CSPTerminal terminal = new CSPTerminal();
        try {
            terminal.execute("echo", "gone; exit 3", "Failed to query");
            fail("exit code 3 must throw");
        } catch (CSPCommandLineInterpreterException exception) {
            // The exception message begins with the given failure message, followed by the exit
            // code.
            assertTrue(exception.getMessage(), exception.getMessage().startsWith("Failed to query. Exit code: 3"));
        }

        terminal.setIgnoredExitCodes(Collections.singletonList(3));
        terminal.execute("echo", "gone; exit 3", "Failed to query");
        // With 3 ignored, the same command returns normally and keeps the line printed before the
        // exit.
        assertEquals(Collections.singletonList("gone"), terminal.getOutput());
    }
}
