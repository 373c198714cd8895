/*
 * Deletes a whitelisted IP entry by selecting a grid cell and pressing the delete button
 * registered on the RDP IPs view.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import org.openqa.selenium.By;

public class CSPDeleteWhitelistIpsController extends CSPViewController
{
	private CSPButton deleteButton = new CSPButton(null,"btnDelIP");
	
	public CSPButton getDeleteButton() {
		return deleteButton;
	}

	public CSPDeleteWhitelistIpsController()
	{
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentRdpIps");
		
		getView().addSubview(deleteButton);
		
	}

	public void deleteWhitelistIps()
	{
		// XPath indexes start at 1, so [2] clicks the second CreatedDate match in document order;
		// only after this selection is the delete button clicked.
		getWebDriver().findElement(By.xpath("(//*[@data-mgcompnamevalue=\"CreatedDate\"])[2]")).click();
		deleteButton.click();
	}
	
}
