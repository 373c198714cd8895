/*
 * Wraps one tab of the form tab bar and closes it by clicking its close element, found inside the
 * tab through data-ref closeEl.
 */
package com.branerix.cloudsuite.portal.core.views;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

public class CSPTabBarItem extends CSPView {

    public CSPTabBarItem(String selector, String htmlAttribute, String htmlAttributeValue) {
        super(selector, htmlAttribute, htmlAttributeValue);
    }

    private WebElement closeButtonElement() {

        By locator = By.xpath(".//*[@data-ref='closeEl']");

        return this.getWebElement().findElement(locator);
    }

    public void close() {

        WebElement closeButtonElement = this.closeButtonElement();

        Actions builder = new Actions(this.getWebDriver());
        // No busy or visibility wait runs before or after this click.
        builder.click(closeButtonElement).build().perform();
    }
}
