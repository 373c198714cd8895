/*
 * Watches the customer-environment page until a new environment, its datasource and its tenant
 * reach given states, without clicking any provisioning control. The constructor nests the
 * datasources and provision pages under a notebook, and each status method opens the needed tab
 * before reading. Datasource status is the last row's DSProvisionStatusgridColumn cell, and tenant
 * status is the provision page's label. waitForCustomerEnvironmentID and
 * waitForDatasourceProvisionIndefinitely loop with no overall limit, while the rest use
 * WebDriverWait timeouts in seconds.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPNotebook;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;
import com.branerix.cloudsuite.portal.multitenant.suites.views.CSPDatasourcesNotebookPage;
import com.branerix.cloudsuite.portal.multitenant.suites.views.CSPProvisionNotebookPage;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPCustomerEnvironmentsController extends CSPViewController {
	
	/**
	 * Same value as the column name hard-coded in the xpaths of waitForCustomerEnvironmentID.
	 */
	public static final String ENVIRONMENTS_COLUMN_ID = "EnvIDGridCol";
	private CSPNotebook notebook = new CSPNotebook(null,"notebookPropertiesnDs");
	private CSPTable environmentsTable;
	private CSPDatasourcesNotebookPage datasourcesNotebookPage;
	private CSPProvisionNotebookPage provisionNotebookPage;
	
	public CSPNotebook getNotebook() {
		return notebook;
	}


	public CSPTable getEnvironmentsTable() {
		return environmentsTable;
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
	
	
	/**
	 * Waits up to 20 seconds for the first environment ID cell. Then, about every 30 seconds, it
	 * clicks Search and rereads that cell until the text has at least two characters. Example: ""
	 * or "7" repeats the loop, and "12" ends it. Each search-button check reuses the 20-second
	 * wait.
	 */
	public void waitForCustomerEnvironmentID() {
		WebDriverWait wait = new WebDriverWait(getWebDriver(), 20);		
		wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("(//*[@data-mgcompnamevalue='EnvIDGridCol'])[1]")));
		String environmentId;
		do {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
					e.printStackTrace();
			}
			wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//*[@data-mgcompnamevalue='SearchButton']")));
			getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='SearchButton']")).click();
			environmentId = getWebDriver().findElement(By.xpath("(//*[@data-mgcompnamevalue='EnvIDGridCol'])[1]")).getText();
			System.out.println(environmentId+"environmentsColumndId" +environmentId.length());
		} while(environmentId.length()<=1);
	}
	
	/**
	 * Clicks the tab, pauses two seconds and clicks it again. It then rereads the last row's
	 * status with no pause or time limit until the status equals PROVISIONED, ignoring case.
	 */
	public void waitForDatasourceProvisionIndefinitely() {
		notebook.clickTab(datasourcesNotebookPage.getHTMLAttributeValue());
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
				e.printStackTrace();
		}
		notebook.clickTab(datasourcesNotebookPage.getHTMLAttributeValue());
		// Starting at null keeps the loop going when early reads throw, since
		// "PROVISIONED".equalsIgnoreCase(null) is false; a failed read leaves the previous status
		// in place.
		String currentStatus = null;
			
			do {
				try {
					datasourcesNotebookPage.getTable().reloadData();
					List<CSPTableRow> rows = datasourcesNotebookPage.getTable().getRows();
					String columnId = "DSProvisionStatusgridColumn";
					
					// An empty table throws IndexOutOfBoundsException, which is caught below so the
					// loop reads again.
					int rowIndex = rows.size()-1;
					CSPTableRow row = rows.get(rowIndex);
					currentStatus = row.textForColumn(columnId);
					System.out.println(currentStatus+"currentStatus");
				} catch (StaleElementReferenceException | IndexOutOfBoundsException e) {
					// Stale rows, or none yet, are read again on the next pass.
				}
			}while(!"PROVISIONED".equalsIgnoreCase(currentStatus));
	}
	
	
	/**
	 * Like the activation controller, this compares the whole status, ignoring case.
	 */
	public void waitForDatasourceProvisionStatus(final String status, int timeout) {
		notebook.clickTab(datasourcesNotebookPage.getHTMLAttributeValue());
		WebDriverWait wait = new WebDriverWait(getWebDriver(), timeout);
		wait.until((WebDriver d) -> {
			try {
				datasourcesNotebookPage.getTable().reloadData();
				List<CSPTableRow> rows = datasourcesNotebookPage.getTable().getRows();
				String columnId = "DSProvisionStatusgridColumn";
				
				int rowIndex = rows.size()-1;
				CSPTableRow row = rows.get(rowIndex);
				String currentStatus = row.textForColumn(columnId);
				// Set on each read, so a timeout names the last row index and status seen.
				wait.withMessage(getClass().toString() + "  Datasource provisioning status did not change to " + status + " for row at index " + rowIndex + ". Current status: " + currentStatus);
				return currentStatus.equalsIgnoreCase(status);
			} catch (StaleElementReferenceException | IndexOutOfBoundsException e) {
				// If we come across a stale element or no row yet, just return false so we try again.
			}
			return false;
		});
	}
	
	
	/**
	 * Polls the provision label until its text equals status, ignoring case, or timeout seconds
	 * pass.
	 */
	public void waitForTenantProvisionStatus(final String status, int timeout) {
		notebook.clickTab(provisionNotebookPage.getHTMLAttributeValue());
		WebDriverWait wait = new WebDriverWait(getWebDriver(), timeout);
		wait.withMessage(getClass().toString() + "  Tenant provisioning status did not change to " + status);
		wait.until((WebDriver d) -> {
				return (provisionNotebookPage.getProvisionStatusLabel().getText().equalsIgnoreCase(status));
		});
	}
	/**
	 * Waits up to 300 seconds for UPDATING, then up to 2600 seconds for a label reading ACTIVE.
	 * NOTPROVISIONED fails the second wait at once.
	 */
	public void waitForTenantStatus() {
		// Each poll reads the label and then sleeps 30 seconds, so the result reflects text read
		// before the sleep, and about ten reads fit in 300 seconds. The check is a case-sensitive
		// substring: "UPDATING 50%" passes and "updating" does not.
		WebDriverWait waitForStatus = new WebDriverWait(CSPApplication.getWebDriver(), 300);
		waitForStatus.withMessage("The status did not change to UPDATING within the given timeframe.");
		waitForStatus.until((WebDriver d) -> {
			String newstatus = provisionNotebookPage.getProvisionStatusLabel().getText();
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println(newstatus+"status1");
			return newstatus.contains("UPDATING");
		});
		WebDriverWait waitForNewStatus = new WebDriverWait(CSPApplication.getWebDriver(), 2600);
		waitForNewStatus.withMessage("The status did not change to NEW/ACTIVE within the given timeframe.");
		// Only ACTIVE, ignoring case, ends this phase; NEW keeps it polling.
		waitForNewStatus.until((WebDriver d) -> {
			String newstatus = provisionNotebookPage.getProvisionStatusLabel().getText();
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(newstatus.equalsIgnoreCase("NOTPROVISIONED"))
			{
				// RuntimeException is not among the exceptions WebDriverWait ignores, so it leaves
				// until and the method.
				throw new RuntimeException("The status changed to NOTPROVISIONED");
			}
				System.out.println(newstatus+"status1");
				return newstatus.equalsIgnoreCase("ACTIVE");
		});
	}

}
