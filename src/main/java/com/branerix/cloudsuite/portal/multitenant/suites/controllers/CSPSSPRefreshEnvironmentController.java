/*
 * Refreshes an environment on the "maincontent" page. It builds the environment name from
 * customer, product and type, clicks the first element whose text contains that name, then presses
 * "environment-refresh-button". xpathLiteral quotes the name so that quotes inside it cannot break
 * the XPath.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPSSPRefreshEnvironmentController extends CSPViewController {
	
	private CSPButton refreshEnvironmentButton = new CSPButton(null, "id", "environment-refresh-button");
	
	public CSPButton getPreviousButton() {
		return refreshEnvironmentButton;
	}
	
	public CSPSSPRefreshEnvironmentController() {
		super(null, "id", "maincontent");
		
		getView().addSubview(refreshEnvironmentButton);
	}
	
	public void refresh (String customer, String product, String type)	{
		// E.g. customer "C1", product "P", type "TRN" gives "C1_P_TRN".
		String environmentName = customer + "_" + product + "_"+ type;
		System.out.println(environmentName);
		WebDriverWait wait = new WebDriverWait(getWebDriver(), 30);
		wait.until(ExpectedConditions.visibilityOfElementLocated(this.getView().getLocator()));
		// contains() matches substrings, so the first element whose text includes the name is
		// clicked.
		CSPApplication.getWebDriver().findElement(By.xpath("//*[contains(text(),"+xpathLiteral(environmentName)+")]")).click();
		refreshEnvironmentButton.click();
	}

	// Quotes a value as an XPath string literal, handling embedded quotes
	static String xpathLiteral(String value) {
		if (!value.contains("'")) {
			return "'" + value + "'";
		}
		if (!value.contains("\"")) {
			return "\"" + value + "\"";
		}
		// E.g. a'b"c has both quote kinds and becomes concat('a', "'", 'b"c'); a'b alone becomes
		// "a'b".
		return "concat('" + value.replace("'", "', \"'\", '") + "')";
	}

}
