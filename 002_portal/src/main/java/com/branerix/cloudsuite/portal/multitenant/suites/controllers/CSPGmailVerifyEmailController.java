package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

 public class CSPGmailVerifyEmailController extends CSPViewController{
	
 public CSPGmailVerifyEmailController() {
		
	// The page root is the element with id "InboxCtrl".
	super(null, "id", "InboxCtrl");
	 
	 
	}
 
 /**
  * Signs in, opens Mail and opens the first message, which must be the registration email. The
  * method throws if that subject does not match.
  */
 public void gmailVerifyEmail(String email, String password) {
	 //Gmail Authentication
	 getWebDriver().findElement(By.xpath("//input[@id='identifierId']")).sendKeys(email);
		getWebDriver().findElement(By.xpath("//*[text()='Next']")).click();
		
		//Wait for login to appear and set password
		WebDriverWait wait=new WebDriverWait(getWebDriver(),20);
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//input[@name='password']")));
		getWebDriver().findElement(By.xpath("//input[@name='password']")).sendKeys(password);
		getWebDriver().findElement(By.xpath("//*[text()='Next']")).click();
	  
		
		//Wait for the Mail link to load and open it
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//*[@aria-label=\"Mail\"]")));
        getWebDriver().findElement(By.xpath("//*[@aria-label=\"Mail\"]")).click();
        
      //Wait for the inbox search box to load
      		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//*[@id='gbqfq']")));
      		
        //Fetch emails from G-mail with subject detail
        List<WebElement> emails = getWebDriver().findElements(By.cssSelector("div.xT>div.y6>span>b"));
        System.out.println(emails.size() + "emails"); 
        		// only the first email is checked
        		for (WebElement emailsub : emails) {
        
        					String account_registration="Infor CloudSuite Identities";
        		// Only the first bold subject is checked. A match breaks out of the loop and a
        		// mismatch throws, so a matching email further down is never reached. An empty
        		// inbox returns without error.
        		if (emailsub.getText().contains("Infor CloudSuite Identities")) {
        			System.out.println("The Infor CloudSuite Identities confirmation email is found in the Inbox"  );
        			//get the subject text and click to open the email
               emailsub.click();
               break;
            } else {
               System.out.println("Came in to Else");
               throw new RuntimeException("The Email was not found");
            }
         }
 
 }
				 
 // Gmail Activation link authentication    
	 public void gdeUserActivation(String email, String password) {	 
		 getWebDriver().findElement(By.xpath("//input[@id='identifierId']")).sendKeys(email);
 			getWebDriver().findElement(By.xpath("//*[text()='Next']")).click();
 			
 			WebDriverWait wait=new WebDriverWait(getWebDriver(),20);
 			wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//input[@name='password']")));
 			getWebDriver().findElement(By.xpath("//input[@name='password']")).sendKeys(password);
 			
 			wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//*[text()='Next']")));
 			getWebDriver().findElement(By.xpath("//*[text()='Next']")).click();
 			
 			wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//*[@id='gbqfq']")));
 		
 			List<WebElement> emails = getWebDriver().findElements(By.cssSelector("div.xT>div.y6>span>b"));
 			System.out.println(emails.size() + "emails");

 	        // only the first email is checked
 	        for (WebElement emailsub : emails) {
 	        	String account_registration="Activate your Infor CloudSuite account";
 	            // Same rule as above: only the first subject is examined, and an empty list passes
 	            // silently.
 	            if (emailsub.getText().contains("Activate your Infor CloudSuite account")) {
 	                System.out.println("The Infor CloudSuite activation email is found in the Inbox");
 	                emailsub.click();
 	                //click on the Activate your account link
 	    			getWebDriver().findElement(By.xpath("//a[contains(text(),'Activate your account')]")).click();
 	    			
 	    			//Switch to the newest window
 	    	        String[] windows = getWebDriver().getWindowHandles().toArray(new String[0]);
 	    	        // Takes the last handle in the window set as the newly opened activation
 	    	        // window.
 	    	        getWebDriver().switchTo().window(windows[windows.length - 1]);
 	    	        break;
 	            } else {
 	                System.out.println("Came in to Else");
 	                throw new RuntimeException("The activation Email was not found");
 	            }
	 
 	        } 
	 }
	
	 
}
