package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import org.openqa.selenium.By;

 public class CSPSSPRefreshEnvironmentController extends CSPViewController{
	
	// Create View objects and give them values for their WebAttributes bindings
	private CSPButton refreshEnvironmentButton = new CSPButton(null, "id", "environment-refresh-button");
	
	
	
	public CSPButton getPreviousButton() {
		return refreshEnvironmentButton;
    }

	
	public CSPSSPRefreshEnvironmentController () {
		
		//Call Super method with parentView set to null, searchby as id and searchvalue for SSP landing page
		super(null, "id", "maincontent");
		
		//Add view objects
	getView().addSubview(refreshEnvironmentButton);

		
	}
	
	// selects the environment and starts its refresh
	public void refresh (String customer, String product, String type) 
	{
       
		// For example, customer "C1", product "CSI" and type "TRN" give "C1_CSI_TRN". The first
		// element whose text contains that name is clicked.
		String environmentName = customer+"_"+product+"_"+type;
		System.out.println(environmentName);

		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	       // Select the created environment in the refresh tab
		CSPApplication.getWebDriver().findElement(By.xpath("//*[contains(text(),'"+environmentName+"')]")).click();
	       
	      // click on refresh button
	       refreshEnvironmentButton.click();
    
	} 
	
}
