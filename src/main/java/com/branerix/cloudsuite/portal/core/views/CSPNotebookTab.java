/*
 * Wraps one notebook tab and clicks it only once the portal is idle and the tab is visible, then
 * waits for the portal to become idle again.
 */
package com.branerix.cloudsuite.portal.core.views;

import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConditions;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;

import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPNotebookTab extends CSPComponent {

    public CSPNotebookTab(String xPath) {
        super(xPath);
    }

    public CSPNotebookTab(String selector, String name) {
        // The two-argument form keys the tab on its component-value attribute, which is the
        // attribute CSPNotebook compares with the requested id.
        super(selector, CSPMongooseConstants.componentValueAttribute, name);
    }

    public CSPNotebookTab(String selector, String htmlAttribute, String htmlAttributeValue) {
        super(selector, htmlAttribute, htmlAttributeValue);
    }

    public void click() {

        // Ensure the tab is available.
        WebDriverWait wait = new WebDriverWait(this.getWebDriver(), 30);
        wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") MGBusy did not disappear");
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());

        wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") is not visible");
        wait.until(CSPMongooseConditions.elementIsVisible(this.getLocator()));

        Actions builder = new Actions(this.getWebDriver());
        // getWebElement locates the tab again through its XPath at this point, after the
        // visibility wait has passed.
        builder.click(getWebElement()).build().perform();

        wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") MGBusy did not disappear");
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());
    }
}
