/*
 * Launches a production-type deployment from the deployment page, waits for it to report Started,
 * and offers two follow-up actions: assigning it to a customer and authorizing a user. Each method
 * clicks one of the held buttons, presents the matching dialog controller, fills it in and answers
 * CSPMessageBoxController boxes. productionDeploymentLaunch mirrors the demo flow but uses
 * CSPGDEProdTypeDeploymentWizardController. It also fills an extra input inside a frame, sets a
 * backup choice and waits up to 45 minutes.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPGDEProdTypeDeploymentLaunchController extends CSPViewController {

	private CSPButton launchNewDeploymentButton;
	public CSPButton getLaunchNewDeploymentButton() { return this.launchNewDeploymentButton; }

	private CSPButton refreshButton;
	public CSPButton getRefreshButton() { return this.refreshButton; }

	private CSPButton assignToCustomerButton;
	public CSPButton getAssignToCustomerButton() { return this.assignToCustomerButton; }

	private CSPButton authorizedUsersButton;
	public CSPButton getAuthorizedUsersButton() { return this.authorizedUsersButton; }


	public CSPGDEProdTypeDeploymentLaunchController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentStack");
		launchNewDeploymentButton = new CSPButton(null, "LaunchNewDeploymentBtn");
		this.getView().addSubview(launchNewDeploymentButton);

		refreshButton = new CSPButton(null, "refreshButton");
		this.getView().addSubview(refreshButton);

		assignToCustomerButton = new CSPButton(null, "btnAssignToCustomer");
		this.getView().addSubview(assignToCustomerButton);

		authorizedUsersButton = new CSPButton(null, "btnAuthorizeUsers");
		this.getView().addSubview(authorizedUsersButton);
	}

	/**
	 * The first eight strings go on the first page and liltimValue into a framed input on the
	 * second page. hour and timeZone go on the schedule page and backup on the page after it.
	 */
	public void productionDeploymentLaunch(String deploymentName, String aliasName,String type, String amazonCredentials,
									  String product, String version, String awsRegion, String availabilityZone, String liltimValue,
									  String hour, String timeZone, String backup) {

		launchNewDeploymentButton.click();
		CSPGDEProdTypeDeploymentWizardController deploymentWizardController = new CSPGDEProdTypeDeploymentWizardController();
		deploymentWizardController.present(deploymentWizardController);

		//Thread sleep waiting for page to load
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		deploymentWizardController.getAwsProductionButton().click();
		deploymentWizardController.getDeploymentNameInput().setValue(deploymentName);
		deploymentWizardController.getAliasInput().setValue(aliasName);
		deploymentWizardController.getEnvironmentTypeDropdown().setValue(type);
		deploymentWizardController.getAmazonCredentialsDropdown().setValue(amazonCredentials);
		deploymentWizardController.getProductDropdown().setValue(product);
		deploymentWizardController.getVersionDropdown().setValue(version);
		deploymentWizardController.getAwsRegionDropdown().setValue(awsRegion);
		deploymentWizardController.getAwsAvailabilityZoneDropdown().setValue(availabilityZone);

		deploymentWizardController.getNextButton().click();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// frame(2) selects the third frame of the page by zero-based index. defaultContent then
		// returns the driver to the top document so that later lookups run against it again.
		this.getWebDriver().switchTo().frame(2);
		// The input is matched by an exact class attribute string, so a reordered or added class
		// makes the lookup fail with NoSuchElementException.
		this.getWebDriver().findElement(By.xpath("//*[@class='info-value-input text-type required']")).sendKeys(liltimValue);
		this.getWebDriver().switchTo().defaultContent();

		deploymentWizardController.getNextButton().click();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		deploymentWizardController.getStopHoursButton().click();

		deploymentWizardController.getStopAtHoursDropdown().setValue(hour);
		deploymentWizardController.getTimeZoneDropdown().setValue(timeZone);

		deploymentWizardController.getNextButton().click();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		deploymentWizardController.getBackupDropdown().setValue(backup);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		deploymentWizardController.getNextButton().click();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// toggle flips the terms checkbox, so it ends up checked only if it was unchecked
		// beforehand.
		deploymentWizardController.getAgreementTermsCheckBox().toggle();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		deploymentWizardController.getFinishButton().click();
		deploymentWizardController.dismiss();

		// The timeout is 2700 s, or 45 minutes; with a 30 s sleep inside each attempt, at most
		// about 90 attempts run. A Stopped image ends the wait with a RuntimeException; otherwise
		// the presence of a Started image returns true.
		WebDriverWait waitForStatus = new WebDriverWait(this.getWebDriver(), 2700);
		waitForStatus.withMessage("The status did not change to Started within the given timeframe.");
		waitForStatus.until(d -> {

			String status;
			System.out.println("entered into status check");

			this.getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				this.getWebDriver().findElement(By.xpath("//*[contains(@src,'Started')]")).isDisplayed();
				status = "STARTED";
			} catch (NoSuchElementException ex) {
				status = "NOT STARTED";
			}
			try {
				this.getWebDriver().findElement(By.xpath("//*[contains(@src,'Stopped')]")).isDisplayed();
				throw new RuntimeException("The status changed to STOPPED");
			} catch (NoSuchElementException ex) {
				System.out.println(status + "status1");
				return status.equals("STARTED");
			}
		});
	}

	/**
	 * customerInput is typed into the customer field, and RETURN is sent to the comboBoxCustomer
	 * element before OK is clicked. Two message boxes follow, each answered with click("0"), with
	 * a 3 s pause between them.
	 */
	public void assignDeploymentToCustomer(String customerInput) {
		assignToCustomerButton.click();
		CSPAssignDeploymentToCustomerController assignDeploymentToCustomerController = new CSPAssignDeploymentToCustomerController();
		this.present(assignDeploymentToCustomerController);
		assignDeploymentToCustomerController.getAssignCustomerNameInput().setValue(customerInput);
		this.getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='comboBoxCustomer']")).sendKeys(Keys.RETURN);
		assignDeploymentToCustomerController.getOkButton().click();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		this.present(messageBox);
		messageBox.click("0");
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CSPMessageBoxController okMessageBox = new CSPMessageBoxController();
		this.present(okMessageBox);
		okMessageBox.click("0");
	}

	/**
	 * Searches for the user, then clicks the second img among all MfaNameGridColumn matches. The
	 * XPath (...)[2] is 1-based and counts across the whole document, so if each cell holds one
	 * image, this is the image in the second cell.
	 */
	public void authorizeUserSelectionForDeployment(String user) {
		authorizedUsersButton.click();
		CSPAuthorizeUsersForDeploymentController authorizeUsersForDeploymentController = new CSPAuthorizeUsersForDeploymentController();
		this.present(authorizeUsersForDeploymentController);
		authorizeUsersForDeploymentController.getAuthorizeUsersInput().setValue(user);
		authorizeUsersForDeploymentController.getSearchButton().click();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.getWebDriver().findElement(By.xpath("(//*[@data-mgcompnamevalue=\"MfaNameGridColumn\"]/img)[2]")).click();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		authorizeUsersForDeploymentController.getSaveButton().click();
		// Save raises a message box that is answered with click("0"); a further box is then
		// presented before dismiss closes it.
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		this.present(messageBox);
		messageBox.click("0");
		CSPMessageBoxController okMessageBox = new CSPMessageBoxController();
		this.present(okMessageBox);
		messageBox.click("0");
		okMessageBox.dismiss();


	}

}
