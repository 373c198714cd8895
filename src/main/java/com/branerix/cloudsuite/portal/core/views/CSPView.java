/*
 * Base of the view tree. Each view holds a relative XPath and an optional parent, and its full
 * locator joins its ancestors' paths with its own. Elements are never cached: getWebElement,
 * getText and getValue each query the driver again with the full path. addSubview and
 * removeFromSuperview keep the parent link and the parent's child list in step, calling the move
 * hooks around the attach.
 */
package com.branerix.cloudsuite.portal.core.views;

import com.branerix.cloudsuite.portal.core.CSPObject;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class CSPView extends CSPObject {

    /**
     * When set, the view's path is not prefixed with its ancestors' paths; the frame value itself
     * is not used in building the path.
     */
    private String frame;

    public String getFrame() {
        return frame;
    }

    private String selector;

    public String getSelector() {
        return selector;
    }

    private String htmlAttribute;

    public String getHTMLAttribute() {
        return this.htmlAttribute;
    }

    private String htmlAttributeValue;

    public String getHTMLAttributeValue() {
        return this.htmlAttributeValue;
    }

    private CSPView superview;

    public CSPView getSuperview() {
        return this.superview;
    }

    private List<CSPView> subviews;

    public List<CSPView> getSubviews() {
        return this.subviews;
    }

    private String internalXPath;

    public String getXPath() {
        String xPath = "";
        if (superview != null) {

            xPath += (frame == null) ? this.superview.getXPath() : "";
        }
        xPath += this.internalXPath;

        return xPath;
    }

    public By getLocator() {
        return CSPView.locatorForView(this);
    }

    public WebElement getWebElement() {
        return CSPView.webElementForView(this.getWebDriver(), this);
    }

    public String getText() {
        return this.getWebElement().getText();
    }

    public String getValue() {
        return this.getWebElement().getAttribute("value");
    }

    public CSPView(String xPath) {

        super();
        this.internalXPath = xPath;
        this.setupProperties();
    }

    public CSPView(String frame, String xPath) {

        super();
        this.frame = frame;
        this.internalXPath = xPath;
        this.setupProperties();
    }

    public CSPView(
        String selector,
        String htmlAttribute,
        String htmlAttributeValue) {

        super();
        this.selector = selector;
        this.htmlAttribute = htmlAttribute;
        this.htmlAttributeValue = htmlAttributeValue;
        this.internalXPath = CSPView.xPathFor(selector, htmlAttribute, htmlAttributeValue);
        this.setupProperties();
    }

    public CSPView(
        String frame,
        String selector,
        String htmlAttribute,
        String htmlAttributeValue) {

        super();
        this.frame = frame;
        this.selector = selector;
        this.htmlAttribute = htmlAttribute;
        this.htmlAttributeValue = htmlAttributeValue;
        this.internalXPath = CSPView.xPathFor(selector, htmlAttribute, htmlAttributeValue);
        this.setupProperties();
    }

    private void setupProperties() {

        this.subviews = new ArrayList<>();
    }

    public static String xPathFor(String selector, String htmlAttribute, String htmlAttributeValue) {

        boolean doesHaveHTMLAttribute = htmlAttribute.length() > 0 && htmlAttributeValue.length() > 0;

        String xPath = "//" + (selector == null ? "*" : selector);
        xPath += (doesHaveHTMLAttribute == true ? "[@" + htmlAttribute + "='" + htmlAttributeValue + "']" : "");

        return xPath;
    }

    protected static By locatorForXPath(String xPath) {
        return By.xpath(xPath);
    }

    protected static By locatorForView(CSPView view) {
        return CSPView.locatorForXPath(view.getXPath());
    }

    protected static WebElement webElementForLocator(WebDriver webDriver, By locator) {
        return webDriver.findElement(locator);
    }

    protected static WebElement webElementForView(WebDriver webDriver, CSPView view) {
        return CSPView.webElementForLocator(webDriver, view.getLocator());
    }

    protected void willMoveToSuperview(CSPView superview) {
    }

    protected void didMoveToSuperview(CSPView superview) {
    }

    public void addSubview(CSPView subview) {

        if (subview == null) {

            throw new NullPointerException("Subview cannot be null.");
        }

        // willMoveToSuperview runs before the parent link is set, and didMoveToSuperview runs
        // after the view is in the parent's list. Both are empty in this class.
        subview.willMoveToSuperview(this);
        subview.superview = this;
        this.subviews.add(subview);
        subview.didMoveToSuperview(this);
    }

    public void removeFromSuperview() {

        // A current superview is required. The view is dropped from its parent's child list before
        // the link is cleared.
        this.superview.subviews.remove(this);
        this.superview = null;
    }
}
