package com.branerix.cloudsuite.portal.core.mongoose;

import java.util.function.Function;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedCondition;

/**
 * Exposes Mongoose specific conditions.
 */
public final class CSPMongooseConditions {
    /**
     * Checks for invisibility of busy indicator.
     * @return An {@link ExpectedCondition} instance containing a boolean value.
     */
    public static ExpectedCondition<Boolean> invisibilityOfBusyIndicator() {
        // Absence or staleness of the busy element counts as not busy, so the wait ends instead of
        // raising.
        return webDriver -> {
            if (webDriver == null) {
                return null;
            } else {
                try {
                    WebElement busyIndicator = webDriver.findElement(CSPMongooseConstants.busyLocator);
                    // Width times height is computed in int before widening to float, so a
                    // zero-size element gives 0.0.
                    float area = busyIndicator.getSize().width * busyIndicator.getSize().height;
                    // Not busy when the element is hidden or no longer carries the mg-busy-wait
                    // class, even if it is still in the DOM.
                    return area < 0.0F || !busyIndicator.isDisplayed() || !busyIndicator.getAttribute("class").contains("mg-busy-wait");
                } catch (StaleElementReferenceException | NoSuchElementException e) {
                    return true;
                }
            }
        };
    }

    /**
     * Checks for visibility of an element.
     * @param locator The {@link By} Selenium object containing an XPath used to locate the element.
     * @return A function returning the element if it is visible, otherwise null.
     */
    public static Function<WebDriver, WebElement> elementIsVisible(By locator) {
        // Returns null rather than false so a Selenium wait keeps polling until a non-null element
        // appears.
        return webDriver -> {
            if (webDriver == null) {
                return null;
            } else {
                try {
                    // A missing element throws NoSuchElementException here, which is not caught,
                    // unlike the stale case.
                    WebElement element = webDriver.findElement(locator);
                    return elementIfVisible(element);
                } catch (StaleElementReferenceException e) {
                    return null;
                }
            }
        };
    }

    /**
     * Visible only when CSS display is not none, the area is positive and Selenium reports it
     * displayed; all three must hold.
     */
    private static WebElement elementIfVisible(WebElement element) {
        float area = element.getSize().width * element.getSize().height;
        boolean isDisplayed = !element.getCssValue("display").equals("none");
        return isDisplayed && area > 0.0F && element.isDisplayed() ? element : null;
    }
}
