/*
 * Callback contract that receives an interpreter, its integer status and returned output lines
 * after execution, possibly throwing IOException.
 */
package com.branerix.cloudsuite.portal.core.services;

import java.io.IOException;
import java.util.List;

public interface CSPCommandLineInterpreterEventHandler {
	public void commandLineInterpreterDidExecute(CSPCommandLineInterpreter commandLineInterpreter, int status, List<String> returnLines) throws IOException;
}
