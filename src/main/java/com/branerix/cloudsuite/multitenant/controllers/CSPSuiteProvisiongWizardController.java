/*
 * Fills in the multi-page suite provisioning wizard. The constructor attaches every control the
 * wizard pages use to the one view, so any page's controls are reachable through this controller.
 * provisionSuite drives the whole flow: setSuite fills the suite page, selects products in the
 * grid and clicks Next; setTenant fills one tenant page; Next separates consecutive tenant pages;
 * and Provision submits after the last tenant. The customer and suites controllers reuse this
 * flow, setTenant and the button accessors.
 */
package com.branerix.cloudsuite.multitenant.controllers;

import com.branerix.cloudsuite.multitenant.models.CSPProductSuite;
import com.branerix.cloudsuite.multitenant.models.CSPTenant;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;

import java.util.List;

public class CSPSuiteProvisiongWizardController extends CSPViewController {
	
	public static final String SELECT_COLUMN_ID = "SelectGridCol";
	public static final String PRODUCT_COLUMN_ID = "ProductGridCol";
	public static final String PRODUCT_VERSION_COLUMN_ID = "ProductVersionGridCol";

	/**
	 * Created at declaration; the constructor adds it first, then creates and adds the remaining
	 * controls.
	 */
	private CSPButton nextButton = new CSPButton(null, "NextBtn");
	private CSPButton previousButton;
	
	private CSPDropdown productSuiteDropdown;
	private CSPDropdown productSuiteVersionDropdown;
	private CSPDropdown environmentTypeDropdown;
	
	private CSPTable productTable;
	
	private CSPDropdown hostingGroupDropdown;
	private CSPDropdown applicationFarmDropdown;
	private CSPDropdown dbAPIEndpointDropdown;
	private CSPDropdown tenantAPIEndpointDropdown;
	private CSPInput adminEmailsInput;
	private CSPButton provisionButton;
	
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

	public CSPInput getAdminEmailsInput() {
		return adminEmailsInput;
	}

	public CSPButton getProvisionButton() {
		return provisionButton;
	}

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
	
		hostingGroupDropdown = new CSPDropdown(null, "DynamicFormPageHostingGroupComboBox");
		getView().addSubview(hostingGroupDropdown);
		applicationFarmDropdown = new CSPDropdown(null, "DynamicFormPageAppFarmDropList");
		getView().addSubview(applicationFarmDropdown);
		dbAPIEndpointDropdown = new CSPDropdown(null, "DynamicFormPageDBEndPointEdit");
		getView().addSubview(dbAPIEndpointDropdown);
		tenantAPIEndpointDropdown = new CSPDropdown(null, "DynamicFormPageTenantEndPointEdit");
		getView().addSubview(tenantAPIEndpointDropdown);
		adminEmailsInput = new CSPInput(null, "DynamicFormPageTenantAdminsEdit");
		getView().addSubview(adminEmailsInput);
		provisionButton = new CSPButton(null, "ProvisionBtn");
		getView().addSubview(provisionButton);
	}
	
	/**
	 * Rows are found by exact, case-sensitive match on the product column, and the click goes to
	 * the product version column of the matched row. Names are processed in list order, and an
	 * empty list clicks nothing.
	 */
	public void selectProducts(List<String> productNames) {
		for(String productName : productNames) {
			CSPTableRow row = getProductTable().row(
					(r) -> r.textForColumn(PRODUCT_COLUMN_ID).equals(productName));
			
			row.clickColumn(PRODUCT_VERSION_COLUMN_ID);
		}	
	}
	
	/**
	 * Suite, version and environment type are set in that order before the product grid is
	 * touched, and Next is clicked last to leave the suite page.
	 */
	public void setSuite(CSPProductSuite productSuite, List<String> productNames) {
		getProductSuiteDropdown().setValue(productSuite.productSuite);
		getProductSuiteVersionDropdown().setValue(productSuite.productSuiteVersion);
		getEnvironmentTypeDropdown().setValue(productSuite.environmentType);
		selectProducts(productNames);
		getNextButton().click();
	}
	
	/**
	 * The four dropdowns are set from the tenant's fields in order. The check below lowercases
	 * applicationFarm, so a null farm throws NullPointerException before the admin e-mails are
	 * considered.
	 */
	public void setTenant(CSPTenant tenant) {
		getHostingGroupDropdown().setValue(tenant.hostingGroup);
		getApplicationFarmDropdown().setValue(tenant.applicationFarm);
		getDBAPIEndpointDropdown().setValue(tenant.dbAPIEndpoint);
		getTenantAPIEndpointDropdown().setValue(tenant.tenantAPIEndpoint);
		// Admin e-mails are only entered for Ming.le application farms
		if(tenant.applicationFarm.toLowerCase().contains("ming.le"))
			getAdminEmailsInput().setValue(tenant.adminEmails);
	}
	
	/**
	 * Next is clicked after every tenant except the last, so the final tenant page is submitted
	 * with Provision. For three tenants the sequence is setSuite, tenant 0, Next, tenant 1, Next,
	 * tenant 2, Provision. With an empty list, Provision follows setSuite directly.
	 */
	public void provisionSuite(CSPProductSuite productSuite, List<CSPTenant> tenants, List<String> productNames) {
		setSuite(productSuite, productNames);
		for(int i=0; i<tenants.size(); i++) {
			CSPTenant tenant = tenants.get(i);
			setTenant(tenant);
			if(i!=tenants.size()-1)
				getNextButton().click();
		}
		getProvisionButton().click();
	}
}
