package com.branerix.cloudsuite.portal.core.views;

import com.branerix.cloudsuite.portal.core.CSPFrameAction;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConditions;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * A Mongoose component. Located by name, it is the outer element carrying the component name
 * attribute; the real control inside it carries the component value attribute.
 */
public class CSPComponent extends CSPView {

    /**
     * A condition checked after each run of a failSafe action.
     */
    public interface CSPComponentFailSafeCondition {
        /**
         * True ends the retries, false lets the action run again.
         */
        boolean evaluate();
    }

    /**
     * The inner control of a component located by name; created on first use.
     */
    private CSPView component;

    public CSPComponent(String xPath) {
        super(xPath);
    }

    public CSPComponent(String selector, String name) {
        // Setting the component name attribute here is what makes isMongooseComponent true.
        super(selector, CSPMongooseConstants.componentNameAttribute, name);
    }

    public CSPComponent(String selector, String htmlAttribute, String htmlAttributeValue) {
        super(selector, htmlAttribute, htmlAttributeValue);
    }

    public CSPComponent(String frame, String selector, String htmlAttribute, String htmlAttributeValue) {
        super(frame, selector, htmlAttribute, htmlAttributeValue);
    }

    /**
     * True when the component was located by its component name attribute.
     */
    public boolean isMongooseComponent() {
        return CSPMongooseConstants.componentNameAttribute.equals(getHTMLAttribute());
    }

    /**
     * Returns the inner control carrying the component value attribute, or null when the
     * component was not located by name.
     */
    public CSPView getComponent() {

        if (!isMongooseComponent()) {
            return null;
        }

        if (component == null) {
            // Has no selector and matches the value attribute equal to this component's name. It
            // is built once, and later calls return the same view.
            component = new CSPView(null, CSPMongooseConstants.componentValueAttribute, getHTMLAttributeValue());
            addSubview(component);
        }

        return component;
    }

    /**
     * The element that is typed into, read and clicked: the inner control when it is on the page,
     * else this element.
     */
    private CSPView target() {

        CSPView inner = getComponent();
        // findElements returns an empty list rather than throwing, so an inner control that is not
        // on the page yet falls back to the outer element.
        return (inner == null || getWebDriver().findElements(inner.getLocator()).isEmpty()) ? this : inner;
    }

    public boolean isReadyOnly() {

        WebElement element = target().getWebElement();
        String readOnly = element.getAttribute("readonly");
        // Any readonly value other than "false" counts as read-only; for example, readonly=""
        // does. So does aria-readonly="true".
        return (readOnly != null && !readOnly.equals("false")) || "true".equals(element.getAttribute("aria-readonly"));
    }

    @Override
    public String getText() {
        return target().getWebElement().getText();
    }

    /**
     * Waits for the busy indicator to clear and for the component to be visible, clicks it, then
     * waits for the busy indicator again; each wait fails after 30 seconds.
     */
    public void click() {

        // A single wait object is reused. Its message is set again before each until so that a
        // timeout names the failed step.
        WebDriverWait wait = new WebDriverWait(getWebDriver(), 30);
        wait.withMessage(getClass().toString() + "(" + getXPath() + ") MGBusy did not disappear");
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());

        CSPFrameAction.execute(this, () -> {
            wait.withMessage(getClass().toString() + "(" + getXPath() + ") is not visible");
            // Visibility is checked on this element's locator, but the click goes to target().
            wait.until(CSPMongooseConditions.elementIsVisible(getLocator()));

            new Actions(getWebDriver()).click(target().getWebElement()).build().perform();
        });

        wait.withMessage(getClass().toString() + "(" + getXPath() + ") MGBusy did not disappear");
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());
    }
}
