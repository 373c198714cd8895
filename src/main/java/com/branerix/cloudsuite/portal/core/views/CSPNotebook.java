/*
 * Models a tabbed notebook component. It finds the tab anchors inside the notebook body, wraps
 * each one as a CSPNotebookTab subview, and switches pages by matching a tab's inner button
 * against an id. getTabs rebuilds its tab list on every call and detaches the previous wrappers
 * first, so clickTab works on the tabs currently in the page. After the click, clickTab waits
 * until the page whose component name equals the tab's value is visible inside this notebook.
 */
package com.branerix.cloudsuite.portal.core.views;

import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConditions;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPNotebook extends CSPComponent {

    /**
     * getTabs returns this same list object and clears and refills it on each call, so a caller
     * holding the list sees it change.
     */
    private List<CSPNotebookTab> trackedTabs = new ArrayList<>();

    private List<WebElement> getTabElements() {

        // Tabs are the anchors anywhere under the first descendant div whose id contains 'body'.
        // findElement throws if there is no such div.
        WebElement notebookBody = this.getWebElement().findElement(By.xpath(".//div[contains(@id, 'body')]"));
        return notebookBody.findElements(By.xpath(".//a"));
    }

    public List<CSPNotebookTab> getTabs() {

        this.removeTrackedTabs();
        List<WebElement> tabElements = this.getTabElements();
        for (WebElement tab : tabElements) {
            // Each wrapper is keyed by the anchor's tag and id attribute, so it is found again
            // through that id each time it is used. For example, tag a with id tab-3 gives
            // //a[@id='tab-3'] appended to this notebook's path.
            CSPNotebookTab notebookTab = new CSPNotebookTab(tab.getTagName(), "id", tab.getAttribute("id"));
            this.addSubview(notebookTab);
            this.trackedTabs.add(notebookTab);
        }

        return this.trackedTabs;
    }

    public CSPNotebook(String xPath) {
        super(xPath);
    }

    public CSPNotebook(String selector, String name) {
        super(selector, name);
    }

    public CSPNotebook(String selector, String htmlAttribute, String htmlAttributeValue) {
        super(selector, htmlAttribute, htmlAttributeValue);
    }

    public void clickTab(String id) {

        if (id == null) {
            throw new NullPointerException("id cannot be null.");
        }

        List<CSPNotebookTab> tabs = this.getTabs();
        By tabButtonXPath = By.xpath(".//span[@data-ref='btnInnerEl']");
        CSPNotebookTab tab = null;
        for (CSPNotebookTab aTab : tabs) {

            WebElement button = aTab.getWebElement().findElement(tabButtonXPath);
            // getAttribute may return null when the button lacks the attribute; such a tab is
            // passed over.
            String identifier = button.getAttribute(CSPMongooseConstants.componentValueAttribute);
            if (id.equals(identifier)) {

                tab = aTab;
                break;
            }
        }

        if (tab == null) {
            // A missing tab is reported as NullPointerException, not NotFoundException, so callers
            // that catch Selenium's not-found type will not catch it.
            throw new NullPointerException("A tab does not exist with the following id: " + id);
        }

        // Click the tab.
        tab.click();

        // Locate the notebook page.
        WebElement tabButton = tab.getWebElement().findElement(tabButtonXPath);
        String notebookPageIdentifier = tabButton.getAttribute(CSPMongooseConstants.componentValueAttribute);
        // The page is searched only below this notebook's path. It must have its component-name
        // attribute equal to the tab button's component-value attribute.
        String notebookPageXPath = this.getXPath()
                + xPathFor("*", CSPMongooseConstants.componentNameAttribute, notebookPageIdentifier);
        By notebookPageLocator = locatorForXPath(notebookPageXPath);

        // Ensure the notebook page is visible.
        WebDriverWait wait = new WebDriverWait(this.getWebDriver(), 30);
        wait.withMessage(this.getClass().toString() + "(" + notebookPageXPath + ") is not visible");
        wait.until(CSPMongooseConditions.elementIsVisible(notebookPageLocator));
    }

    private void removeTrackedTabs() {

        for (CSPNotebookTab tab : this.trackedTabs) {
            tab.removeFromSuperview();
        }

        this.trackedTabs.clear();
    }
}
