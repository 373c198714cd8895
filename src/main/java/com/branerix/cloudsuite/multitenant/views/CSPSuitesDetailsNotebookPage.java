/*
 * Models a notebook page with two tables, both built and added as subviews in the constructor, and
 * two polling waits over them. waitForEnvironmentID waits until the environments row matching a
 * product name shows a non-empty environment ID. waitForRecentActionMessage waits until the first
 * recent-actions row contains a given message.
 */
package com.branerix.cloudsuite.multitenant.views;

import com.branerix.cloudsuite.portal.core.views.CSPNotebookPage;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;

import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Implements CSPSuitesDetailsNotebookPage in CSP Provisioning.
 * Contains environment ID and actions tables.
 *
 */
public class CSPSuitesDetailsNotebookPage extends CSPNotebookPage {
	public static final String PRODUCT_NAME_COLUMN_ID = "ProductGridCol";
	public static final String ENVIRONMENTS_COLUMN_ID = "CustEnvGridCol";
	public static final String RECENT_ACTIONS_MESSAGE_COLUMN_ID = "RecentMessageGridCol";
	
	private CSPTable environmentsTable;
	public CSPTable getEnvironmentsTable() {
		return environmentsTable;
	}
	
	private CSPTable recentActionTable;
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
	
	public void waitForEnvironmentID(String productName, int timeoutInSeconds) {
		WebDriverWait wait = new WebDriverWait(this.getWebDriver(), timeoutInSeconds);
		wait.until(driver -> {
			try {
				// The match is a case-insensitive substring test, so a productName of "suite"
				// matches a row reading "My Suite". Any exception during the lookup makes this
				// poll return false, so the wait tries again.
				CSPTableRow tableRow = environmentsTable.row(r -> r.textForColumn(PRODUCT_NAME_COLUMN_ID).toLowerCase().contains(productName.toLowerCase()));
				
				String environmentID = tableRow.textForColumn(ENVIRONMENTS_COLUMN_ID);
				return environmentID != null && environmentID.length() > 0;
				
			} catch (Exception e) {
				return false;
			}
		});
	}
	
	public void waitForRecentActionMessage(String message, int timeoutInSeconds) {
		WebDriverWait wait = new WebDriverWait(this.getWebDriver(), timeoutInSeconds);
		wait.until(driver -> {
			try {
				// Only the first row is checked, so the message must appear at the top of the
				// table. An empty row list throws here, and the catch treats that as not found
				// yet.
				CSPTableRow tableRow = recentActionTable.getRows().get(0);
				String messageString = tableRow.textForColumn(RECENT_ACTIONS_MESSAGE_COLUMN_ID);
				return messageString.contains(message);
				
			} catch (Exception e) {
				return false;
			} 
		});
	}
}
