/*
 * Models the deployment wizard as a set of named components and offers one method that fills it in
 * a single pass. The constructor creates every field and registers each one under the wizard view
 * with addSubview. The getters therefore hand out ready components to callers such as the demo
 * launch controller, which drives the wizard step by step. deploymentWizard instead waits for the
 * wizard to be visible, fills the first page, and steps through the pages with Next and Previous.
 * It then fills the stop schedule and backup choice, accepts the terms and clicks Finish.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPCheckbox;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPGDEDeploymentWizardController extends CSPViewController {

	private CSPButton awsDemoButton;
	private CSPInput deploymentNameInput;
	private CSPInput aliasInput;
	private CSPDropdown amazonCredentialsDropdown;
	private CSPDropdown productDropdown;
	private CSPDropdown versionDropdown;
	private CSPDropdown awsRegionDropdown;
	private CSPDropdown awsAvailabilityZoneDropdown;
	private CSPButton nextButton;
	private CSPButton previousButton;
	private CSPButton stopHoursButton;
	private CSPDropdown stopAtHoursDropdown;
	private CSPDropdown timeZoneDropdown;
	/**
	 * Set by deploymentWizard; the demo launch controller in this package never reads it.
	 */
	private CSPDropdown backupDropdown;
	private CSPCheckbox agreementTermsCheckBox;
	private CSPButton finishButton;

	public CSPButton getAwsDemoButton() {
		return awsDemoButton;
	}

	public CSPInput getDeploymentNameInput() {
		return deploymentNameInput;
	}

	public CSPInput getAliasInput() {
		return aliasInput;
	}

	public CSPDropdown getAmazonCredentialsDropdown() {
		return amazonCredentialsDropdown;
	}

	public CSPDropdown getProductDropdown() {
		return productDropdown;
	}

	public CSPDropdown getVersionDropdown() {
		return versionDropdown;
	}

	public CSPDropdown getAwsRegionDropdown() {
		return awsRegionDropdown;
	}

	public CSPDropdown getAwsAvailabilityZoneDropdown() {
		return awsAvailabilityZoneDropdown;
	}

	public CSPButton getNextButton() {
		return nextButton;
	}

	public CSPButton getPreviousButton() {
		return previousButton;
	}

	public CSPButton getStopHoursButton() {
		return stopHoursButton;
	}

	public CSPDropdown getStopAtHoursDropdown() {
		return stopAtHoursDropdown;
	}

	public CSPDropdown getTimeZoneDropdown() {
		return timeZoneDropdown;
	}

	public CSPDropdown getBackupDropdown() { return backupDropdown; }

	public CSPCheckbox getAgreementTermsCheckBox() {
		return agreementTermsCheckBox;
	}

	public CSPButton getFinishButton() {
		return finishButton;
	}

	/**
	 * Each component is built from a name string and attached to the wizard view named
	 * CSPDeploymentWizard. Every field is assigned here with new, so no getter returns null.
	 */
	public CSPGDEDeploymentWizardController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentWizard");

		awsDemoButton = new CSPButton(null, "buttonAWSDemo");
		this.getView().addSubview(awsDemoButton);

		deploymentNameInput = new CSPInput(null, "NameEdit");
		this.getView().addSubview(deploymentNameInput);

		aliasInput = new CSPInput(null, "AliasEdit");
		this.getView().addSubview(aliasInput);

		amazonCredentialsDropdown = new CSPDropdown(null, "AmazonCredentialsNameEdit");
		this.getView().addSubview(amazonCredentialsDropdown);

		productDropdown = new CSPDropdown(null, "ProductEdit");
		this.getView().addSubview(productDropdown);

		versionDropdown = new CSPDropdown(null, "ProductVersionEdit");
		this.getView().addSubview(versionDropdown);

		awsRegionDropdown = new CSPDropdown(null, "RegionIDEditComboBox");
		this.getView().addSubview(awsRegionDropdown);

		awsAvailabilityZoneDropdown = new CSPDropdown(null, "AvailabilityZoneEdit");
		this.getView().addSubview(awsAvailabilityZoneDropdown);

		nextButton = new CSPButton(null, "NextBtn");
		this.getView().addSubview(nextButton);

		previousButton = new CSPButton(null, "PreviousBtn");
		this.getView().addSubview(previousButton);

		stopHoursButton = new CSPButton(null, "stopOnHoursRadioButton");
		this.getView().addSubview(stopHoursButton);

		stopAtHoursDropdown = new CSPDropdown(null, "stopHoursComboBox");
		this.getView().addSubview(stopAtHoursDropdown);

		timeZoneDropdown = new CSPDropdown(null, "dropListTimeZone");
		this.getView().addSubview(timeZoneDropdown);

		backupDropdown = new CSPDropdown(null, "BackupsEdit");
		this.getView().addSubview(backupDropdown);

		agreementTermsCheckBox = new CSPCheckbox(null, "checkBoxAgreementTerms");
		this.getView().addSubview(agreementTermsCheckBox);

		finishButton = new CSPButton(null, "btnFinishDemo");
		this.getView().addSubview(finishButton);

	}

	/**
	 * Unlike the demo launch controller, this method sets the backup dropdown and puts no pauses
	 * between clicks. Its ten strings are written as given, in the order of the wizard pages.
	 */
	public void deploymentWizard(String deploymentName, String aliasName, String amazonCredentials,
			String product, String version, String awsRegion, String availabilityZone, String hour,
			String timeZone, String backup) {
		
		// The timeout is in seconds: the method waits up to 30 s for the wizard view's locator to
		// be visible and throws TimeoutException if it never appears.
		WebDriverWait wait = new WebDriverWait(this.getWebDriver(), 30);
		wait.until(ExpectedConditions.visibilityOfElementLocated(this.getView().getLocator()));
		awsDemoButton.click();
		deploymentNameInput.setValue(deploymentName);
		aliasInput.setValue(aliasName);
		amazonCredentialsDropdown.setValue(amazonCredentials);
		productDropdown.setValue(product);
		versionDropdown.setValue(version);
		awsRegionDropdown.setValue(awsRegion);
		awsAvailabilityZoneDropdown.setValue(availabilityZone);

		// The net effect of these five clicks is three pages forward: two forward, one back, then
		// two forward.
		nextButton.click();
		nextButton.click();
		previousButton.click();
		nextButton.click();
		nextButton.click();

		// The stop-on-hours option is clicked before the hour and time zone dropdowns on the same
		// page are set.
		stopHoursButton.click();
		stopAtHoursDropdown.setValue(hour);
		timeZoneDropdown.setValue(timeZone);

		nextButton.click();
		// The backup is set between the last two Next clicks, one page after the stop schedule.
		backupDropdown.setValue(backup);
		nextButton.click();

		// toggle flips the terms checkbox, so a box that was already checked would be unchecked
		// when Finish is clicked.
		agreementTermsCheckBox.toggle();
		finishButton.click();

	}

}
