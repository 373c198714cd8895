/*
 * Drives the deployment stack page to stop, start, restart or delete a deployment, then blocks
 * until the page's status icon shows the expected state. Each action method clicks one of the
 * buttons registered on the CSPDeploymentStack view in the constructor, then fills the wizard or
 * confirms the message boxes that this opens. It then polls: click refresh, wait 30 seconds, and
 * look for an image whose src contains the status word. The start-type waits also fail at once if
 * a Stopped icon appears, and every wait uses a WebDriverWait of 2700 seconds.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPStopProdTypeDeploymentController extends CSPViewController {

	private CSPButton stopButton = new CSPButton(null, "btnStop");

	public CSPButton getStopButton() { return stopButton; }

	private CSPButton startButton;

	public CSPButton getStartButton() { return startButton; }

	private CSPButton restartButton;

	public CSPButton getRestartButton() { return restartButton; }

	private CSPButton deleteButton;

	public CSPButton getDeleteButton() { return deleteButton; }

	private CSPDropdown deploymentStatusDropdown;

	public CSPDropdown getDeploymentStatusDropdown() {return deploymentStatusDropdown;}

    /**
     * Each control is registered as a subview of the CSPDeploymentStack view under its component
     * name; stopButton is created at its declaration, the others here.
     */
    public CSPStopProdTypeDeploymentController () {
    super(null,CSPMongooseConstants.componentNameAttribute,"CSPDeploymentStack");
    	// Stop
    	getView().addSubview(stopButton);
    // Start
    	startButton = new CSPButton(null, "btnStart");
    	getView().addSubview(startButton);
    // Restart
    	restartButton = new CSPButton(null, "btnRestart");
    	getView().addSubview(restartButton);
    // Delete
    	deleteButton = new CSPButton(null, "btnDelete");
    	getView().addSubview(deleteButton);
	// Deployment Status
      	deploymentStatusDropdown = new CSPDropdown(null, "FIP_DeploymentStatus");
        getView().addSubview(deploymentStatusDropdown);
	}

	/**
	 * Sets the status dropdown to the given text; nothing here waits for the page to react
	 * afterwards.
	 */
	public void setDeploymentDropdown(String deploymentStatus) {
        
        deploymentStatusDropdown.setValue(deploymentStatus);
        
    }
    /**
     * stopKeys is typed into the wizard's stop input and confirmed with RETURN before the
     * Stop/Start button is clicked; the message box that follows is answered with click("0") and
     * then dismissed.
     */
    public void stopDeploymentWizard(String stopKeys) {
		
		stopButton.click();
		// Instantiate the start/stop wizard
		CSPStartStopDeploymentWizardController startStopDeploymentWizardController = new CSPStartStopDeploymentWizardController();
		present(startStopDeploymentWizardController);
		startStopDeploymentWizardController.getStopInput().setValue(stopKeys);
		// RETURN goes to the raw editUserInput element found by xpath, not through the wizard's
		// input wrapper.
		getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='editUserInput']")).sendKeys(Keys.RETURN);
		// Click on Stop/Start Button
		startStopDeploymentWizardController.getStopStartButton().click();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();	
 		
 		// The timeout is 2700 seconds (45 minutes); each poll clicks refresh and then sleeps 30
 		// seconds, so the icon is checked at most about 90 times.
 		WebDriverWait waitForStatus = new WebDriverWait(getWebDriver(), 2700);
		waitForStatus.withMessage("The status did not change to Stopped within the given timeframe.");
 		waitForStatus.until(d -> {	
			System.out.println("entered into status check");
			// If the refresh button is missing, the NoSuchElementException is among those
			// WebDriverWait ignores by default, so that poll just counts as not yet done.
			getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
			
			try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
					e.printStackTrace();
				}
			// status is reset on every poll, so no earlier result carries over.
			String status="NOT STOPPED";
			try {
				// Only presence matters: findElement throws NoSuchElementException when no image
				// src contains Stopped, and the isDisplayed result is ignored.
				getWebDriver().findElement(By.xpath("//*[contains(@src,'Stopped')]")).isDisplayed();
				status="STOPPED";
				}catch(NoSuchElementException e) {
					status="NOT STOPPED";
				}
				System.out.println(status+"status1");
			return status.equals("STOPPED");
	    });
   }
   /**
    * Same flow as stopDeploymentWizard but with the start input; success needs a Started icon with
    * no Stopped icon on the page.
    */
   public void startDeploymentWizard(String startkeys) {
		
		startButton.click();
		CSPStartStopDeploymentWizardController startStopDeploymentWizardController = new CSPStartStopDeploymentWizardController();
		present(startStopDeploymentWizardController);
		startStopDeploymentWizardController.getStartInput().setValue(startkeys);
		getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='editUserInput']")).sendKeys(Keys.RETURN);
		startStopDeploymentWizardController.getStopStartButton().click();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();	
 		
 		WebDriverWait waitForStatus = new WebDriverWait(getWebDriver(), 2700);
		waitForStatus.withMessage("The status did not change to Started within the given timeframe.");
 		waitForStatus.until(d -> {	
			System.out.println("entered into status check");
			getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
			try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
					e.printStackTrace();
				}
			String status="NOT STARTED";
			try {
				getWebDriver().findElement(By.xpath("//*[contains(@src,'Started')]")).isDisplayed();
				status="STARTED";
				}catch(NoSuchElementException e) {
					status="NOT STARTED";
				}
				// A Stopped icon turns the wait into a failure at once, because a plain
				// RuntimeException is not ignored by WebDriverWait and leaves until() immediately;
				// only when no Stopped icon exists does the poll report whether Started was found.
				try {
					getWebDriver().findElement(By.xpath("//*[contains(@src,'Stopped')]")).isDisplayed();
					throw new RuntimeException("The status changed to STOPPED");
					
				}catch(NoSuchElementException e) {
					System.out.println(status+"status1");
					return status.equals("STARTED");
				}
	    });
    }	
	/**
	 * Uses the restart wizard: after the restart keys are set it pauses 3 seconds, then sends
	 * RETURN and TAB to the editRestartConfirm field before clicking the wizard's restart button.
	 */
	public void restartDeploymentWizard(String restartKeys) {
		restartButton.click();
		CSPRestartProdTypeDeploymentWizardController restartProdTypeDeploymentWizardController = new CSPRestartProdTypeDeploymentWizardController();
		present(restartProdTypeDeploymentWizardController);
		restartProdTypeDeploymentWizardController.getRestartInput().setValue(restartKeys);
		try {
       		Thread.sleep(3000);
  		}catch (InterruptedException e) {
    	   	e.printStackTrace();
  		}
		getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='editRestartConfirm']")).sendKeys(Keys.RETURN);
		getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='editRestartConfirm']")).sendKeys(Keys.TAB);

		restartProdTypeDeploymentWizardController.getRestartWizardButton().click();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();	
		// Polling matches startDeploymentWizard, so a Stopped icon also aborts the restart wait
		// with a RuntimeException.
		WebDriverWait waitForStatus = new WebDriverWait(getWebDriver(), 2700);
		waitForStatus.withMessage("The status did not change to Started within the given timeframe.");
 		waitForStatus.until(d -> {	
			System.out.println("entered into status check");
			getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
			try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
					e.printStackTrace();
				}
			String status="NOT STARTED";
			try {
				getWebDriver().findElement(By.xpath("//*[contains(@src,'Started')]")).isDisplayed();
				status="STARTED";
				}catch(NoSuchElementException e) {
					status="NOT STARTED";
				}
				try {
					getWebDriver().findElement(By.xpath("//*[contains(@src,'Stopped')]")).isDisplayed();
					throw new RuntimeException("The status changed to STOPPED");
					
				}catch(NoSuchElementException e) {
					System.out.println(status+"status1");
					return status.equals("STARTED");
				}
	    });
    }
	/**
	 * Walks three message boxes in a row, clicking "0" in each, with 3 and 2 second pauses so the
	 * next box has time to appear; only the last is dismissed.
	 */
	public void deleteDeployment() {
		deleteButton.click();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		try {
       		Thread.sleep(3000);
  		}catch (InterruptedException e) {
    	   	e.printStackTrace();
  		}
		CSPMessageBoxController yesornomessageBox = new CSPMessageBoxController();
		present(yesornomessageBox);
		yesornomessageBox.click("0");
		try {
       		Thread.sleep(2000);
  		}catch (InterruptedException e) {
    	   	e.printStackTrace();
  		}
		CSPMessageBoxController okMessageBox = new CSPMessageBoxController();
		present(okMessageBox);
		okMessageBox.click("0");
		okMessageBox.dismiss();	
		
		// Succeeds once an image whose src contains Terminated is present, and gives up after 2700
		// seconds with the message below.
		WebDriverWait waitForStatus = new WebDriverWait(getWebDriver(), 2700);
		waitForStatus.withMessage("The status did not change to \"TERMINATED\" within the given timeframe.");
 		waitForStatus.until(d -> {	
			System.out.println("entered into status check");
			getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
			try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
					e.printStackTrace();
				}
			
			String status="NOT TERMINATED";
			try {
				getWebDriver().findElement(By.xpath("//*[contains(@src,'Terminated')]")).isDisplayed();
				status="TERMINATED";
				}catch(NoSuchElementException e) {
					status="NOT TERMINATED";
				}
				System.out.println(status+"status1");
			return status.equals("TERMINATED");
	    });
    }
	/**
	 * Takes no wizard keys: after the first message box the demo wizard opens, its stop-hours
	 * option is chosen, and hours and timeZone are set as dropdown text before Save.
	 */
	public void startDemoTypeDeployment(String hours, String timeZone) {
		
		startButton.click();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		try {
       		Thread.sleep(3000);
  		}catch (InterruptedException e) {
    	   	e.printStackTrace();
  		}
		CSPStartStopDemoTypeDeploymentWizardController startStopDemoTypeDeploymentWizardController = new CSPStartStopDemoTypeDeploymentWizardController();
		present(startStopDemoTypeDeploymentWizardController);
		startStopDemoTypeDeploymentWizardController.getStopHoursButton().click();
		startStopDemoTypeDeploymentWizardController.getStopAtHoursDropdown().setValue(hours);
		startStopDemoTypeDeploymentWizardController.getTimeZoneDropdown().setValue(timeZone);
		startStopDemoTypeDeploymentWizardController.getSaveButton().click();
		CSPMessageBoxController okmessageBox = new CSPMessageBoxController();
		present(okmessageBox);
		okmessageBox.click("0");
		okmessageBox.dismiss();
			
		// The wait needs a Started icon and no Stopped icon, exactly as in startDeploymentWizard.
		WebDriverWait waitForStatus = new WebDriverWait(getWebDriver(), 2700);
		waitForStatus.withMessage("The status did not change to Started within the given timeframe.");
 		waitForStatus.until(d -> {	
			System.out.println("entered into status check");
			getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
			
			try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
					e.printStackTrace();
				}
			String status="NOT STARTED";
			try {
				getWebDriver().findElement(By.xpath("//*[contains(@src,'Started')]")).isDisplayed();
				status="STARTED";
				}catch(NoSuchElementException e) {
					status="NOT STARTED";
				}
				try {
					getWebDriver().findElement(By.xpath("//*[contains(@src,'Stopped')]")).isDisplayed();
					throw new RuntimeException("The status changed to STOPPED");
					
				}catch(NoSuchElementException e) {
					System.out.println(status+"status1");
					return status.equals("STARTED");
				}
	    });
    }	
	/**
	 * Confirms two message boxes with a 3 second pause between them, then waits for a Stopped icon
	 * as stopDeploymentWizard does.
	 */
	public void stopDemoTypeDeployment() {
		
		stopButton.click();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		try {
       		Thread.sleep(3000);
  		}catch (InterruptedException e) {
    	   	e.printStackTrace();
  		}
		CSPMessageBoxController okmessageBox = new CSPMessageBoxController();
		present(okmessageBox);
		okmessageBox.click("0");
		okmessageBox.dismiss();
		WebDriverWait waitForStatus = new WebDriverWait(getWebDriver(), 2700);
		waitForStatus.withMessage("The status did not change to Stopped within the given timeframe.");
 		waitForStatus.until(d -> {	
			System.out.println("entered into status check");
			getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
			
			try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
					e.printStackTrace();
				}
			String status="NOT STOPPED";
			try {
				getWebDriver().findElement(By.xpath("//*[contains(@src,'Stopped')]")).isDisplayed();
				status="STOPPED";
				}catch(NoSuchElementException e) {
					status="NOT STOPPED";
				}
				System.out.println(status+"status1");
			return status.equals("STOPPED");
	    });
   }
   
}
