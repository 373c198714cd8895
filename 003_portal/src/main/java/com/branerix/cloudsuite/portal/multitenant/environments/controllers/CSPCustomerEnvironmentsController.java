package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPNotebook;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;
import com.branerix.cloudsuite.portal.multitenant.suites.views.CSPDatasourcesNotebookPage;
import com.branerix.cloudsuite.portal.multitenant.suites.views.CSPProvisionNotebookPage;

import java.util.List;

import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Read-only controller for the same view; it only waits for status changes and never clicks
 * provisioning buttons.
 */
public class CSPCustomerEnvironmentsController extends CSPViewController {

	private CSPNotebook notebook = new CSPNotebook(null, "notebookPropertiesnDs");

	public CSPNotebook getNotebook() {
		return notebook;
	}

	private CSPDatasourcesNotebookPage datasourcesNotebookPage;

	public CSPDatasourcesNotebookPage getDatasourcesNotebookPage() {
		return datasourcesNotebookPage;
	}

	private CSPProvisionNotebookPage provisionNotebookPage;

	public CSPProvisionNotebookPage getProvisionNotebookPage() {
		return provisionNotebookPage;
	}

	public CSPCustomerEnvironmentsController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPCustomerEnvironments");

		getView().addSubview(notebook);

		datasourcesNotebookPage = new CSPDatasourcesNotebookPage();
		this.notebook.addSubview(datasourcesNotebookPage);

		provisionNotebookPage = new CSPProvisionNotebookPage();
		this.notebook.addSubview(provisionNotebookPage);
	}

	/**
	 * Waits until the last datasource row's status contains status; the match is case sensitive
	 * and by substring.
	 */
	public void waitForDatasourceProvisionStatus(String status, int timeout) {
		this.notebook.clickTab(datasourcesNotebookPage.getHTMLAttributeValue());

		WebDriverWait wait = new WebDriverWait(this.getWebDriver(), timeout);
		wait.until(tc -> {
			try {
				datasourcesNotebookPage.getTable().reloadData();

				List<CSPTableRow> rows = datasourcesNotebookPage.getTable().getRows();
				String columnId = "DSProvisionStatusgridColumn";
				int rowIndex = rows.size() - 1;
				CSPTableRow row = rows.get(rowIndex);
				String currentStatus = row.textForColumn(columnId);

				wait.withMessage(getClass().toString() + "  Datasource provisioning status did not change to " + status + " for row at index " + rowIndex + ". Current status: " + currentStatus);

				// Substring match: waiting for "ACTIVE" is also met by "INACTIVE".
				return currentStatus.contains(status);
			} catch (StaleElementReferenceException e) {
				return false;
			}
		});
	}
	
	public void waitForTenantProvisionStatus(String status, int timeout) {
		this.notebook.clickTab(provisionNotebookPage.getHTMLAttributeValue());

		WebDriverWait wait = new WebDriverWait(this.getWebDriver(), timeout);
		// Set once, before polling, since the label text is not included in the message.
		wait.withMessage(getClass().toString() + "  Tenant provisioning status did not change to " + status);
		wait.until(tc -> provisionNotebookPage.getProvisionStatusLabel().getText().contains(status));
	}
	
	
	/**
	 * Two phases: up to 300 seconds for UPDATING, then up to 2600 seconds for a status containing
	 * ACTIVE.
	 */
	public void waitForTenantStatus() {
		

		WebDriverWait waitForStatus = new WebDriverWait(CSPApplication.getWebDriver(), 300);
		waitForStatus.withMessage("The status did not change to UPDATING within the given timeframe.");
		waitForStatus.until(d -> {
			String newstatus = provisionNotebookPage.getProvisionStatusLabel().getText();
			try { 
				// Each poll sleeps 30 seconds after reading, so the wait detects a change at most
				// every 30 seconds or so.
				Thread.sleep(30000);
				} catch (InterruptedException e) { e.printStackTrace(); }
			System.out.println(newstatus + "status1");
			return newstatus.contains("UPDATING");	});
		
		// waiting for status to be ACTIVE 
		WebDriverWait waitForNewStatus = new WebDriverWait(CSPApplication.getWebDriver(), 2600);
		waitForNewStatus.withMessage("The status did not change to NEW/ACTIVE within the given timeframe.");
		waitForNewStatus.until(d -> {
			String newstatus = provisionNotebookPage.getProvisionStatusLabel().getText();
			try {
				Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					}
			// NOTPROVISIONED aborts at once instead of waiting out the 2600 seconds.
			if(newstatus.equalsIgnoreCase("NOTPROVISIONED")) { throw new RuntimeException("The status changed to NOTPROVISIONED");
			}
			System.out.println(newstatus + "status1");
			return newstatus.contains("ACTIVE");
			});

	}
}
