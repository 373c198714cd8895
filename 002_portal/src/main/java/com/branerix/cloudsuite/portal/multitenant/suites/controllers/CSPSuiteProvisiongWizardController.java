package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPCheckbox;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPTenant;
import com.branerix.cloudsuite.portal.multitenant.suites.models.CSPProductSuite;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;

/**
 * Page controller for the suite provisioning wizard; each field maps one wizard control, found by
 * its component name, into this view.
 */
public class CSPSuiteProvisiongWizardController extends CSPViewController {
	
	public final static String SELECT_COLUMN_ID = "SelectGridCol";
	public final static String PRODUCT_COLUMN_ID = "ProductGridCol";
	public final static String PRODUCT_VERSION_COLUMN_ID = "ProductVersionGridCol";
	
	/**
	 * Built at declaration rather than in the constructor, but attached to the view in the
	 * constructor like the other controls.
	 */
	private CSPButton nextButton = new CSPButton(null, "NextBtn");

	public CSPButton getNextButton() { return nextButton; }
	
	private CSPButton previousButton;

	public CSPButton getPreviousButton() { return previousButton; }
	
	private CSPDropdown productSuiteDropdown;
	
	public CSPDropdown getProductSuiteDropdown() { return productSuiteDropdown; }
	
	private CSPDropdown productSuiteVersionDropdown;
	
	public CSPDropdown getProductSuiteVersionDropdown() { return productSuiteVersionDropdown; }
	
	private CSPDropdown environmentTypeDropdown;
	
	public CSPDropdown getEnvironmentTypeDropdown() { return environmentTypeDropdown; }
	
	private CSPCheckbox useProfileCheckbox;
	
	public CSPCheckbox getUseProfileCheckbox() { return useProfileCheckbox; }

	private CSPTable productTable;
	
	public CSPTable getProductTable() { return productTable; }

	private CSPDropdown hostingGroupDropdown;
	
	public CSPDropdown getHostingGroupDropdown() { return hostingGroupDropdown; }
	
	private CSPDropdown applicationFarmDropdown;
	
	public CSPDropdown getApplicationFarmDropdown() { return applicationFarmDropdown; }
	
	private CSPDropdown dbAPIEndpointDropdown;
	
	public CSPDropdown getDBAPIEndpointDropdown() { return dbAPIEndpointDropdown; }
	
	private CSPDropdown tenantAPIEndpointDropdown;
	
	public CSPDropdown getTenantAPIEndpointDropdown() { return tenantAPIEndpointDropdown; }
	
	private CSPDropdown mingleNotificationDropdown;
	
	public CSPDropdown getMingleNotificationDropdown() { return mingleNotificationDropdown; }
	
	private CSPInput adminEmailsInput;
	
	public CSPInput getAdminEmailsInput() { return adminEmailsInput; }
	
	private CSPButton provisionButton;
	
	public CSPButton getProvisionButton() { return provisionButton; }

	public CSPSuiteProvisiongWizardController() {
		// Every subview added below is located inside the component named
		// "CSPSuiteProvisionWizard".
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPSuiteProvisionWizard");
		
		getView().addSubview(nextButton);

		previousButton = new CSPButton(null, "PreviousBtn");
		getView().addSubview(previousButton);
		productTable = new CSPTable(null, "SubProductGrid");
		getView().addSubview(productTable);
		productSuiteDropdown = new CSPDropdown(null, "SuiteDropList");
		getView().addSubview(productSuiteDropdown);
		productSuiteVersionDropdown = new CSPDropdown(null, "ProductOrSuiteVersionDropList");
		getView().addSubview(productSuiteVersionDropdown);
		environmentTypeDropdown = new CSPDropdown(null, "TypeDropList");
		getView().addSubview(environmentTypeDropdown);
		useProfileCheckbox = new CSPCheckbox(null, "UseProfileCheckBox");
		getView().addSubview(useProfileCheckbox);
		
		hostingGroupDropdown = new CSPDropdown(null, "DynamicFormPageHostingGroupComboBox");
		getView().addSubview(hostingGroupDropdown);
		applicationFarmDropdown = new CSPDropdown(null, "DynamicFormPageAppFarmDropList");
		getView().addSubview(applicationFarmDropdown);
		dbAPIEndpointDropdown = new CSPDropdown(null, "DynamicFormPageDBEndPointEdit");
		getView().addSubview(dbAPIEndpointDropdown);
		tenantAPIEndpointDropdown = new CSPDropdown(null, "DynamicFormPageTenantEndPointEdit");
		getView().addSubview(tenantAPIEndpointDropdown);
		mingleNotificationDropdown = new CSPDropdown(null, "MingleNotificationTypeDropList");
		getView().addSubview(mingleNotificationDropdown);
		adminEmailsInput = new CSPInput(null, "DynamicFormPageTenantAdminsEdit");
		getView().addSubview(adminEmailsInput);
		
		provisionButton = new CSPButton(null, "ProvisionBtn");
		getView().addSubview(provisionButton);
		
	}
	
