package com.branerix.cloudsuite.portal.core;

import com.branerix.cloudsuite.portal.core.controllers.CSPWindowController;

import org.openqa.selenium.WebDriver;

/**
 * The CSPApplication is a static class that keeps the reference of Selenium
 * WebDriver and the CSPWindow (central place for browser UI reference)
 */
public class CSPApplication {
	/**
	 * Held in a static field, so every CSPObject shares the driver of the most recently
	 * constructed CSPApplication.
	 */
	private static WebDriver webDriver;
	private static CSPWindowController windowController;

	public CSPApplication(WebDriver webDriver){
		CSPApplication.webDriver = webDriver;
		// Built after the driver is set, since the window controller and its subviews are created
		// here.
		windowController = new CSPWindowController();
	}

	public static WebDriver getWebDriver(){
		return webDriver;
	}
	
	public static CSPWindowController getWindowController(){
		return windowController;
	}
}
