/*
 * Models the form tab-panel bar. It collects the tab anchors under the bar's target element and
 * wraps each one as a CSPTabBarItem subview keyed by its id. Items can be looked up by a
 * descendant's component-value attribute or by their aria-selected state. The item list is rebuilt
 * on every lookup, with the previous wrappers detached first.
 */
package com.branerix.cloudsuite.portal.core.views;

import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.WebElement;

public class CSPTabBar extends CSPView {

    private List<CSPTabBarItem> trackedItems = new ArrayList<>();

    private List<WebElement> getItemElements() {

        WebElement tabBarContainer =
                this.getWebElement().findElement(By.xpath(".//*[@data-ref='targetEl']"));

        // Only anchors whose class contains mg-form-tab-panel-bar-tab count as items; other links
        // under the container are skipped.
        return tabBarContainer.findElements(By.xpath(".//a[contains(@class, 'mg-form-tab-panel-bar-tab')]"));
    }

    public List<CSPTabBarItem> getTabBarItems() {

        this.removeTrackedItems();

        List<WebElement> itemElements = this.getItemElements();
        for (WebElement element : itemElements) {

            CSPTabBarItem item = new CSPTabBarItem(element.getTagName(), "id", element.getAttribute("id"));
            this.addSubview(item);
            this.trackedItems.add(item);
        }

        return this.trackedItems;
    }

    private CSPTabBarItem getSelectedItem() {

        CSPTabBarItem tab = null;
        for (CSPTabBarItem aTab : this.getTabBarItems()) {

            // Picks the first item whose aria-selected attribute is the string true; the method
            // returns null when no item is.
            if (aTab.getWebElement().getAttribute("aria-selected").equals("true")) {

                tab = aTab;
                break;
            }
        }

        return tab;
    }

    public CSPTabBar() {
        // Padding the normalized class list with spaces and searching for ' mg-form-tab-panel-bar
        // ' matches that exact class token. A div with the class mg-form-tab-panel-bar-tab is
        // therefore not taken for the bar.
        super("//div[contains(concat(' ', normalize-space(@class), ' '), ' mg-form-tab-panel-bar ')]");
    }

    private void removeTrackedItems() {

        for (CSPTabBarItem item : this.trackedItems) {
            item.removeFromSuperview();
        }

        this.trackedItems.clear();
    }

    public CSPTabBarItem tabWithId(String id) {

        if (id == null) {

            throw new NullPointerException("Id cannot be null.");
        }

        By locator = By.xpath(".//*[@" + CSPMongooseConstants.componentValueAttribute + "='" + id + "']");
        CSPTabBarItem tab = null;
        for (CSPTabBarItem aTab : this.getTabBarItems()) {

            try {

                // findElement throws rather than returning null when nothing matches. The catch
                // below handles that and the search moves on, so the method returns null when no
                // item matches.
                if (aTab.getWebElement().findElement(locator) != null) {

                    tab = aTab;
                    break;
                }
            } catch (NotFoundException exception) {

                continue;
            }
        }

        return tab;
    }
}
