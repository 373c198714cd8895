/*
 * Reads and clicks the cells of one grid row. A cell is found as a descendant of a td whose
 * component-value attribute equals the column id. When the cell holds a hyperlink element, values,
 * text and clicks go to that link instead of the cell.
 */
package com.branerix.cloudsuite.portal.core.views;

import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;

import org.openqa.selenium.By;
import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

public class CSPTableRow extends CSPComponent {

    public CSPTableRow(String xPath) {
        super(xPath);
    }

    public CSPTableRow(String selector, String name) {
        super(selector, name);
    }

    public CSPTableRow(String selector, String htmlAttribute, String htmlAttributeValue) {
        super(selector, htmlAttribute, htmlAttributeValue);
    }

    private WebElement linkInColumn(WebElement element) {

        try {

            // findElement signals no match by throwing a NotFoundException subclass, so a cell
            // without a link yields null here.
            return element.findElement(By.xpath(".//*[contains(@class, 'mg-grid-hlink')]"));
        } catch (NotFoundException exception) {

            return null;
        }
    }

    public String valueForColumn(String id) {

        if (id == null) {

            throw new NullPointerException("Id cannot be null.");
        }

        WebElement elementForColumn = this.webElementForColumn(id);
        WebElement linkInColumn = this.linkInColumn(elementForColumn);
        String value = linkInColumn == null
            ? elementForColumn.getAttribute("value")
            : linkInColumn.getAttribute("value");
        // A missing value attribute becomes an empty string, so this method never returns null.
        value = value == null ? "" : value;

        return value;
    }

    public String textForColumn(String id) {

        if (id == null) {

            throw new NullPointerException("Id cannot be null.");
        }

        try {

            WebElement elementForColumn = this.webElementForColumn(id);
            WebElement linkInColumn = this.linkInColumn(elementForColumn);
            String value = linkInColumn == null
                ? elementForColumn.getText()
                : linkInColumn.getText();
            value = value == null ? "" : value;

            return value;

        } catch (StaleElementReferenceException exception) {

            WebElement elementForColumn = this.webElementForColumn(id);
            WebElement linkInColumn = this.linkInColumn(elementForColumn);
            String value = linkInColumn == null
                ? elementForColumn.getText()
                : linkInColumn.getText();
            value = value == null ? "" : value;

            return value;
        }
    }

    public WebElement webElementForColumn(String id) {

        if (id == null) {

            throw new NullPointerException("Id cannot be null.");
        }

        return this.getWebElement().findElement(this.locatorForColumn(id));
    }

    public By locatorForColumn(String id) {

        if (id == null) {

            throw new NullPointerException("Id cannot be null.");
        }

        return By.xpath(".//td//*[@" + CSPMongooseConstants.componentValueAttribute + "='" + id + "']");
    }

    public void clickColumn(String id) {

        if (id == null) {

            throw new NullPointerException("Id cannot be null.");
        }

        WebElement element = this.webElementForColumn(id);
        WebElement link = this.linkInColumn(element);
        if (link == null) {

            // Without a link, the cell is clicked through a temporary CSPButton subview, named by
            // the id within a td, which is detached right after the click.
            CSPButton column = new CSPButton("td", id);
            this.addSubview(column);
            column.click();
            column.removeFromSuperview();
        } else {

            Actions builder = new Actions(this.getWebDriver());
            // Two clicks on the link are queued and then performed as one action chain.
            builder.click(link);
            builder.click(link);
            builder.build().perform();
        }
    }
}
