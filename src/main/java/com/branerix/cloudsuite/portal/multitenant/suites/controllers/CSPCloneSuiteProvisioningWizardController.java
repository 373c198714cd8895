/*
 * Models the clone-suite wizard as controls found by component name under the
 * "CSPSuiteCloneWizard" view. setSuite fills the first page and moves on. setTenant fills one
 * tenant page, and cloneSuite chains these calls. cloneSuite then clicks through the tenant pages,
 * sets the schedule, confirms the message box and presses Clone. Callers may also drive the same
 * controls through the getters, in their own order.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPCheckbox;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPTenant;
import com.branerix.cloudsuite.portal.multitenant.suites.models.CSPCloneProductSuite;

import java.util.List;

public class CSPCloneSuiteProvisioningWizardController extends CSPViewController {
	private CSPButton nextButton;
	private CSPButton previousButton;
	private CSPDropdown customerDropdown;
	private CSPDropdown targetTenantTypeDropdown;
	private CSPDropdown hostingGroupDropdown;
	private CSPDropdown applicationFarmDropdown;
	private CSPDropdown dbAPIEndpointDropdown;
	private CSPDropdown tenantAPIEndpointDropdown;
	private CSPDropdown mingleNotificationDropdown;
	private CSPButton cloneButton;
	private CSPCheckbox sameAsSourceTenantCustomerCheckBox;
	private CSPCheckbox deactivateTenantCheckBox;
	private CSPInput scheduleDate;
	private CSPDropdown windowDropdown;
	
	public CSPButton getNextButton()	{
		return nextButton;
	}
	
	public CSPButton getPreviousButton()	{
		return previousButton;
	}
	
	public CSPDropdown getCustomerDropdown()	{
		return customerDropdown;
	}
	
	public CSPDropdown getTargetTenantTypeDropdown()	{
		return targetTenantTypeDropdown;
	}
	
	public CSPDropdown getHostingGroupDropdown()	{
		return hostingGroupDropdown;
	}
	
	public CSPDropdown getApplicationFarmDropdown()	{
		return applicationFarmDropdown;
	}
	
	public CSPDropdown getDBAPIEndpointDropdown()	{
		return dbAPIEndpointDropdown;
	}
	
	public CSPDropdown getTenantAPIEndpointDropdown()	{
		return tenantAPIEndpointDropdown;
	}
	
	public CSPDropdown getMingleNotificationDropdown()	{
		return mingleNotificationDropdown;
	}
	
	public CSPButton getCloneButton()	{
		return cloneButton;
	}
	
	public CSPCheckbox getSameAsSourceTenantCustomerCheckBox() {
		return sameAsSourceTenantCustomerCheckBox;
	}
	
	public CSPCheckbox getDeactivateTenantCheckBox() {
		return deactivateTenantCheckBox;
	}
	
	public CSPInput getScheduleDate() {
		return scheduleDate;
	}
	
	public CSPDropdown getWindowDropdown() {
		return windowDropdown;
	}
	
	public CSPCloneSuiteProvisioningWizardController()	{
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPSuiteCloneWizard");
		
		nextButton = new CSPButton(null, "NextBtn");
		getView().addSubview(nextButton);

		previousButton = new CSPButton(null, "PreviousBtn");
		getView().addSubview(previousButton);
		
		customerDropdown = new CSPDropdown(null, "CustomerDropList");
		getView().addSubview(customerDropdown);
		
		targetTenantTypeDropdown = new CSPDropdown(null, "TypeDropList");
		getView().addSubview(targetTenantTypeDropdown);
		
		hostingGroupDropdown = new CSPDropdown(null, "DynamicFormPageHostingGroupDropList");
		getView().addSubview(hostingGroupDropdown);
		
		applicationFarmDropdown = new CSPDropdown(null, "DynamicFormPageAppFarmDropList");
		getView().addSubview(applicationFarmDropdown);

		dbAPIEndpointDropdown = new CSPDropdown(null, "DynamicFormPageDBEndPointEdit");
		getView().addSubview(dbAPIEndpointDropdown);
		
		tenantAPIEndpointDropdown = new CSPDropdown(null, "DynamicFormPageTenantEndPointEdit");
		getView().addSubview(tenantAPIEndpointDropdown);
		
		mingleNotificationDropdown = new CSPDropdown(null, "MingleNotificationTypeDropList");
		getView().addSubview(mingleNotificationDropdown);
		
		cloneButton = new CSPButton(null, "CloneBtn");
		getView().addSubview(cloneButton);
		
		sameAsSourceTenantCustomerCheckBox = new CSPCheckbox(null, "SameasSourceTenantCustomerCheckBox");
		getView().addSubview(sameAsSourceTenantCustomerCheckBox);
		
		deactivateTenantCheckBox = new CSPCheckbox(null, "DeactiveTenantCheckBox");
		getView().addSubview(deactivateTenantCheckBox);
		
		scheduleDate = new CSPInput(null, "ScheduleDateCombo");
		getView().addSubview(scheduleDate);
		
		windowDropdown = new CSPDropdown(null, "JobWindowDropList");
		getView().addSubview(windowDropdown);
			
	}

	/**
	 * Customer and tenant type are read from cloneProductSuite; the productNames, customer and
	 * targetTenantType arguments are not used in this body.
	 */
	public void setSuite(
		CSPCloneProductSuite cloneProductSuite,
		List<String> productNames,
		String customer,
		String targetTenantType) {
		
			// toggle flips the current state before the customer value is set, so the outcome
			// depends on the box's state when the page opens.
			getSameAsSourceTenantCustomerCheckBox().toggle();
			getCustomerDropdown().setValue(cloneProductSuite.customer);	
			getTargetTenantTypeDropdown().setValue(cloneProductSuite.targetTenantType);
			
			getDeactivateTenantCheckBox().toggle();
			// Leaves the wizard on the first tenant page, where setTenant can fill the fields.
			getNextButton().click();
	}
	
	/**
	 * Sets only hosting group, application farm and the two endpoints; the tenant's other fields
	 * are not read here.
	 */
	public void setTenant(
			CSPTenant tenant)	{
		getHostingGroupDropdown().setValue(tenant.hostingGroup);
		getApplicationFarmDropdown().setValue(tenant.applicationFarm);
		getDBAPIEndpointDropdown().setValue(tenant.dbAPIEndpoint);
		getTenantAPIEndpointDropdown().setValue(tenant.tenantAPIEndpoint);
	}
	
	public void cloneSuite	(
		CSPCloneProductSuite cloneproductSuite,
		List<CSPTenant> tenants,
		List<String> productNames,
		String customer,
		String targetTenantType,
		String scheduleDate,
		String windowDropdown) {
		
		setSuite(cloneproductSuite, productNames, customer, targetTenantType);
		
		// Trace with three tenants: fill, Next, fill, Next, fill, then the Next below reaches the
		// schedule page. With an empty list, only the Next below runs after setSuite's own Next.
		for (int i=0; i < tenants.size(); i++)	{
			CSPTenant tenant = tenants.get(i);
			setTenant(tenant);

			// Next is clicked between tenant pages; the one after the last reaches the schedule page.
			if (i != tenants.size()-1){
				getNextButton().click();
			}
		}
		
		getNextButton().click();
		getScheduleDate().setValue(scheduleDate);
		getWindowDropdown().setValue(windowDropdown);
		// The first button ("0") of the box raised after scheduling must be pressed before the
		// Clone button is clicked.
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();
		// This method neither dismisses the wizard nor handles any box that appears after Clone.
		getCloneButton().click();
	}
}