	/**
	 * For each name, finds the product grid row whose product column text equals it exactly and
	 * clicks that row's version cell; names are handled in list order, and an empty list clicks
	 * nothing.
	 */
	public void selectProducts(List<String> productNames) {
		
		List<CSPTableRow> productRows = new ArrayList<>();
		for (String productName: productNames) {
			// Find the row of the product and click its version cell
			CSPTableRow row = getProductTable().row(r -> {
				String columnId = PRODUCT_COLUMN_ID;
				// Exact, case-sensitive match on the product column text, so a name differing only
				// in case or spacing finds no row.
				return r.textForColumn(columnId).equals(productName);
			});
			row.clickColumn(PRODUCT_VERSION_COLUMN_ID);
		}
		
	}

	/**
	 * Fills the first wizard page in order (suite, version, environment type, use-profile toggle,
	 * products) and then moves to the tenant page with Next.
	 */
	public void setSuite(CSPProductSuite productSuite, List<String> productNames) {
		
		// Set Product Suite
		getProductSuiteDropdown().setValue(productSuite.productSuite);
		
		// Set Product Suite Version
		getProductSuiteVersionDropdown().setValue(productSuite.productSuiteVersion);
		
		// Set Environment Type
		getEnvironmentTypeDropdown().setValue(productSuite.environmentType);
		
		// Toggle Use Profile Checkbox
		getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue=\"UseProfileCheckBox\"]/..//span")).click();
		
		// Select Products
		selectProducts(productNames);
		
		// Click Next
		getNextButton().click();
		
	}

	/**
	 * Fills one tenant page; hosting group, farm and both endpoints are always set, admin emails
	 * only conditionally.
	 */
	public void setTenant(CSPTenant tenant) {

		// Set Hosting Group
		getHostingGroupDropdown().setValue(tenant.hostingGroup);

		// Set Application Farm
		getApplicationFarmDropdown().setValue(tenant.applicationFarm);

		// Set DB API Endpoint
		getDBAPIEndpointDropdown().setValue(tenant.dbAPIEndpoint);

		// Set Tenant API Endpoint
		getTenantAPIEndpointDropdown().setValue(tenant.tenantAPIEndpoint);
		
		// Set Tenant Admin Emails
		if (tenant.applicationFarm.toLowerCase().contains("ming.le")) {
			// Admin emails are entered only when the application farm name contains "ming.le",
			// case-insensitively; tenant.applicationFarm must therefore be non-null.
			getAdminEmailsInput().setValue(tenant.adminEmails);
		}

	}
	
	/**
	 * Drives the whole wizard: one suite page, then one page per tenant, then Provision.
	 */
	public void provisionSuite(CSPProductSuite productSuite, List<CSPTenant> tenants, List<String> products) {
		
		setSuite(productSuite, products);
		
		for (int i = 0; i < tenants.size(); i++) {
			
			CSPTenant tenant = tenants.get(i);
			setTenant(tenant);
			// Next is clicked between tenant pages only, so the last tenant page stays open for
			// the Provision click; with an empty tenant list Provision follows the suite page
			// directly.
			if (i != tenants.size() - 1) {
				getNextButton().click();
			}
			
		}
		
		getProvisionButton().click();
		
	}

}
