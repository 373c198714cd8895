/*
 * Notebook page for suite details that holds two tables, environments and recent actions, both
 * created and registered as subviews in the constructor. The two wait methods poll these tables
 * through a WebDriverWait whose timeout is in seconds. Each catches every exception inside its
 * condition, so a missing row or cell just means another poll. The column id constants name the
 * cells each wait reads.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.views;

import com.branerix.cloudsuite.portal.core.views.CSPNotebookPage;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPSuitesDetailsNotebookPage extends CSPNotebookPage {
    
    private CSPTable environmentsTable;
    public static final String ENVIRONMENTS_COLUMN_ID = "CustEnvGridCol";
    public static final String PRODUCT_NAME_COLUMN_ID = "ProductGridCol";
    private CSPTable recentActionTable;
    public static final String RECENT_ACTIONS_MESSAGE_COLUMN_ID = "RecentMessageGridCol";
    
    public CSPTable getEnvironmentsTable() {
        return environmentsTable;
    }
    
    public CSPTable getRecentActionTable() {
        return recentActionTable;
    }

    public CSPSuitesDetailsNotebookPage() {
        
        super(null, "DetailsNotebookTab");
        
        environmentsTable = new CSPTable(null, "SuiteSubVersionsGrid");
        addSubview(environmentsTable);
        
        recentActionTable = new CSPTable(null, "RecentActionsGrid");
        addSubview(recentActionTable);
    }

    /*
    This method waits for the environment ID to appear for the subscription for the provided product.
     */
    public void waitForEnvironmentID(String productName, int timeout) {
        
        WebDriverWait wait = new WebDriverWait(getWebDriver(), timeout);
        wait.until((WebDriver d) -> {
            try {
                // Matches the product name by case-insensitive substring, so "suite" finds a row
                // labelled "CloudSuite Pro".
                CSPTableRow row = environmentsTable.row(r -> r.textForColumn(PRODUCT_NAME_COLUMN_ID).toLowerCase().contains(productName.toLowerCase()));
                String text = row.textForColumn(ENVIRONMENTS_COLUMN_ID);
                // Only non-empty text ends the wait; blank or null text keeps it polling until the
                // timeout, when until throws a TimeoutException.
                return (text != null && text.length() > 0);
            } catch (Exception e) {
                // Covers a row that is not there yet or a cell with no text, so polling goes on
                // instead of failing early.
                return false;
            }
        });        
    }
    
    /*
    This method waits for the message to appear in the most recent action.
    */
    public void waitForRecentActionMessage(String message, int timeout) {
        
        WebDriverWait wait = new WebDriverWait(getWebDriver(), timeout);
        wait.until((WebDriver d) -> {
            try {
                CSPTableRow row = recentActionTable.getRows().get(0); // 0 is the top row of the table, which is the most recent.
                // This is a substring match, so the message only has to appear somewhere in the
                // cell text. An empty table makes get(0) throw, and the catch treats that as not
                // ready yet.
                return row.textForColumn(RECENT_ACTIONS_MESSAGE_COLUMN_ID).contains(message);
            } catch (Exception e) {
                return false;
            }
        });
    }    
}
