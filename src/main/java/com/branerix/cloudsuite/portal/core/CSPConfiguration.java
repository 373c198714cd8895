package com.branerix.cloudsuite.portal.core;

import java.io.File;

/**
 * The CSPConfiguration class offers functionalities that are shared  
 * across the entire framework
 */
public final class CSPConfiguration 
{	
	/**
	 * Read once when the class loads; later changes to the property are not seen.
	 */
	private static String userHomePath = System.getProperty("user.home");
	public static boolean IS_IN_DEBUG_MODE = true;
	/**
	 * Built from the home path when the class loads, so reassign this field directly to change it.
	 */
	public static String downloadsPath = userHomePath + File.separator + "Downloads";
}
