/*
 * Drives a datasource provisioning wizard view. The constructor builds the view and attaches three
 * controls: a next button, an endpoint dropdown and a provision button. datasourceProvisionWizard
 * then uses them in one fixed sequence.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;

public class CSPDatasourceProvisionWizardController extends CSPViewController {
	
private CSPButton nextButton = new CSPButton(null, "btnNext");
	
public CSPButton getNextButton() {
	return nextButton;
}

private CSPDropdown dbEndpointDropdown;

public CSPDropdown getDbEndpointDropdown() {
	return dbEndpointDropdown;
}

private CSPButton provisionButton;

public CSPButton getProvisionButton() {
	return provisionButton;
}

	public CSPDatasourceProvisionWizardController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPDatasourceProvisioningType");
		
		// nextButton is built by its field initializer, which runs before this constructor body,
		// so it can be added at once; the other two controls are created here.
		this.getView().addSubview(nextButton);
		
		this.dbEndpointDropdown = new CSPDropdown(null, "PredefinedAPIEndpointEdit");
		getView().addSubview(this.dbEndpointDropdown);
		
		this.provisionButton = new CSPButton(null, "btnProvision");
		getView().addSubview(this.provisionButton);
		

	}
	
	/**
	 * Clicks next, sets the dropdown to dbEndPoint, then clicks provision, always in that order,
	 * passing dbEndPoint to setValue without any check.
	 */
	public void datasourceProvisionWizard(String dbEndPoint) {
	
		this.nextButton.click();
		this.dbEndpointDropdown.setValue(dbEndPoint);
		this.provisionButton.click();
		
		
	}

}
