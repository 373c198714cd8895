/*
 * Holds the shared Selenium locators and attribute names for Mongoose pages; the busy locator
 * matches only a div directly under the body.
 */
package com.branerix.cloudsuite.portal.core.mongoose;

import org.openqa.selenium.By;

public class CSPMongooseConstants {
    public static String componentNameAttribute = "data-mgcompname";
    public static String componentValueAttribute = "data-mgcompnamevalue";
    public static By maskLocator = By.xpath("//*[contains(@class, 'x-mask')]");
    public static By busyLocator = By.xpath("/html/body/div[contains(@class, 'mg-busy')]");
}
