package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

 public class CSPSSPRefreshEnvironmentTemplateController extends CSPViewController{
	
	// Create View objects and give them values for their WebAttributes bindings
	
	private CSPInput dateInput= new CSPInput(null, "id", "run-date-datepicker");
	private CSPDropdown windowDropdown;
	
	//View objects getters
	
	public CSPInput getDateInput() {
		return dateInput;
}
public CSPDropdown getWindowDropdown() {
	return windowDropdown;
}
	
	public CSPSSPRefreshEnvironmentTemplateController () {
		
		//Call Super method with parentView set to null, searchby as class and searchvalue for the refresh template popup
		super(null, "class", "modal-content");
		
		//Add view objects
		getView().addSubview(dateInput);
		windowDropdown = new CSPDropdown(null,"aria-label", "run-window-select");
		getView().addSubview(windowDropdown);
		
	}
			
	// fills the refresh template, submits it and waits for the refresh to succeed
	public void refreshEnvironment (String dateInput,String sourceCustomer, String sourceType, String newDate) 
	{
		
		// For example, "C1" and "TRN" give "C1_TRN". This name is matched against the text of the
		// dropdown options.
		String sourceEnvironment = sourceCustomer+"_"+sourceType;		
                     //Wait for the popup and other elements to load completely on the template screen
		WebDriverWait wait=new WebDriverWait(CSPApplication.getWebDriver(),20);
		wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[@aria-label='Source Environment']")));
	       
	       //Select the source environment
	       CSPApplication.getWebDriver().findElement(By.xpath("//*[@aria-label='Source Environment']")).click();
	       try {
	      		Thread.sleep(2000);
	      	} catch (InterruptedException e) {
	      		e.printStackTrace();
	      	}
		       // The third element containing the name is chosen, because the same text also
		       // appears elsewhere on the page.
		       CSPApplication.getWebDriver().findElement(By.xpath("(//*[contains(text(),'"+sourceEnvironment+"')])[3]")).click();
		       try {
		    		Thread.sleep(2000);
		    	} catch (InterruptedException e) {
		    		e.printStackTrace();
		    	}		
		       //Set the run date
	         
	             this.dateInput.setValue(dateInput);
	             
	          //Select the run window
	       CSPApplication.getWebDriver().findElement(By.xpath("//*[@aria-label='Run Window']")).click();
	       try {
	    		Thread.sleep(2000);
	    	} catch (InterruptedException e) {
	    		e.printStackTrace();
	    	}	  
	       
	       // The second element with this text is the option in the open run-window list.
	       wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("(//*[text()='QAFW-MINGLE-ION-SUITE AWS AUTO'])[2]")));
	       CSPApplication.getWebDriver().findElement(By.xpath("(//*[text()='QAFW-MINGLE-ION-SUITE AWS AUTO'])[2]")).click();
		
		
		   //Select the date and time in auto refresh
			  this.dateInput.setValue(newDate);
			  
			 //click on submit button
		      CSPApplication.getWebDriver().findElement(By.xpath("//span[contains(text(),'Submit')]")).click();
		      
		      try {
		    		Thread.sleep(20000);
		    	} catch (InterruptedException e) {
		    		e.printStackTrace();
		    	}	
		      
		    //Wait for status change to In Progress
		      WebDriverWait wait4=new WebDriverWait(CSPApplication.getWebDriver(),400);
		      wait4.withMessage("The status did not change to InProgress/success/failure within the given timeframe.");
		      // Each poll clicks the grid refresh button and then sleeps 30 seconds. With a
		      // 400-second timeout, that allows roughly a dozen polls.
		      wait4.until(d-> {
		    	//clicking on the refresh button in the refresh copy
		    	  System.out.println("entered into status wait loop");		
		      CSPApplication.getWebDriver().findElement(By.xpath("//*[@id='refresh-requests-refresh']")).click();
		      try {
			    		Thread.sleep(30000);
			    	} catch (InterruptedException e) {
			    		e.printStackTrace();
			    	}
		    	  boolean status;
		    	  // The status is read from the first row of the requests grid, so the new request
		    	  // must be listed first.
		    	  String status1=CSPApplication.getWebDriver().findElement(By.xpath("(//*[@aria-describedby='index-refresh-requests-datagrid-1-header-6']/div/span)[1]")).getText();
			  		System.out.println(status1+"status1");
			  		// SUCCESS and FAILURE are accepted here as well, so a quick finish does not
			  		// stall this first wait.
			  		status = status1.contains("PROGRESS") || status1.equalsIgnoreCase("SUCCESS") || status1.equalsIgnoreCase("FAILURE") ;
			  		return status;
			  		});
		   
		    //Wait for status change to success or failure
		      WebDriverWait wait1=new WebDriverWait(CSPApplication.getWebDriver(),3600);
		      wait1.withMessage("The status did not change to success/failure within the given timeframe.");
		      wait1.until(d-> {
		    	  boolean status;    	  	    	 
		      CSPApplication.getWebDriver().findElement(By.xpath("//*[@id='refresh-requests-refresh']")).click();
		      try {
			    		Thread.sleep(30000);
			    	} catch (InterruptedException e) {
			    		e.printStackTrace();
			    	}		    		
		    	  String status2=CSPApplication.getWebDriver().findElement(By.xpath("(//*[@aria-describedby='index-refresh-requests-datagrid-1-header-6']/div/span)[1]")).getText();
		    	  System.out.println(status2+"status2");
		    	  // FAILURE throws straight out of until, which ends the wait at once instead of
		    	  // polling again.
		    	  if (status2.equalsIgnoreCase("FAILURE")){
		    		  System.out.println("entered into failure");
		    	  throw new RuntimeException("The status changed to failure");
		    	  } else {
		  		  status = status2.equalsIgnoreCase("SUCCESS");			  		
		  		} 
		    	  return status;
		    	  
		      });
		      		
		   				
}
}
