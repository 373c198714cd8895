/*
 * Launches an external executable with a quoted file path through Runtime.exec, printing progress,
 * and on any exception prints its message.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

 public class CSPUploadFile {

	public void run() {

		try {
			System.out.println("Enteredinto try");
			Runtime.getRuntime().exec("C:\\getdesk.exe \"C:\\Users\\Administrator\\Desktop\\csi10license.txt\"");
			System.out.println("runtime try");

		} catch (Exception ex) {
			System.out.println("File upload failed: " + ex.getMessage());
		}
	}

}
