/*
 * Authorizes one user for a deployment by searching for the user name, picking the user cell and
 * saving, all inside the CSPAuthorizeUsersForDeployment component.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

public class CSPAuthorizeUsersForDeploymentController extends CSPViewController{
	
//Internal components
	private CSPInput authorizeUsersInput = new CSPInput(null,"SearchEdit");
	private CSPButton searchButton;
	private CSPButton userSelectButton;
	private CSPButton saveButton;

	public CSPInput getAuthorizeUsersInput() {
		return this.authorizeUsersInput;
	}

	public CSPButton getSearchButton() {
		return this.searchButton;
	}
	public CSPButton getUserSelectButton() {
		return this.userSelectButton;
	}
	public CSPButton getSaveButton() {
		return this.saveButton;
	}

public CSPAuthorizeUsersForDeploymentController() {
	super(null, CSPMongooseConstants.componentNameAttribute, "CSPAuthorizeUsersForDeployment");
	getView().addSubview(authorizeUsersInput);
	this.searchButton = new CSPButton(null, "SearchButton");
	getView().addSubview(searchButton);
	this.saveButton = new CSPButton(null, "SaveButton");
	getView().addSubview(saveButton);
	this.userSelectButton = new CSPButton(null, "MfaNameGridColumn");
	getView().addSubview(userSelectButton);
}

/**
 * userSelectButton is one fixed component located by the MfaNameGridColumn id, not a row picked by
 * name. The search must therefore narrow the grid enough for that cell to belong to the requested
 * user. Nothing waits between the four steps.
 */
public void authorizeUserForDeployment(String user) {
	this.authorizeUsersInput.setValue(user);
	this.searchButton.click();
	this.userSelectButton.click();
	this.saveButton.click();

	
}

}
