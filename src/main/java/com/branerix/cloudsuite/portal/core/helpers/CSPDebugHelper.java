package com.branerix.cloudsuite.portal.core.helpers;

import com.branerix.cloudsuite.portal.core.CSPConfiguration;

/**
 * The CSPDebugHelper class outputs debug prints to the console output
 */
public final class CSPDebugHelper {

	/**
	 * Returns the string prefix of the debug print log
	 * @return prefix
	 */
	private static String getPrefix(){
		// Index 0 is getStackTrace, 1 is getPrefix, 2 is debugPrint and 3 is the caller of
		// debugPrint.
		StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
		int lineNumber = stackTraceElement.getLineNumber();
		String className = stackTraceElement.getClassName();
		String methodName = stackTraceElement.getMethodName();
		return "[CSP-AF: " + lineNumber + "] " + className + "." + methodName + "()";
	}
	
	/**
	 * Prints out a debug log to the console
	 * @param message	Debug message (can be null)
	 */
	public static void debugPrint(String message){
		// Logging is on by default because the flag starts as true.
		if (CSPConfiguration.IS_IN_DEBUG_MODE == false)
			return;
		
		// A null message prints only the prefix, with no colon.
		String postfix = message != null ? ": " + message : "";
		System.out.println(getPrefix() + postfix);
	}
}
