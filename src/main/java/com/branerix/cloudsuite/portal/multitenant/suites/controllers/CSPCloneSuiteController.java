/*
 * Drives a suite clone through the portal's suites screen. cloneSuite makes sure the golden-tenant
 * box is checked, opens the clone wizard, fills the customer and target type, then one page per
 * tenant, then the schedule. It then confirms two message boxes and clicks Clone. Afterwards it
 * closes the side panel and clears the form. statusCheck polls the latest status cell until the
 * job reports progress or an outcome. verifyCloneCustomerEnvironment opens a product's
 * environments view, waits for a tenant status there, and navigates back. The method calls share
 * one web driver, so each call assumes the page state the previous step left behind.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPCheckbox;
import com.branerix.cloudsuite.portal.core.views.CSPNotebook;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;
import com.branerix.cloudsuite.portal.multitenant.environments.controllers.CSPCustomerEnvironmentsController;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPTenant;
import com.branerix.cloudsuite.portal.multitenant.suites.views.CSPSuitesDetailsNotebookPage;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPCloneSuiteController extends CSPViewController{
	
	/**
	 * Found by the component name "SuitesNotebook"; the details page added to it supplies the
	 * environments table that verifyCloneCustomerEnvironment searches.
	 */
	private CSPNotebook notebook = new CSPNotebook(null, "SuitesNotebook");
	private CSPSuitesDetailsNotebookPage detailsNotebookPage;
	private CSPButton cloneTenantButton;
	private CSPButton clearButton;
	private CSPCheckbox goldenTenantCheckBox;
	
	
	public CSPNotebook getNotebook() {
		return notebook;
	}
	
	public CSPSuitesDetailsNotebookPage getDetailsNotebookPage() {
		return detailsNotebookPage;
	}
	
	public CSPButton getCloneButton() {
		return cloneTenantButton;
	}
	
	public CSPButton getClearButton() {
		return clearButton;
	}
	
	public CSPCheckbox getGoldenTenantCheckBox() {
		return goldenTenantCheckBox;
	}
	
	/**
	 * Registers each control under the view found by component name "CSPSuiteInstances"; the
	 * getters return these same instances rather than new lookups.
	 */
	public CSPCloneSuiteController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPSuiteInstances");

		getView().addSubview(notebook);

		detailsNotebookPage = new CSPSuitesDetailsNotebookPage();
		notebook.addSubview(detailsNotebookPage);
		
		cloneTenantButton = new CSPButton(null, "CloneBtn");
		getView().addSubview(cloneTenantButton);
		
		clearButton = new CSPButton(null, "ClearBtn");
		getView().addSubview(clearButton);
		
		goldenTenantCheckBox = new CSPCheckbox(null, "GoldenTenantCheckBox");
		getView().addSubview(goldenTenantCheckBox);
	}
	
	public void cloneSuite	(
		List<CSPTenant> tenants,
		List<String> productNames,
		String customer,
		String targetTenantType,
		String mingleNotification,
		String scheduleDate,
		String windowDropdown)	{
		
		// Read straight from the page because only the value "false" leads to toggling below.
		String goldenTenantToggle = getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue=\"GoldenTenantCheckBox\" ]")).getAttribute("aria-checked");
		System.out.println(goldenTenantToggle);
		
		// Toggles only when unchecked, so an already checked box stays checked and no prompt
		// appears.
		if(goldenTenantToggle.trim().equalsIgnoreCase("false")){
		
		goldenTenantCheckBox.toggle();
		
		WebDriverWait wait = new WebDriverWait(CSPApplication.getWebDriver(), 20);
		// Toggling raises a prompt; this waits up to 20 seconds for an element whose text contains
		// "Yes", and the first such match is clicked.
		wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[contains(text(),'Yes')]")));
		
		getWebDriver().findElement(By.xpath("//*[contains(text(),'Yes')]")).click();
		
		}
		
		cloneTenantButton.click();
		
		CSPCloneSuiteProvisioningWizardController cloneSuiteProvisioningWizardController = new CSPCloneSuiteProvisioningWizardController();
		cloneSuiteProvisioningWizardController.present(cloneSuiteProvisioningWizardController);
		
		// toggle flips whatever state the box has, so the result depends on the state the wizard
		// opens in.
		cloneSuiteProvisioningWizardController.getSameAsSourceTenantCustomerCheckBox().toggle();
		
		cloneSuiteProvisioningWizardController.getCustomerDropdown().setValue(customer);
		cloneSuiteProvisioningWizardController.getTargetTenantTypeDropdown().setValue(targetTenantType);
		
		cloneSuiteProvisioningWizardController.getDeactivateTenantCheckBox().toggle();
		cloneSuiteProvisioningWizardController.getNextButton().click();

		// Trace with two tenants: i=0 fills the page, then clicks Previous, Next, Next; i=1 fills
		// the page, then clicks Next once. The wizard then stands on the schedule page.
		for (int i=0; i < tenants.size(); i++)	{
			CSPTenant tenant = tenants.get(i);
			cloneSuiteProvisioningWizardController.setTenant(tenant);
			
			if(i == 0){
				cloneSuiteProvisioningWizardController.getPreviousButton().click();
				cloneSuiteProvisioningWizardController.getNextButton().click();
				cloneSuiteProvisioningWizardController.getNextButton().click();
			}
			
			else if (i <= tenants.size() - 1){
				cloneSuiteProvisioningWizardController.getNextButton().click();
			}
		}
		
		// Reached after the tenant loop; with an empty tenant list no tenant page is filled or
		// advanced past.
		cloneSuiteProvisioningWizardController.getScheduleDate().setValue(scheduleDate);
		cloneSuiteProvisioningWizardController.getWindowDropdown().setValue(windowDropdown);
		
		// The first button ("0") of the message box raised after scheduling is clicked before
		// Clone can be pressed.
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		this.present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();
		
		cloneSuiteProvisioningWizardController.getCloneButton().click();
		
		// The wizard is dismissed before the confirmation box that follows the clone is handled.
		cloneSuiteProvisioningWizardController.dismiss();
		
		CSPMessageBoxController okMessageBox = new CSPMessageBoxController();
		this.present(okMessageBox);
		okMessageBox.click("0");
		okMessageBox.dismiss();
		
		// XPath positions start at 1, so [2] picks the second element in document order whose text
		// contains " Close Panel".
		getWebDriver().findElement(By.xpath("(//*[contains(text(),' Close Panel')])[2]")).click();
		
		getWebDriver().findElement(By.xpath("//button[@data-mgcompnamevalue='ClearBtn']")).click();
		
	}
	
	/**
	 * Waits up to 300 seconds; with the 30-second sleep in each poll that allows roughly ten
	 * polls. It passes on text containing "PROGRESS" (case-sensitive) or equal to SUCCESS or
	 * FAILURE in any case, and otherwise fails with the message set below.
	 */
	public void statusCheck() {
		WebDriverWait waitForStatus = new WebDriverWait(CSPApplication.getWebDriver(), 300);

		waitForStatus.withMessage("The status did not change to InProgress/success/failure within the given timeframe.");
		// Each poll pauses 30 seconds before re-reading the latest status column
		waitForStatus.until((d) -> {		
			String status = CSPApplication.getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='RecentStatusGridCol']")).getText();
			
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				// An interrupt is only printed; the poll goes on to re-read the status.
				e.printStackTrace();
			}

			// This read, taken after the sleep, is the value that is printed and tested.
			status = CSPApplication.getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='RecentStatusGridCol']")).getText();
			System.out.println(status + "status1");

			return status.contains("PROGRESS") ||  status.equalsIgnoreCase("SUCCESS") || status.equalsIgnoreCase("FAILURE");
		});
	}
	
	/**
	 * Picks the environments-table row whose product column contains productName ignoring case,
	 * e.g. "ln" matches "LN Suite".
	 */
	public void verifyCloneCustomerEnvironment(String productName, String tenantStatus, int timeout)	{
		String productNameColumnId = "ProductGridCol";
		CSPTableRow row = detailsNotebookPage.getEnvironmentsTable()
				.row(r -> r.textForColumn(productNameColumnId).toLowerCase()
						.contains(productName.toLowerCase()));
		
		String environmentsColumnId = "CustEnvGridCol";
		// Clicking the environments cell opens that product's customer environments view.
		row.clickColumn(environmentsColumnId);
	    CSPCustomerEnvironmentsController customerEnvironmentsController = new CSPCustomerEnvironmentsController();
	    CSPApplication.getWindowController().getNavigationController().push(customerEnvironmentsController);
	    customerEnvironmentsController.waitForTenantProvisionStatus(tenantStatus, timeout);
	    // Pops the pushed controller so later calls act on the suites screen again; timeout is
	    // passed on unchanged to waitForTenantProvisionStatus.
	    CSPApplication.getWindowController().getNavigationController().pop();
	
	}
}
