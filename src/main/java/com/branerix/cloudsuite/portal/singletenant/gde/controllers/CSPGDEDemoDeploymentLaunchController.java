/*
 * Drives the deployment page to launch a demo deployment and then blocks until the new deployment
 * reports Started. deploymentLaunch clicks the launch button and builds a
 * CSPGDEDeploymentWizardController. It fills each wizard page through that controller's getters,
 * pausing for a fixed time after each Next or Previous click, then finishes and dismisses the
 * wizard. It then polls the page by clicking refresh and checking image sources for Started or
 * Stopped. Callers must already be on the deployment page, since the first step clicks the launch
 * button directly.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPGDEDemoDeploymentLaunchController extends CSPViewController {

	private CSPButton launchNewDeploymentButton;
	public CSPButton getLaunchNewDeploymentButton() { return this.launchNewDeploymentButton; }

	private CSPButton refreshButton;
	public CSPButton getRefreshButton() { return this.refreshButton; }

	public CSPGDEDemoDeploymentLaunchController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentStack");
		launchNewDeploymentButton = new CSPButton(null, "LaunchNewDeploymentBtn");
		this.getView().addSubview(launchNewDeploymentButton);

		refreshButton = new CSPButton(null, "refreshButton");
		this.getView().addSubview(refreshButton);
	}

	/**
	 * hour and timeZone go to the stop-schedule page and the other seven strings to the first
	 * wizard page, each written as given. The method returns normally only once Started is seen;
	 * otherwise the wait throws.
	 */
	public void deploymentLaunch(String deploymentName, String aliasName, String amazonCredentials,
			String product, String version, String awsRegion, String availabilityZone, String hour,
			String timeZone) {

			launchNewDeploymentButton.click();
            CSPGDEDeploymentWizardController deploymentWizardController = new CSPGDEDeploymentWizardController();
            deploymentWizardController.present(deploymentWizardController);

            //Thread sleep waiting for page to load
            try {
                // Fixed five-second pause before the first wizard control is touched, because
                // nothing here waits for the wizard view to become visible.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            deploymentWizardController.getAwsDemoButton().click();
            deploymentWizardController.getDeploymentNameInput().setValue(deploymentName);
            deploymentWizardController.getAliasInput().setValue(aliasName);
            deploymentWizardController.getAmazonCredentialsDropdown().setValue(amazonCredentials);
            deploymentWizardController.getProductDropdown().setValue(product);
            deploymentWizardController.getVersionDropdown().setValue(version);
            deploymentWizardController.getAwsRegionDropdown().setValue(awsRegion);
            deploymentWizardController.getAwsAvailabilityZoneDropdown().setValue(availabilityZone);

            // The sequence Next, Next, Previous, Next, Next leaves the wizard three pages past the
            // first page, with a 3 or 5 second pause after each click.
            deploymentWizardController.getNextButton().click();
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
            deploymentWizardController.getPreviousButton().click();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            deploymentWizardController.getNextButton().click();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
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
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            deploymentWizardController.getNextButton().click();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // toggle flips the terms checkbox rather than setting it, so the box ends up checked
            // only if it started unchecked.
            deploymentWizardController.getAgreementTermsCheckBox().toggle();

            deploymentWizardController.getFinishButton().click();
            deploymentWizardController.dismiss();

			// With this Selenium constructor the timeout is in seconds, so 900 is 15 minutes. Each
			// attempt sleeps 30 s after refresh, so at most about 30 attempts fit, and fewer if
			// lookups are slow.
			WebDriverWait waitForStatus = new WebDriverWait(this.getWebDriver(), 900);
			waitForStatus.withMessage("The status did not change to Started within the given timeframe.");
			// Returning true ends the wait and false retries after the default polling interval. A
			// RuntimeException ends the wait at once, because WebDriverWait by default ignores
			// only not-found errors.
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
					// Only the presence of an element whose src contains Started decides the
					// status, because the isDisplayed result is discarded. A missing element lands
					// in the catch as NOT STARTED.
					this.getWebDriver().findElement(By.xpath("//*[contains(@src,'Started')]")).isDisplayed();
					status = "STARTED";
				} catch (NoSuchElementException ex) {
					status = "NOT STARTED";
				}
				try {
					// Any Stopped image aborts the launch with an exception, even if a Started
					// image is also present. Only when no Stopped image exists does the attempt
					// return whether Started was seen.
					this.getWebDriver().findElement(By.xpath("//*[contains(@src,'Stopped')]")).isDisplayed();
					throw new RuntimeException("The status changed to STOPPED");
				} catch (NoSuchElementException ex) {
					System.out.println(status + "status1");
					return status.equals("STARTED");
				}
			});
		}
	}
