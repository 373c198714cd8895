/*
 * Fills and submits a refresh-environment form inside a modal found by its class, then polls a
 * requests grid until the submitted refresh ends. The constructor adds the date input and
 * run-window dropdown as subviews of that modal. refreshEnvironment drives the form through direct
 * XPath lookups on the shared web driver, then runs two waits in order: first until the status
 * leaves its starting value, then until SUCCESS, with FAILURE ending the second wait with an
 * exception.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPSSPRefreshEnvironmentTemplateController extends CSPViewController {

	public CSPInput getDateInput() {
		return dateInput;
	}

	public CSPDropdown getWindowDropdown() {
		return windowDropdown;
	}

	private CSPInput dateInput = new CSPInput(null, "id",
			"run-date-datepicker");

	private CSPDropdown windowDropdown;

	public CSPSSPRefreshEnvironmentTemplateController() {
		super(null, "class", "modal-content");
		getView().addSubview(dateInput);
		windowDropdown = new CSPDropdown(null, "aria-label", "run-window-select");
		getView().addSubview(windowDropdown);
	}

	public void refreshEnvironment(String date, String sourceCustomer, String sourceType, String newDate) {
		String sourceEnvironment = sourceCustomer + "_" + sourceType;
		WebDriverWait wait = new WebDriverWait(CSPApplication.getWebDriver(), 20);
		wait.until(ExpectedConditions
				.visibilityOfElementLocated(By.xpath("//*[@aria-label='Source Environment']")));
		CSPApplication.getWebDriver().findElement(By.xpath("//*[@aria-label='Source Environment']")).click();
		// The source option is found by joining customer and type with an underscore, so "ACME"
		// and "TST" look for text containing "ACME_TST". The [2] index clicks the second such
		// element in document order.
		CSPApplication.getWebDriver().findElement(By.xpath("(//*[contains(text()," + CSPSSPRefreshEnvironmentController.xpathLiteral(sourceEnvironment) + ")])[2]"))
				.click();
		this.dateInput.setValue(date);
		CSPApplication.getWebDriver().findElement(By.xpath("//*[@aria-label='Run Window']")).click();
		// The run window option is the third element whose text equals this literal exactly, and
		// it must be visible before it is clicked.
		wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("(//*[text()='CSPQA-AUTOMATED-MINGLE-REFRESH'])[3]")));
		CSPApplication.getWebDriver().findElement(By.xpath("(//*[text()='CSPQA-AUTOMATED-MINGLE-REFRESH'])[3]")).click();
		this.dateInput.setValue(newDate);
		CSPApplication.getWebDriver()
				.findElement(By.xpath("//*[@for='deactivate-source-tenant-while-export-checkbox']")).click();
		CSPApplication.getWebDriver().findElement(By.xpath("//span[contains(text(),'Submit')]")).click();
		// The grid's refresh control must be visible before the status polls start, since each
		// poll clicks it.
		wait.until(ExpectedConditions.visibilityOfElementLocated(By.id("refresh-requests-refresh")));
		WebDriverWait waitForStatus = new WebDriverWait(CSPApplication.getWebDriver(), 360);
		waitForStatus.withMessage("The status did not change to InProgress/success/failure within the given timeframe.");
		// Each attempt clicks the grid refresh, pauses 30 seconds and reads the status cell again,
		// so the 360-second limit allows about a dozen checks. "PROGRESS" is matched as a
		// case-sensitive substring, so "IN_PROGRESS" passes and "in progress" does not. SUCCESS
		// and FAILURE match in any case.
		waitForStatus.until(d -> {
            String status = CSPApplication.getWebDriver().findElement(
                    By.xpath("//*[@aria-describedby='index-refresh-requests-datagrid-1-header-5']/div/span"))
                    .getText();
            CSPApplication.getWebDriver().findElement(By.xpath("//*[@id='refresh-requests-refresh']")).click();
            try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            status = CSPApplication.getWebDriver().findElement(
                    By.xpath("//*[@aria-describedby='index-refresh-requests-datagrid-1-header-5']/div/span"))
                    .getText();
            System.out.println(status + "status1");
            return status.contains("PROGRESS") || status.equalsIgnoreCase("SUCCESS") || status.equalsIgnoreCase("FAILURE");
        });

		WebDriverWait waitForSuccessFailureStatus = new WebDriverWait(CSPApplication.getWebDriver(), 3600);
		waitForSuccessFailureStatus
				.withMessage("The status did not change to success/failure within the given timeframe.");
		// Same cycle with a one-hour limit, about 120 checks. FAILURE throws a RuntimeException,
		// which WebDriverWait does not ignore, so until() exits at once. Any status other than
		// SUCCESS keeps polling.
		waitForSuccessFailureStatus.until(d -> {
			String status = CSPApplication.getWebDriver().findElement(
					By.xpath("//*[@aria-describedby='index-refresh-requests-datagrid-1-header-5']/div/span"))
					.getText();
			CSPApplication.getWebDriver().findElement(By.xpath("//*[@id='refresh-requests-refresh']")).click();
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			status = CSPApplication.getWebDriver().findElement(
					By.xpath("//*[@aria-describedby='index-refresh-requests-datagrid-1-header-5']/div/span"))
					.getText();
			System.out.println(status + "status2");
			if (status.equalsIgnoreCase("FAILURE")) {
				System.out.println("entered into failure");
				throw new RuntimeException("The status changed to failure");
			}
			return (status.equalsIgnoreCase("SUCCESS"));
		});

	}
}
