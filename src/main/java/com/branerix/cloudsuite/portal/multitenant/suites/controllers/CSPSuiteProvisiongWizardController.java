/*
 * Drives a multi-page suite provisioning wizard, located by a component-name attribute, whose
 * buttons, dropdowns, checkbox, input and product table are added as subviews in the constructor.
 * setSuite fills the first page and clicks Next. setTenant fills one hosting page without
 * navigating. provisionSuite calls these in sequence, clicking Next between tenant pages and
 * Provision at the end, so the wizard must be open on its first page when it is called.
 */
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

import java.util.List;

public class CSPSuiteProvisiongWizardController extends CSPViewController {
	
	/**
	 * Column ids of the product table: selectProducts matches rows by the product column and
	 * clicks the version column.
	 */
	public static final String SELECT_COLUMN_ID = "SelectGridCol";
	public static final String PRODUCT_COLUMN_ID = "ProductGridCol";
	public static final String PRODUCT_VERSION_COLUMN_ID = "ProductVersionGridCol";
	
	public CSPButton getNextButton() {
		return nextButton;
	}

	public CSPButton getPreviousButton() {
		return previousButton;
	}

	public CSPDropdown getProductSuiteDropdown() {
		return productSuiteDropdown;
	}

	public CSPDropdown getProductSuiteVersionDropdown() {
		return productSuiteVersionDropdown;
	}

	public CSPDropdown getEnvironmentTypeDropdown() {
		return environmentTypeDropdown;
	}

	public CSPCheckbox getUseProfileCheckbox() {
		return useProfileCheckbox;
	}

	public CSPTable getProductTable() {
		return productTable;
	}

	public CSPDropdown getHostingGroupDropdown() {
		return hostingGroupDropdown;
	}

	public CSPDropdown getApplicationFarmDropdown() {
		return applicationFarmDropdown;
	}

	public CSPDropdown getDBAPIEndpointDropdown() {
		return dbAPIEndpointDropdown;
	}

	public CSPDropdown getTenantAPIEndpointDropdown() {
		return tenantAPIEndpointDropdown;
	}

	public CSPDropdown getMingleNotificationDropdown() {
		return mingleNotificationDropdown;
	}

	public CSPInput getAdminEmailsInput() {
		return adminEmailsInput;
	}

	public CSPButton getProvisionButton() {
		return provisionButton;
	}

	/**
	 * nextButton is built at its declaration, so it exists before the constructor adds it. The
	 * other controls are built in the constructor.
	 */
	private CSPButton nextButton = new CSPButton(null, "NextBtn");
	private CSPButton previousButton;
	private CSPDropdown productSuiteDropdown;
	private CSPDropdown productSuiteVersionDropdown;
	private CSPDropdown environmentTypeDropdown;
	private CSPCheckbox useProfileCheckbox;
	private CSPTable productTable;
	private CSPDropdown hostingGroupDropdown;
	private CSPDropdown applicationFarmDropdown;
	private CSPDropdown dbAPIEndpointDropdown;
	private CSPDropdown tenantAPIEndpointDropdown;
	private CSPDropdown mingleNotificationDropdown;
	private CSPInput adminEmailsInput;
	private CSPButton provisionButton;

	public CSPSuiteProvisiongWizardController() {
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
	 * For each name, the row whose product column text equals it exactly is found and its version
	 * column is clicked. An empty name list clicks nothing.
	 */
	public void selectProducts(List<String> productNames) {
		for (String productName:productNames) {
			// The match is exact and case-sensitive, so "Finance" does not select a row showing
			// "finance" or "Finance Suite".
			CSPTableRow row = getProductTable().row(r -> r.textForColumn(PRODUCT_COLUMN_ID).equals(productName));
			
			row.clickColumn(PRODUCT_VERSION_COLUMN_ID);
			
			
		}
	}
	
	/**
	 * Sets the three dropdowns from the suite model, then the product versions, then clicks Next.
	 * This leaves the wizard on the page that provisionSuite then fills with setTenant.
	 */
	public void setSuite(CSPProductSuite productSuite, List<String> productNames) {
		getProductSuiteDropdown().setValue(productSuite.productSuite);
		getProductSuiteVersionDropdown().setValue(productSuite.productSuiteVersion);
		getEnvironmentTypeDropdown().setValue(productSuite.environmentType);		

		selectProducts(productNames);
		getNextButton().click();
	}
	
	/**
	 * Sets the four hosting fields on the current page and clicks no navigation button, so the
	 * caller decides when to move on.
	 */
	public void setTenant(CSPTenant tenant) {
		getHostingGroupDropdown().setValue(tenant.hostingGroup);
		getApplicationFarmDropdown().setValue(tenant.applicationFarm);
		getDBAPIEndpointDropdown().setValue(tenant.dbAPIEndpoint);
		getTenantAPIEndpointDropdown().setValue(tenant.tenantAPIEndpoint);
		
		// The two extra fields are set only when the lowercased farm name contains "ming.le".
		// "PROD-Ming.le-01" sets them, while "PROD-01" leaves them as they are. applicationFarm
		// must be non-null, or toLowerCase throws.
		if (tenant.applicationFarm.toLowerCase().contains("ming.le")) {
			getMingleNotificationDropdown().setValue(tenant.mingleNotification);
			getAdminEmailsInput().setValue(tenant.adminEmails);
		}
	}
	
	/**
	 * Next is clicked after every tenant but the last, so with three tenants it runs after the
	 * first and second, and Provision is clicked on the third's page. An empty list sets no tenant
	 * and clicks Provision right after setSuite's Next.
	 */
	public void provisionSuite(CSPProductSuite productSuite, List<CSPTenant> tenants, List<String> productNames) {
		setSuite(productSuite, productNames);
		for (int i = 0; i < tenants.size(); i++) {
			CSPTenant tenant = tenants.get(i);
			setTenant(tenant);
			
			if (i != tenants.size() - 1) {
				getNextButton().click();
			}
		}
		getProvisionButton().click();
	}

}
