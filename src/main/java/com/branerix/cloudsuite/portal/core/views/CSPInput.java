package com.branerix.cloudsuite.portal.core.views;

import com.branerix.cloudsuite.portal.core.CSPFrameAction;
import com.branerix.cloudsuite.portal.core.helpers.CSPUIHelper;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConditions;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Represents an HTML5 Input..
 *
 */
public class CSPInput extends CSPComponent {

    /**
     * The Constructor.
     *
     * @param selector
     *            the selector
     * @param name
     *            the name
     */
    public CSPInput(String selector, String name) {
        super(selector, name);
    }

    /**
     * The Constructor.
     *
     * @param selector
     *            the selector
     * @param htmlAttribute
     *            the html attribute
     * @param htmlAttributeValue
     *            the html attribute value
     */
    public CSPInput(String selector, String htmlAttribute, String htmlAttributeValue) {
        super(selector, htmlAttribute, htmlAttributeValue);
    }

    /**
     * The Constructor.
     *
     * @param frame
     *            name of frame
     * @param selector
     *            selector of the element to be found in the frame
     * @param htmlAttribute
     *            html attribute of the tag
     * @param htmlAttributeValue
     *            value of the html attribute
     */
    public CSPInput(String frame, String selector, String htmlAttribute, String htmlAttributeValue) {
        super(frame, selector, htmlAttribute, htmlAttributeValue);
    }

    /**
     * Checks if is focused.
     *
     */
    public boolean isFocused() {

        // Counts as focused if the browser's active element is this element or the field carries
        // the x-field-focus class.
        return (getWebElement().equals(getWebDriver().switchTo().activeElement())
                || getWebElement().getAttribute("class").contains("x-field-focus"));
    }

    /**
     * Sets the value of the input.
     *
     */
    public void setValue(String value) {

        // When a wrapping component exists, all element interaction targets it, while messages
        // still use this input's XPath.
        CSPView component = (getComponent() == null ? this : getComponent());

        // local reference of web driver wait
        WebDriverWait wait = new WebDriverWait(getWebDriver(), 30L);

        // Visibility and read-only state are checked inside the frame action, since the element is
        // looked up within its frame.
        CSPFrameAction.execute(this, () -> {

            wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") is not visible");
            wait.until(CSPMongooseConditions.elementIsVisible(component.getLocator()));

            wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") is read only.");
            wait.until(d -> (isReadyOnly() == false));
        });

        // sanity check that the page is ready before we touch this input
        wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") MGBusy did not disappear");
        // Busy-indicator waits run outside the frame action, between each step that touches the
        // field.
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());

        Actions actions = new Actions(getWebDriver());

        // clear the input and make sure no tooltip is left over it
        CSPFrameAction.execute(this, () -> {
            component.getWebElement().clear();

            // wait for tool tip to disappear
            wait.withMessage("Tooltip for " + this.getClass().toString() + "(" + this.getXPath() + ") did not disappear.");
            // Clearing can leave a tooltip over the field; waiting for any element whose id
            // contains "tooltip" to vanish keeps the click from landing on it.
            wait.until(ExpectedConditions.invisibilityOfElementLocated(By.xpath("//*[contains(@id, 'tooltip')]")));

            // now click the field (for focus) and set the text
            actions.click(component.getWebElement()).build().perform();
        });

        wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") MGBusy did not disappear");
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());

        CSPFrameAction.execute(this, () -> {

            // this ensures that the web element is focused
            CSPUIHelper.failSafe(3, this::isFocused, () -> {
                // Clicks are repeated up to 3 times until isFocused holds.
                actions.click(component.getWebElement()).build().perform();
            });

            // this ensures that we have set the value
            CSPUIHelper.failSafe(10, () -> (component.getWebElement().getAttribute("value").equals(value)), () -> {

                // Keys are sent up to 10 times until the value attribute equals the requested text
                // exactly, so a field that reformats input never matches and the wait below times
                // out after 30 seconds.
                component.getWebElement().clear();
                actions.sendKeys(component.getWebElement(), value).build().perform();
            });

            // lets ensure that the value was set
            wait.withMessage(this.getClass().toString() + "(" + component.getXPath() + ") does not contain " + value);
            wait.until(d -> (component.getWebElement().getAttribute("value").equals(value)));
        });

        wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") MGBusy did not disappear");
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());

        // there may be JS to execute
        if (isMongooseComponent()) {
            CSPFrameAction.execute(this, () -> {

                if (getWebDriver() instanceof JavascriptExecutor) {
                    JavascriptExecutor jsExecutor = ((JavascriptExecutor) getWebDriver());
                    // Blurring the field is what triggers the component to mark itself as changed.
                    jsExecutor.executeScript("arguments[0].blur();", component.getWebElement());

                    // now ensure that the component becomes dirty
                    wait.withMessage(this.getClass().toString() + "(" + this.getXPath() + ") is not dirty.");

                    // Framed components use "isDirty" and unframed ones "x-form-dirty" as the
                    // dirty marker.
                    String dirtyClass = getFrame() == null ? "x-form-dirty" : "isDirty";
                    // The double negation reduces to waiting until the class contains the dirty
                    // marker.
                    wait.until(d -> (!this.getWebElement().getAttribute("class").contains(dirtyClass) == false));
                }
            });
        }

    }
}
