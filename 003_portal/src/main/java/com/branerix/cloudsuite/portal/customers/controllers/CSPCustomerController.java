package com.branerix.cloudsuite.portal.customers.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPTenant;
import com.branerix.cloudsuite.portal.multitenant.suites.controllers.CSPSuiteProvisiongWizardController;
import com.branerix.cloudsuite.portal.multitenant.suites.models.CSPProductSuite;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Page controller for the "CSPCustomers" view; its buttons are registered as subviews so they are
 * located within that view.
 */
public class CSPCustomerController extends CSPViewController {
	private CSPButton provisionTenantButton = new CSPButton(null, "ProvisionTenantBtn");

	 public CSPButton getProvisionTenantButton() {
		return provisionTenantButton;
	}
	
	private CSPButton deploymentButton;
	

	public CSPButton getDeploymentButton() {
		return deploymentButton;
	}

	
	/**
	 * Both buttons must be added to the view here, before any click, so lookups are scoped to the
	 * customers view.
	 */
	public CSPCustomerController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPCustomers");
		
		getView().addSubview(provisionTenantButton);
		deploymentButton = new CSPButton(null, "DeploymentsBtn");
		getView().addSubview(deploymentButton);
		
	}
	
	//provision tenant
	public void provisionTenant (CSPProductSuite productSuite, List<CSPTenant> tenants, List<String> productNames) {
		
		//click on provision tenant button
		provisionTenantButton.click();
		// The wizard and message box are created per call and presented only after the button
		// click opens them.
		CSPSuiteProvisiongWizardController suiteProvisiongWizardController = new CSPSuiteProvisiongWizardController();
		//presents the wizard
		present(suiteProvisiongWizardController);	
		//pass the product suite and tenants
		suiteProvisiongWizardController.provisionSuite(productSuite, tenants, productNames);
		suiteProvisiongWizardController.dismiss();
		//dismiss message
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		// Clicks the first button of the confirmation box, then dismisses it so the customers view
		// is current again.
		messageBox.click("0");
		messageBox.dismiss();
		
	}
	
	/**
	 * The OK box is optional: it is clicked only if it becomes visible within 10 seconds after a
	 * fixed 2 second pause.
	 */
	public void assignDeploymentToCustomer() {
		
		deploymentButton.click();
	        try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        boolean msgbox;

	        try {
	        	// A timeout here is caught and treated as "no message box", so this method does
	        	// not fail when none appears.
	        	WebDriverWait wait = new WebDriverWait(this.getWebDriver(), 10);
	        	wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[text()='OK']"))); 
	        	msgbox = true;
	        	System.out.println("after ok check in try");
	        } catch (Exception e) {
	            msgbox = false;
	            System.out.println("in catch false");
	            
	        }
	        System.out.println(msgbox);
	        if (msgbox) {
	        	System.out.println("came in to if");
	        	this.getWebDriver().findElement(By.xpath("//*[text()='OK']")).click();
	        }
	
	}
}
