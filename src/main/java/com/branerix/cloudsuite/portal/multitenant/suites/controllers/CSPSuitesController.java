/*
 * Drives the suite instances screen: a notebook holding a details page, plus a resume button.
 * resumeSuite reopens the provisioning wizard from a suite, refills its tenant pages, provisions,
 * and confirms the message box that follows. verifyCustomerEnvironment opens the environments
 * screen for one product row, waits for its datasource and tenant statuses, and pops back.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPNotebook;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;
import com.branerix.cloudsuite.portal.multitenant.environments.controllers.CSPCustomerEnvironmentsController;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPTenant;
import com.branerix.cloudsuite.portal.multitenant.suites.views.CSPSuitesDetailsNotebookPage;

import java.util.List;

public class CSPSuitesController extends CSPViewController {
	public CSPNotebook getNotebook() {
		return notebook;
	}

	public CSPSuitesDetailsNotebookPage getDetailsNotebookPage() {
		return detailsNotebookPage;
	}
	
	public CSPButton getResumeButton() {
		return resumeButton;
	}

	private CSPNotebook notebook;
	private CSPSuitesDetailsNotebookPage detailsNotebookPage;
	private CSPButton resumeButton;
	
	public CSPSuitesController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPSuiteInstances");
		notebook = new CSPNotebook(null, "SuitesNotebook");
		getView().addSubview(notebook);
		
		detailsNotebookPage = new CSPSuitesDetailsNotebookPage();
		notebook.addSubview(detailsNotebookPage);
		
		resumeButton = new CSPButton(null, "ResumeBtn");
		getView().addSubview(resumeButton);
	}
	
	/**
	 * Unlike provisionSuite, no suite values are set here: Next is clicked at once, leaving the
	 * first page as it stands. An empty tenant list goes straight to Provision.
	 */
	public void resumeSuite(List<CSPTenant> tenants, List<String> productNames) {
		resumeButton.click();
		CSPSuiteProvisiongWizardController suiteProvisiongWizardController = new CSPSuiteProvisiongWizardController();
		present(suiteProvisiongWizardController);
		
		suiteProvisiongWizardController.getNextButton().click();
		for (int i = 0; i < tenants.size(); i++) {
			CSPTenant tenant = tenants.get(i);
			suiteProvisiongWizardController.setTenant(tenant);
			
			// After the first tenant is filled, Previous then Next revisits its page. Every tenant
			// but the last then takes one Next, so Provision runs on the last page.
			if (i == 0) {
				suiteProvisiongWizardController.getPreviousButton().click();
				suiteProvisiongWizardController.getNextButton().click();
			}
			if (i < tenants.size() - 1) {
				suiteProvisiongWizardController.getNextButton().click();
			}
		}
		suiteProvisiongWizardController.getProvisionButton().click();
		
		// The wizard is dismissed before the message box is presented. The box's "0" choice is
		// then clicked and the box is dismissed.
		suiteProvisiongWizardController.dismiss();
		
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();
	}
	
	public void verifyCustomerEnvironment(String productName, String datasourceStatus, String tenantStatus, int timeout) {
		String productNameColumnId = "ProductGridCol";
		// The product match is a case-insensitive substring test, so "fin" matches a row reading
		// "Finance Suite". The column id is the same string the wizard uses for its product
		// column.
		CSPTableRow row = detailsNotebookPage.getEnvironmentsTable().row(r -> {return r.textForColumn(productNameColumnId).toLowerCase().contains(productName.toLowerCase());});
			
		String environmentsColumnId = "CustEnvGridCol";
		row.clickColumn(environmentsColumnId);
				
		CSPCustomerEnvironmentsController customerEnvironmentsController = new CSPCustomerEnvironmentsController();
		// The pushed environments screen is waited on for datasource status, then tenant status,
		// each with the full timeout, so the total wait can reach twice that value. It is then
		// popped, leaving the navigation stack as it was.
		CSPApplication.getWindowController().getNavigationController().push(customerEnvironmentsController);
		
		customerEnvironmentsController.waitForDatasourceProvisionStatus(datasourceStatus, timeout);
		customerEnvironmentsController.waitForTenantProvisionStatus(tenantStatus, timeout);
		
		CSPApplication.getWindowController().getNavigationController().pop();
	}
}
