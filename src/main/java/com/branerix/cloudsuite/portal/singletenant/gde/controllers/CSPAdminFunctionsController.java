/*
 * Launches an admin function through a chain of dialogs and then polls the status grid. The path
 * is to open the tab, start the wizard, pick the function in a search dialog, submit, type the
 * confirmation, and acknowledge a message box. Two waits on the first status cell follow: first
 * for Running or Success, then for Success. Each dialog controller is presented before its
 * components are touched.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPAdminFunctionsController extends CSPViewController {
	
// Internal components
	private CSPButton adminFunctionsButton = new CSPButton(null, "AdminFunctionsTab");
	private CSPButton launchAdminFunctionsButton;

public CSPButton getAdminFunctionsButton() {
		return this.adminFunctionsButton;
	}

public CSPButton getLaunchAdminFunctionsButton() {
		return this.launchAdminFunctionsButton;
	}

	
public CSPAdminFunctionsController() {
	super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentStack");
	getView().addSubview(adminFunctionsButton);
	this.launchAdminFunctionsButton = new CSPButton(null, "LaunchSTAdminFunctions");
	getView().addSubview(launchAdminFunctionsButton);
}

public void launchAdminFunction(String searchValue, String confirmInput) {
	// Clicks the tab with the same component value as adminFunctionsButton, but through a direct
	// XPath lookup.
	getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='AdminFunctionsTab']")).click();
	this.launchAdminFunctionsButton.click();
	CSPLaunchAdminFunctionWizardController launchAdminFunctionWizardController = new CSPLaunchAdminFunctionWizardController();
	present(launchAdminFunctionWizardController);
	launchAdminFunctionWizardController.getSelectAdminFunctionButton().click();
	
	CSPSelectAdminFunctionController selectAdminFunctionController = new CSPSelectAdminFunctionController();
	present(selectAdminFunctionController);
	selectAdminFunctionController.getAdminFunctionSearchInput().setValue(searchValue);
	
	selectAdminFunctionController.getSearchButton().click();
	
	// findElement takes the first name link in the selection grid, so the search value must narrow
	// the results to the intended function.
	getWebDriver().findElement(By.xpath("//*[@data-mgcompname='CSPAdminFunctionSelection']//div[@data-mgcompnamevalue='nameColumn']/a")).click();
	selectAdminFunctionController.dismiss();
	
	launchAdminFunctionWizardController.getSubmitButton().click();
	
	CSPConfirmAdminFunctionController confirmAdminFunctionController = new CSPConfirmAdminFunctionController();
	present(confirmAdminFunctionController);
	confirmAdminFunctionController.getConfirmActionInput().setValue(confirmInput);
	// Enter is sent to the same confirm field after setValue and before the submit click.
	getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='ConfirmActionEdit']")).sendKeys(Keys.RETURN);
	
	confirmAdminFunctionController.getSubmitButton().click();
	CSPMessageBoxController messageBox = new CSPMessageBoxController();
	present(messageBox);
	messageBox.click("0");	
	messageBox.dismiss();
	
	// The timeout is 120 seconds, but each check sleeps 15 seconds inside the condition and
	// Selenium tests the deadline only between checks. About eight refreshes happen before a
	// TimeoutException with this message.
	WebDriverWait statusWait = new WebDriverWait(getWebDriver(), 120);
	statusWait.withMessage("The status did not change to RUNNING within the given timeframe.");
	// Refresh and poll the first admin function status until it is running
	statusWait.until((d) -> {
		System.out.println("entered into status check");
		getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
		try {
			Thread.sleep(15000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Reads the first adminFunctionStatus element in page order, so only the top row of the
		// grid counts.
		String status  = CSPApplication.getWebDriver().findElement(By.xpath("(//*[@data-mgcompnamevalue='adminFunctionStatus'])[1]")).getText();
		System.out.println(status +"status1");
		// A run that finished between two polls has passed Running already.
		return status.equals("Running") || status.equals("Success");
		
	});
	
	// Allowing 300 seconds with a 30-second sleep per check gives about ten refreshes. Any text
	// other than Success, a failed run included, keeps it polling until the timeout.
	WebDriverWait statusWait2 = new WebDriverWait(getWebDriver(), 300);
	statusWait2.withMessage("The status did not change to Success within the given timeframe.");

	statusWait2.until((d) -> {
	System.out.println("entered into Final status check");
		getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
	try {
		Thread.sleep(30000);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	

	String status  = CSPApplication.getWebDriver().findElement(By.xpath("(//*[@data-mgcompnamevalue='adminFunctionStatus'])[1]")).getText();
	System.out.println(status +"status1");
	return status.equals("Success");
	});
}

}
