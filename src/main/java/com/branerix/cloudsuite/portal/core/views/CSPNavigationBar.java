/*
 * Drives the portal's top menu bar, found by the id mainToolbarMenu, by clicking or hovering over
 * entries picked by their visible text. Both actions run the same steps. They wait for the busy
 * indicator to go away, wait for the matching entry to be visible, and perform the pointer action
 * through an Actions chain. Then they wait for the busy indicator again, so the caller resumes
 * only once the page has settled.
 */
package com.branerix.cloudsuite.portal.core.views;

import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConditions;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPNavigationBar extends CSPView {

    public CSPNavigationBar() {
        super(null, "id", "mainToolbarMenu");
    }

    public void click(String text) {

        // One wait object serves all three waits. Each wait gets up to 30 seconds on its own, and
        // withMessage is reset before each one so a timeout names the step that failed.
        WebDriverWait wait = new WebDriverWait(this.getWebDriver(), 30);
        wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") MGBusy did not disappear");
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());

        // The path starts at the document root, not at this bar. Any element under a link whose
        // text contains the string will match, so "Orders" also matches "Open Orders".
        String xPath = "//a//*[contains(text(), '" + text + "')]";
        By locator = By.xpath(xPath);

        wait.withMessage(this.getClass().toString() + "(" + xPath + ") is not visible");
        wait.until(CSPMongooseConditions.elementIsVisible(locator));

        // findElement returns the first match in document order.
        WebElement block = this.getWebDriver().findElement(locator);
        Actions builder = new Actions(this.getWebDriver());
        builder.click(block).build().perform();

        wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") MGBusy did not disappear");
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());
    }

    public void hover(String text) {

        WebDriverWait wait = new WebDriverWait(this.getWebDriver(), 30);
        wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") MGBusy did not disappear");
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());

        String xPath = "//a//*[contains(text(), '" + text + "')]";
        By locator = By.xpath(xPath);

        wait.withMessage(this.getClass().toString() + "(" + xPath + ") is not visible");
        wait.until(CSPMongooseConditions.elementIsVisible(locator));

        WebElement block = this.getWebDriver().findElement(locator);
        Actions builder = new Actions(this.getWebDriver());
        builder.moveToElement(block).build().perform();

        wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") MGBusy did not disappear");
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());
    }
}
