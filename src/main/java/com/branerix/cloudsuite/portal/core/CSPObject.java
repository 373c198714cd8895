package com.branerix.cloudsuite.portal.core;

import org.openqa.selenium.WebDriver;

/**
 * The CSPObject class is the base class that gives access to the WebDriver
 */
public class CSPObject 
{
	/**
	 * Returns the WebDriver held by CSPApplication
	 * 
	 * @return WebDriver reference
	 */
	protected WebDriver getWebDriver()
	{
		// Returns null until a CSPApplication has been constructed.
		return CSPApplication.getWebDriver();
	}
}
