package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.core.views.CSPNotebook;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;
import com.branerix.cloudsuite.portal.multitenant.suites.views.CSPDatasourcesNotebookPage;
import com.branerix.cloudsuite.portal.multitenant.suites.views.CSPProvisionNotebookPage;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Controller for the "CSPCustomerEnvironments" view that can also re-provision failed datasources
 * and activate inactive tenants.
 */
public class CSPCustomerEnvironmentActivationController extends CSPViewController {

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
	
	
	private CSPButton provisionDBButton;
	public CSPButton getProvisionDBButton() {
		return provisionDBButton;
	}
	
	private CSPButton activateButton;
	public CSPButton getActivateButton() {
		return activateButton;
	}
	
	private CSPInput provisionReasonInput;
	
	public CSPInput getProvisionReasonInput() {
		return provisionReasonInput;
	}

	private CSPButton submitButton;
	
	public CSPButton getSubmitButton() {
		return submitButton;
	}
	

	public CSPCustomerEnvironmentActivationController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPCustomerEnvironments");
		
		getView().addSubview(notebook);
		
		
		datasourcesNotebookPage = new CSPDatasourcesNotebookPage();
		this.notebook.addSubview(datasourcesNotebookPage);

		provisionNotebookPage = new CSPProvisionNotebookPage();
		this.notebook.addSubview(provisionNotebookPage);
		
		provisionDBButton = new CSPButton(null, "buttonProvision");
		getView().addSubview(this.provisionDBButton);
		
		activateButton = new CSPButton(null, "btnActive");
		getView().addSubview(this.activateButton);
		
		provisionReasonInput = new CSPInput(null, "ChangeRequestReasonEdit");
		getView().addSubview(this.provisionReasonInput);
		
		submitButton = new CSPButton(null, "btnSave");
		getView().addSubview(this.submitButton);
	}
	
	/**
	 * Polls the last datasource row until its status matches status, ignoring case; a FAILED row
	 * triggers one re-provision through the wizard using dbEndPoint.
	 */
	public void activateDatasourceProvisionStatus(String status, int timeout, String dbEndPoint) {
		this.notebook.clickTab(datasourcesNotebookPage.getHTMLAttributeValue());

		WebDriverWait wait = new WebDriverWait(this.getWebDriver(), timeout);
		// The lambda reloads the table on every poll; an empty table makes rows.get(-1) throw and
		// end the wait.
		wait.until(tc -> {
			try {
				datasourcesNotebookPage.getTable().reloadData();

				List<CSPTableRow> rows = datasourcesNotebookPage.getTable().getRows();
				String columnId = "DSProvisionStatusgridColumn";
				System.out.println(columnId + "columnId");
				int rowIndex = rows.size() - 1;
				CSPTableRow row = rows.get(rowIndex);
				System.out.println(rows.size() + "rowSize");
				String currentStatus = row.textForColumn(columnId);
				
				System.out.println(currentStatus + "currentStatus");
				
				// Updates the timeout message on each poll so a failure reports the last row index
				// and status seen.
				wait.withMessage(getClass().toString() + "  Datasource provisioning status did not change to " + status + " for row at index " + rowIndex + ". Current status: " + currentStatus);

				// Re-provisioning runs on every poll that still reads FAILED, so a slow status
				// change can open the wizard again.
				if (currentStatus.equalsIgnoreCase("FAILED")) {
					System.out.println("entered if statement");
					this.provisionDBButton.click();
					//provision wizard
					CSPDatasourceProvisionWizardController datasourceProvisionWizardController = new CSPDatasourceProvisionWizardController();
					datasourceProvisionWizardController.present(datasourceProvisionWizardController);
					WebDriverWait newwait = new WebDriverWait(this.getWebDriver(), timeout);
					newwait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[@id=\"ext-comp-1478-displayEl\"]"))); 
					this.getWebDriver().findElement(By.xpath("//*[@id=\"ext-comp-1478-displayEl\"]")).click();
					
					datasourceProvisionWizardController.getNextButton().click();
					
					datasourceProvisionWizardController.getDbEndpointDropdown().setValue(dbEndPoint);
					datasourceProvisionWizardController.getProvisionButton().click();
					datasourceProvisionWizardController.dismiss();
					System.out.println("provision button clicked");
					//message box
					CSPMessageBoxController messageBox = new CSPMessageBoxController();
					present(messageBox);
					messageBox.click("0");
					messageBox.dismiss();
					
					
					
				}

				int rowIndex1 = rows.size() - 1;
				CSPTableRow row1 = rows.get(rowIndex1);
				
				// This reads the row fetched before the re-provision, so latestStatus holds the
				// same text as currentStatus.
				String latestStatus = row.textForColumn(columnId);
				
				System.out.println(latestStatus + "latestStatus");
				
				// This nested wait re-tests a fixed value, so it either returns at once or waits
				// out the full timeout.
				wait.until(tc1 -> {
					return latestStatus.equalsIgnoreCase(status);
				});
				return latestStatus.equalsIgnoreCase(status);
				
			} catch (StaleElementReferenceException e) {
				return false;
			}
		});
	}
	
	/**
	 * Activates the tenant first if its label reads INACTIVE, then waits up to timeout seconds for
	 * the label to equal status, ignoring case.
	 */
	public void activateTenantProvisionStatus(String status, int timeout) {
		this.notebook.clickTab(provisionNotebookPage.getHTMLAttributeValue());

		WebDriverWait wait = new WebDriverWait(this.getWebDriver(), timeout);
		wait.withMessage(getClass().toString() + "  Tenant provisioning status did not change to " + status);

		if(provisionNotebookPage.getProvisionStatusLabel().getText().equalsIgnoreCase("INACTIVE")) {
			System.out.println("entered if");
			this.getActivateButton().click();
			WebDriverWait newwait = new WebDriverWait(this.getWebDriver(), 30);
			// The reason field appears only after Activate is clicked; waits up to 30 seconds for
			// it before typing.
			newwait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[@data-mgcompnamevalue=\"ChangeRequestReasonEdit\"]"))); 
			
			
			this.getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue=\"ChangeRequestReasonEdit\"]")).sendKeys("ProvisionTenant");
			this.getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue=\"btnSave\"]")).click();
			
			//change request reason and message box
			CSPMessageBoxController messageBox = new CSPMessageBoxController();
			// Confirms the change request by clicking the first message box button.
			present(messageBox);
			messageBox.click("0");
			messageBox.dismiss();
			
			
		}
		
		wait.until(tc -> {
			return provisionNotebookPage.getProvisionStatusLabel().getText().equalsIgnoreCase(status);
		});

	}
}
