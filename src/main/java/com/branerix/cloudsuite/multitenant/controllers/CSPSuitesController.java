/*
 * Works with the suite instances view. resumeSuite reopens the provisioning wizard through the
 * Resume button and re-enters tenant settings. verifyCustomerEnvironment opens a product's
 * customer environments from the details notebook page and waits for its datasource and tenant
 * statuses.
 */
package com.branerix.cloudsuite.multitenant.controllers;

import com.branerix.cloudsuite.multitenant.models.CSPTenant;
import com.branerix.cloudsuite.multitenant.views.CSPSuitesDetailsNotebookPage;
import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPNotebook;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;

import java.util.List;

public class CSPSuitesController extends CSPViewController {

	private CSPNotebook notebook = new CSPNotebook(null, "SuitesNotebook");	
	private CSPSuitesDetailsNotebookPage detailsNotebookPage;
	private CSPButton resumeButton;
	
	public CSPNotebook getNotebook() {
		return notebook;
	}

	public CSPSuitesDetailsNotebookPage getDetailsNotebookPage() {
		return detailsNotebookPage;
	}

	public CSPButton getResumeButton() {
		return resumeButton;
	}

	public CSPSuitesController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPSuiteInstances");
		getView().addSubview(notebook);
		detailsNotebookPage = new CSPSuitesDetailsNotebookPage();
		notebook.addSubview(detailsNotebookPage);
		resumeButton = new CSPButton(null, "ResumeBtn");
		getView().addSubview(resumeButton);
	}
	
	/**
	 * The suite page is not filled here; Next is clicked once before the first tenant. After
	 * tenant 0 it clicks Previous and then Next twice, a net single page forward. Later tenants,
	 * except the last, get one Next. For three tenants the sequence is Next, tenant 0, Previous,
	 * Next, Next, tenant 1, Next, tenant 2, Provision. With one tenant the i==0 branch still runs,
	 * so its Previous and two Nexts come before Provision.
	 */
	public void resumeSuite(List<CSPTenant> tenants, List<String> productNames) {
		resumeButton.click();
		CSPSuiteProvisiongWizardController suiteProvisiongWizardController = new CSPSuiteProvisiongWizardController();
		present(suiteProvisiongWizardController);
		suiteProvisiongWizardController.getNextButton().click();
		for(int i=0; i<tenants.size(); i++) {
			CSPTenant tenant = tenants.get(i);
			suiteProvisiongWizardController.setTenant(tenant);
			if(i==0) {
				suiteProvisiongWizardController.getPreviousButton().click();
				suiteProvisiongWizardController.getNextButton().click();
				suiteProvisiongWizardController.getNextButton().click();
			} else if(i<tenants.size()-1)
				suiteProvisiongWizardController.getNextButton().click();
		}
		suiteProvisiongWizardController.getProvisionButton().click();
		suiteProvisiongWizardController.dismiss();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();
	}
	
	/**
	 * The row is the one whose product column contains productName, compared in lower case, so a
	 * partial name matches. Clicking its environments cell opens the environments view, which is
	 * pushed on the navigation stack, waited on twice with the same timeout (up to twice timeout
	 * in total), and then popped. A timeout in either wait throws before the pop.
	 */
	public void verifyCustomerEnvironment(String productName, String datasourceStatus, String tenantStatus, int timeout) {
		final String productNameColumnId = "ProductGridCol";
		CSPTableRow row = detailsNotebookPage.getEnvironmentsTable().row(
				(r) -> {
					if(r.textForColumn(productNameColumnId).toLowerCase().contains(productName.toLowerCase())) {
						return true;
					}
					return false;
				});
		final String environmentsColumnId = "CustEnvGridCol";
		row.clickColumn(environmentsColumnId);
		CSPCustomerEnvironmentsController customerEnvironmentsController = new CSPCustomerEnvironmentsController();
		CSPApplication.getWindowController().getNavigationController().push(customerEnvironmentsController);
		customerEnvironmentsController.waitForDatasourceProvisionStatus(datasourceStatus, timeout);
		customerEnvironmentsController.waitForTenantProvisionStatus(tenantStatus, timeout);
		CSPApplication.getWindowController().getNavigationController().pop();
	}
}
