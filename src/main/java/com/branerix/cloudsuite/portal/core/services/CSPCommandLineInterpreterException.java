/*
 * IOException subtype with a message, thrown when a command-line run fails.
 */
package com.branerix.cloudsuite.portal.core.services;

import java.io.IOException;

public class CSPCommandLineInterpreterException
        extends IOException {

    public CSPCommandLineInterpreterException(String message) {
        super(message);
    }
}
