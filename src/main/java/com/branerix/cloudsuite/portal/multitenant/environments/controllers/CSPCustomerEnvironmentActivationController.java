/*
 * Drives the customer-environment page in a browser to push a datasource and a tenant through
 * provisioning and activation. The constructor nests a datasources page and a provision page under
 * one notebook and puts the buttons and reason input on the controller's view. Each method opens
 * the matching notebook tab before it reads a status. Datasource status comes from the last row's
 * DSProvisionStatusgridColumn cell, and tenant status from the provision page's status label.
 * Dialogs are confirmed by presenting a fresh CSPMessageBoxController, clicking its "0" entry and
 * dismissing it, and WebDriverWait timeouts are in seconds.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.core.views.CSPNotebook;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPWizard;
import com.branerix.cloudsuite.portal.multitenant.suites.views.CSPDatasourcesNotebookPage;
import com.branerix.cloudsuite.portal.multitenant.suites.views.CSPProvisionNotebookPage;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPCustomerEnvironmentActivationController extends CSPViewController {
	
	private CSPNotebook notebook = new CSPNotebook(null,"notebookPropertiesnDs");
	private CSPDatasourcesNotebookPage datasourcesNotebookPage;
	private CSPProvisionNotebookPage provisionNotebookPage;
	private CSPButton provisionDBButton;
	private CSPButton provisionTenantButton;
	private CSPButton activateButton;
	private CSPInput provisionReasonInput;
	private CSPButton submitButton;
	
	public CSPNotebook getNotebook() {
		return notebook;
	}


	public CSPDatasourcesNotebookPage getDatasourcesNotebookPage() {
		return datasourcesNotebookPage;
	}


	public CSPProvisionNotebookPage getProvisionNotebookPage() {
		return provisionNotebookPage;
	}
	
	
	public CSPButton getProvisionDBButton() {
		return provisionDBButton;
	}
	
	
	public CSPButton getProvisionTenantButton() {
		return provisionTenantButton;
	}
	
	
	public CSPButton getActivateButton() {
		return activateButton;
	}
	
	
	public CSPInput getProvisionReasonInput() {
		return provisionReasonInput;
	}
	
	
	public CSPButton getSubmitButton() {
		return submitButton;
	}


	public CSPCustomerEnvironmentActivationController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPCustomerEnvironments");
		getView().addSubview(notebook);
		
		datasourcesNotebookPage = new CSPDatasourcesNotebookPage();
		notebook.addSubview(datasourcesNotebookPage);

		provisionNotebookPage = new CSPProvisionNotebookPage();
		notebook.addSubview(provisionNotebookPage);
		
		// "buttonProvision" is the datasource provision button, clicked by
		// activateDatasourceProvisionStatus; "btnProvision" below is the tenant one, clicked by
		// activateTenantProvisionStatus.
		provisionDBButton = new CSPButton(null, "buttonProvision");
		getView().addSubview(provisionDBButton);
		
		provisionTenantButton = new CSPButton(null, "btnProvision");
		getView().addSubview(provisionTenantButton);
		
		activateButton = new CSPButton(null, "btnActive");
		getView().addSubview(activateButton);
		
		provisionReasonInput = new CSPInput(null, "ChangeRequestReasonEdit");
		getView().addSubview(provisionReasonInput);
		
		submitButton = new CSPButton(null, "btnSave");
		getView().addSubview(submitButton);

	}
	
	/**
	 * Polls until the last datasource row's status equals status, ignoring case, and reprovisions
	 * whenever a poll reads FAILED. The reprovision runs inside the wait's function, so a row
	 * still FAILED on a later poll starts another full wizard run. dbEndPoint is used only there.
	 * Example: status "PROVISIONED", a poll reads "FAILED", the wizard runs, and the reread gives
	 * "PROVISIONING", so the poll returns false and the next one tries again.
	 */
	public void activateDatasourceProvisionStatus(final String status, int timeout, String dbEndPoint) {
		notebook.clickTab(datasourcesNotebookPage.getHTMLAttributeValue());
		WebDriverWait wait = new WebDriverWait(getWebDriver(), timeout);
		wait.until((WebDriver d) -> {
			try {
				datasourcesNotebookPage.getTable().reloadData();
				List<CSPTableRow> rows = datasourcesNotebookPage.getTable().getRows();
				String columnId = "DSProvisionStatusgridColumn";
				System.out.println(columnId +"columnId");
				// An empty table gives index -1, and get throws IndexOutOfBoundsException, which
				// is caught below so the wait polls again.
				int rowIndex = rows.size()-1;
				CSPTableRow row = rows.get(rowIndex);
				System.out.println(rows.size()+"rowSize");
				String currentStatus = row.textForColumn(columnId);
				System.out.println(currentStatus+"currentStatus");
				// Reset on each successful read, so a timeout reports the last row index and
				// status seen, such as index 2 and FAILED.
				wait.withMessage(getClass().toString() + "  Datasource provisioning status did not change to " + status + " for row at index " + rowIndex + ". Current status: " + currentStatus);
				
				if(currentStatus.equalsIgnoreCase("FAILED")) {
					System.out.println("entered if statement");
					getProvisionDBButton().click();
					// A new wizard is built for each reprovision, and the nested wait, bounded by
					// the same timeout, makes the fixed-id element visible before it is clicked.
					CSPDatasourceProvisionWizardController datasourceProvisionWizardController = new CSPDatasourceProvisionWizardController();
					datasourceProvisionWizardController.present(datasourceProvisionWizardController);
					WebDriverWait newwait = new WebDriverWait(getWebDriver(), timeout);
					newwait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[@id=\"ext-comp-1505-displayEl\"]")));
					getWebDriver().findElement(By.xpath("//*[@id=\"ext-comp-1505-displayEl\"]")).click();
					datasourceProvisionWizardController.getNextButton().click();
					datasourceProvisionWizardController.getDbEndpointDropdown().setValue(dbEndPoint);
					datasourceProvisionWizardController.getProvisionButton().click();
					datasourceProvisionWizardController.dismiss();
					System.out.println("provision button clicked");							
					// Confirms the dialog that Provision raises, and the reread below runs only
					// after it is dismissed.
					CSPMessageBoxController messageBox = new CSPMessageBoxController();
					present(messageBox);
					messageBox.click("0");
					messageBox.dismiss();					
				}
				
				// The table is reloaded and read again, so a reprovision's new status is seen.
				datasourcesNotebookPage.getTable().reloadData();
				List<CSPTableRow> latestRows = datasourcesNotebookPage.getTable().getRows();
				String latestColumnId = "DSProvisionStatusgridColumn";
				System.out.println(latestColumnId +"latestColumnId");
				int latestRowIndex = latestRows.size()-1;
				CSPTableRow latestRow = latestRows.get(latestRowIndex);
				System.out.println(latestRows.size()+"rowSize");
				String latestStatus = latestRow.textForColumn(latestColumnId);
				System.out.println(latestStatus+"latestStatus");
				// The whole text is compared, so "provisioned" matches "PROVISIONED" but
				// "PROVISIONING" does not.
				return (latestStatus.equalsIgnoreCase(status));
			} catch (StaleElementReferenceException | IndexOutOfBoundsException e) {
				// If we come across a stale element or no row yet, just return false so we try again.
			}
			return false;
		});
	}
	
	/**
	 * Starts the tenant's activation or provisioning from the label's current text, then waits for
	 * the label to equal status. INACTIVE or NEW, in any case, takes the activate path, which
	 * needs a change-request reason; any other text, such as NOTPROVISIONED, clicks the tenant
	 * provision button. The timeout clock starts at the final until call, not when wait is built,
	 * so the dialog steps are not counted against it.
	 */
	public void activateTenantProvisionStatus(final String status, int timeout) {
		notebook.clickTab(provisionNotebookPage.getHTMLAttributeValue());
		WebDriverWait wait = new WebDriverWait(getWebDriver(), timeout);
		wait.withMessage(getClass().toString() + "  Tenant provisioning status did not change to " + status);
		System.out.println(provisionNotebookPage.getProvisionStatusLabel().getText());
		if(provisionNotebookPage.getProvisionStatusLabel().getText().equalsIgnoreCase("INACTIVE")||provisionNotebookPage.getProvisionStatusLabel().getText().equalsIgnoreCase("NEW")) {	
			System.out.println("entered INACTIVE/NEW");
			getActivateButton().click();
			WebDriverWait newwait = new WebDriverWait(getWebDriver(), 30);
			// A fixed 30-second wait for the reason edit that Activate opens; it and btnSave are
			// found by xpath under the same component names as provisionReasonInput and
			// submitButton.
			newwait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[@data-mgcompnamevalue=\"ChangeRequestReasonEdit\"]")));
			getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue=\"ChangeRequestReasonEdit\"]")).sendKeys("ProvisionTenant");
			getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue=\"btnSave\"]")).click();
			CSPMessageBoxController messageBox = new CSPMessageBoxController();
			present(messageBox);
			messageBox.click("0");
			messageBox.dismiss();							
		}else
		{
			System.out.println("entered NOTPROVISIONED");
			getProvisionTenantButton().click();
			CSPMessageBoxController messageBox = new CSPMessageBoxController();
			present(messageBox);
			messageBox.click("0");
			messageBox.dismiss();							
		}
		wait.until((WebDriver d) -> {
			return (provisionNotebookPage.getProvisionStatusLabel().getText().equalsIgnoreCase(status));
		});
	}
	
	/**
	 * Takes only the activate path: it waits for NEW, enters the reason "ProvisionTenant",
	 * confirms, and then waits up to timeout seconds for status.
	 */
	public void activateTenant(final String status, int timeout) {
		notebook.clickTab(provisionNotebookPage.getHTMLAttributeValue());
		WebDriverWait wait = new WebDriverWait(getWebDriver(), timeout);
		wait.withMessage(getClass().toString() + "  Tenant provisioning status did not change to " + status);
		System.out.println(provisionNotebookPage.getProvisionStatusLabel().getText());
		// This loop has no time limit and no pause, and timeout does not apply to it; it ends only
		// once the label reads NEW, ignoring case.
		do {
			String tenantStatus = provisionNotebookPage.getProvisionStatusLabel().getText();
			System.out.println(tenantStatus);
		} while (!provisionNotebookPage.getProvisionStatusLabel().getText().equalsIgnoreCase("NEW"));
		getActivateButton().click();
		WebDriverWait newwait = new WebDriverWait(getWebDriver(), 30);
		newwait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[@data-mgcompnamevalue=\"ChangeRequestReasonEdit\"]")));
		getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue=\"ChangeRequestReasonEdit\"]")).sendKeys("ProvisionTenant");
		getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue=\"btnSave\"]")).click();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();							
		wait.until((WebDriver d) -> {
			return (provisionNotebookPage.getProvisionStatusLabel().getText().equalsIgnoreCase(status));
		});
	}
	/**
	 * For product CSI, in any case, it waits for NEW and runs the same activation steps as
	 * activateTenant. Every path then waits, with no time limit, until the label reads ACTIVE,
	 * ignoring case.
	 */
	public void activateTenantIndefinitely(CSPWizard wizard) {
		notebook.clickTab(provisionNotebookPage.getHTMLAttributeValue());
		System.out.println(provisionNotebookPage.getProvisionStatusLabel().getText());
		if(wizard.product.equalsIgnoreCase("CSI")) {
		do {
				String tenantStatus = provisionNotebookPage.getProvisionStatusLabel().getText();
				System.out.println(tenantStatus);
			}while(!provisionNotebookPage.getProvisionStatusLabel().getText().equalsIgnoreCase("NEW"));
		getActivateButton().click();
		WebDriverWait newwait = new WebDriverWait(getWebDriver(), 30);
		newwait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[@data-mgcompnamevalue=\"ChangeRequestReasonEdit\"]")));
		getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue=\"ChangeRequestReasonEdit\"]")).sendKeys("ProvisionTenant");
		getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue=\"btnSave\"]")).click();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();
		}
		System.out.println(provisionNotebookPage.getProvisionStatusLabel().getText());
		// Runs for every product; for products other than CSI the method clicks nothing and only
		// waits here.
		do {
			String tenantStatus = provisionNotebookPage.getProvisionStatusLabel().getText();
			System.out.println(tenantStatus);
		} while (!provisionNotebookPage.getProvisionStatusLabel().getText().equalsIgnoreCase("ACTIVE"));
	}
}
