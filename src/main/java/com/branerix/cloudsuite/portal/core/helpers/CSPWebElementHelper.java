/*
 * Reports an element as stale when calling isEnabled on it throws StaleElementReferenceException;
 * any other exception passes to the caller.
 */
package com.branerix.cloudsuite.portal.core.helpers;

import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;

public final class CSPWebElementHelper {
	
	public static boolean isStale(WebElement element){
		try{
			element.isEnabled();
		}
		catch (StaleElementReferenceException ex){
			return true;
		}
		
		return false;
	}
}
