/*
 * Models a data grid whose rows are loaded lazily and kept in a growing cache. Rows are the table
 * elements inside the grid's body view, each wrapped as a CSPTableRow keyed by its
 * data-recordindex attribute. reloadData appends only record indexes not seen before. row walks
 * the cache with a predicate, hovering over each rejected row and reloading when it runs past the
 * end, so it picks up rows the grid renders later. Column headers are read once and then cached.
 */
package com.branerix.cloudsuite.portal.core.views;

import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConditions;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPTable extends CSPComponent {

    /**
     * Body container, a subview of this table, that is the parent of every row so that row paths
     * nest under it.
     */
    private CSPView contentView;
    private List<CSPTableRow> rows;
    private List<CSPTableColumnHeader> columnHeaders;

    private List<WebElement> getRowElements() {

        return this.contentView.getWebElement().findElements(By.xpath(".//table"));
    }

    public List<CSPTableRow> getRows() {

        // Rows are loaded on first use only; later calls return the cache until reloadData is
        // called.
        if (this.rows == null) {
            this.reloadData();
        }

        return this.rows;
    }

    private List<WebElement> getColumnHeaderElements() {

        By locator =
            By.xpath(".//*[contains(@class, 'x-grid-inner-normal')]//*[contains(@id, 'headercontainer')]//*[@data-ref='targetEl']");
        WebElement columnHeaderContainer = this.getWebElement().findElement(locator);

        return columnHeaderContainer.findElements(By.xpath(".//*[@role='columnheader']"));
    }

    public List<CSPTableColumnHeader> getColumnHeaders() {

        // Headers are read on the first call only and are never refreshed afterwards.
        if (this.columnHeaders == null) {

            this.columnHeaders = new ArrayList<>();

            List<WebElement> columnHeaderElements = this.getColumnHeaderElements();
            for (WebElement element : columnHeaderElements) {

                String htmlAttribute = CSPMongooseConstants.componentNameAttribute;
                String htmlAttributeValue = element.getAttribute(htmlAttribute);
                CSPTableColumnHeader header = new CSPTableColumnHeader(
                    element.getTagName(),
                    htmlAttribute,
                    htmlAttributeValue);
                this.addSubview(header);
                this.columnHeaders.add(header);
            }
        }

        return this.columnHeaders;
    }

    public CSPTable(String xPath) {
        super(xPath);
        this.setupProperties();
    }

    public CSPTable(String selector, String name) {
        super(selector, name);
        this.setupProperties();
    }

    public CSPTable(String selector, String htmlAttribute, String htmlAttributeValue) {
        super(selector, htmlAttribute, htmlAttributeValue);
        this.setupProperties();
    }

    private void setupProperties() {

        // The body path starts with //, so it matches any div with normal-body in its id anywhere
        // below this table's path.
        this.contentView = new CSPView("//div[contains(@id, 'normal-body')]");
        this.addSubview(this.contentView);
    }

    public void clickColumnInRow(String columnId, int index) {

        if (columnId == null) {
            throw new NullPointerException("Column Id cannot be null.");
        }

        List<CSPTableRow> rows = this.getRows();
        // The index counts cached rows in the order they were first seen, not by record index. An
        // out-of-range index throws IndexOutOfBoundsException.
        CSPTableRow row = rows.get(index);
        row.clickColumn(columnId);
    }

    public CSPTableRow row(RowPredicate predicate) throws NotFoundException {

        int currentIndex = 0;
        // At least one row must be cached; with none, get(0) throws IndexOutOfBoundsException
        // before the predicate runs.
        CSPTableRow row = this.getRows().get(currentIndex);
        while (!predicate.evaluate(row)) {

            Actions builder = new Actions(this.getWebDriver());
            // Moving the pointer onto each rejected row, then waiting for the busy indicator, lets
            // the grid render further rows that the reload below can pick up.
            builder.moveToElement(row.getWebElement()).build().perform();
            WebDriverWait webDriverWait = new WebDriverWait(this.getWebDriver(), 30);
            webDriverWait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());

            currentIndex++;

            // If the current index has reached the current size of the
            // rows array, then we need to scroll down to load more data.
            if (currentIndex >= this.rows.size()) {
                this.reloadData();
            }

            // If the current index is still too high, then we have
            // no more rows to test so we can gracefully exit.
            // Otherwise, we can evaluate the next row.
            if (currentIndex >= this.rows.size()) {
                row = null;
                break;
            } else {
                row = this.getRows().get(currentIndex);
            }
        }

        if (row == null) {
            throw new NotFoundException("Row not found!");
        }

        return row;
    }

    public void reloadData() {

        if (this.rows == null) {
            this.rows = new ArrayList<>();
        }

        String htmlAttribute = "data-recordindex";
        List<WebElement> rowElements = this.getRowElements();
        for (WebElement table : rowElements) {

            String htmlAttributeValue = table.getAttribute(htmlAttribute);
            // For example, if rows for record indexes 0 to 24 are cached and the body now holds
            // tables 10 to 49, only 25 to 49 are added. Rows that have left the page stay in the
            // cache.
            boolean rowExists =
                this.rows.stream().map(CSPView::getHTMLAttributeValue).anyMatch(v -> v.equals(htmlAttributeValue));
            if (rowExists) {
                continue;
            } else {

                // New rows attach to the body view, not to the table. Their paths therefore read
                // table path, then body path, then //table[@data-recordindex='n'].
                CSPTableRow row = new CSPTableRow(table.getTagName(), htmlAttribute, table.getAttribute(htmlAttribute));
                this.contentView.addSubview(row);
                this.rows.add(row);
            }
        }
    }

    public interface RowPredicate {
        boolean evaluate(CSPTableRow row);
    }
}
