/*
 * Controller for the whitelist IP dialog, which holds a description input and a Continue button,
 * each found by component name.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

public class CSPAddWhitelistIpsController extends CSPViewController {
	
// Internal components
	private CSPInput whitelistDescriptionInput = new CSPInput(null,"DesriptionEdit");
	private CSPButton continueButton;

	public CSPInput getWhitelistDescriptionInput() {
		return this.whitelistDescriptionInput;
	}
	
	public CSPButton getContinueButton() {
		return this.continueButton;
	}
	
	public CSPAddWhitelistIpsController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPAddUserDeploymentRdpIp");
		getView().addSubview(whitelistDescriptionInput);
		this.continueButton = new CSPButton(null, "ContinueButton");
		getView().addSubview(continueButton);
	}
	
		/**
		 * Writes the description with setValue rather than by typing keys, then clicks Continue;
		 * the method neither waits for nor checks what the dialog does next.
		 */
		public void addWhitelistUserIps(String description) {
		this.whitelistDescriptionInput.setValue(description);
		this.continueButton.click();

		
	}

}
