/*
 * Starts deployment agent jobs by clicking "Run Now", confirming the dialog and closing a window.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import org.openqa.selenium.By;

public class CSPDeploymentAgentJobsController extends CSPViewController
{
	private CSPButton runNowButton = new CSPButton(null,"RunNow");

	public CSPButton getRunNowButton()
	{
		return runNowButton;
	}
	
	public CSPDeploymentAgentJobsController()
	{
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentAgentJobs");
		getView().addSubview(runNowButton);
	}
	
	public void runDeploymentJobs()
	{
		runNowButton.click();
		// The "Yes" button is matched by visible text, and the close control clicked next is the
		// second "closeEl" span in document order.
		getWebDriver().findElement(By.xpath("//*[text()='Yes']")).click();
		getWebDriver().findElement(By.xpath("(//span[@data-ref=\"closeEl\"])[2]")).click();
	}
}
