/*
 * Waits on provisioning status inside the customer environments view, which holds a notebook with
 * a datasources page and a provision page. Each wait method first clicks its page's tab, keyed by
 * the page's HTML attribute value. It then polls with a WebDriverWait until the status text
 * contains the expected string, or until the timeout, in seconds, expires and the wait throws.
 */
package com.branerix.cloudsuite.multitenant.controllers;

import com.branerix.cloudsuite.multitenant.views.CSPDatasourcesNotebookPage;
import com.branerix.cloudsuite.multitenant.views.CSPProvisionNotebookPage;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPNotebook;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;

import java.util.List;

import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPCustomerEnvironmentsController extends CSPViewController {
	
	private CSPNotebook notebook = new CSPNotebook(null, "notebookPropertiesnDs");
	private CSPDatasourcesNotebookPage datasourcesNotebookPage;
	private CSPProvisionNotebookPage provisionNotebookPage;

	
	public CSPNotebook getNotebook() {
		return notebook;
	}

	public CSPDatasourcesNotebookPage getDatasourcesNotebookPage() {
		return datasourcesNotebookPage;
	}

	public CSPProvisionNotebookPage getProvisionNotebookPage() {
		return provisionNotebookPage;
	}

	public CSPCustomerEnvironmentsController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPCustomerEnvironments");
		getView().addSubview(notebook);
		datasourcesNotebookPage = new CSPDatasourcesNotebookPage();
		notebook.addSubview(datasourcesNotebookPage);
		provisionNotebookPage = new CSPProvisionNotebookPage();
		notebook.addSubview(provisionNotebookPage);
	}
	
	public void waitForDatasourceProvisionStatus(String status, int timeout) {
		notebook.clickTab(datasourcesNotebookPage.getHTMLAttributeValue());
		WebDriverWait wait = new WebDriverWait(getWebDriver(), timeout);
		// Each poll reloads the table and reads only the last row, so the check follows the newest
		// datasource. The table must hold a row, since an empty one makes get(-1) throw. A stale
		// element during reload counts as not yet matched, and the next poll retries.
		wait.until(d -> {
			try {
				datasourcesNotebookPage.getTable().reloadData();
				List<CSPTableRow> rows = datasourcesNotebookPage.getTable().getRows();
				final String columnId = "DSProvisionStatusgridColumn";

				int rowIndex = rows.size() - 1;
				CSPTableRow row = rows.get(rowIndex);
				String currentStatus = row.textForColumn(columnId);
				// Set inside the poll so that, on timeout, the message reports the row index and
				// the status from the latest poll rather than from the first.
				wait.withMessage(this.getClass().toString() + "  Datasource provisioning status did not change to " + status + " for row at index " + rowIndex + ". Current status: " + currentStatus);
				return currentStatus.contains(status);
			} catch (StaleElementReferenceException e) {
				return false;
			}
		});
	}
	
	public void waitForTenantProvisionStatus(String status, int timeout) {
		notebook.clickTab(provisionNotebookPage.getHTMLAttributeValue());
		WebDriverWait wait = new WebDriverWait(getWebDriver(), timeout);
		// Set once before polling because nothing in this message changes between polls.
		wait.withMessage(this.getClass().toString() + "  Tenant provisioning status did not change to " + status);
		wait.until(d -> {
			return provisionNotebookPage.getProvisionStatusLabel().getText().contains(status) ;
		});
	}
}
