/*
 * Signs in to a webmail login page with an email and password, then opens Mail. It waits for the
 * search box and reads the message subject elements. gmailVerifyEmail clicks the first subject if
 * it contains the expected confirmation text. gdeUserActivation does the same for the activation
 * subject, then follows the activation link and switches to the last listed window. In both
 * methods a missing or non-matching first subject raises a RuntimeException.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPGmailVerifyEmailController   extends CSPViewController{
	
	public CSPGmailVerifyEmailController()  {
		// The root view is located by the element id "InboxCtrl".
		super(null, "id", "InboxCtrl");
	}
	public void gmailVerifyEmail(String email, String password) {
		
		getWebDriver().findElement(By.xpath("//input[@id='identifierId']")).sendKeys(email); 
		
		getWebDriver().findElement(By.xpath("//*[text()='Next']")).click();
		
		// One 20-second wait object is reused for each step below.
		WebDriverWait wait = new WebDriverWait(getWebDriver(), 20);
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//input[@name='password']")));
		getWebDriver().findElement(By.xpath("//input[@name='password']")).sendKeys(password);	
		
		getWebDriver().findElement(By.xpath("//*[text()='Next']")).click();
		
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//*[@aria-label=\"Mail\"]")));
		getWebDriver().findElement(By.xpath("//*[@aria-label=\"Mail\"]")).click();
		
		// The search box being clickable is taken as the sign that the inbox has loaded before the
		// subjects are read.
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//*[@id=\'gbqfq\']")));
		
		// An empty inbox fails like a non-matching message.
		List<WebElement> emails = getWebDriver().findElements(By.cssSelector("div.xT>div.y6>span>b"));
		System.out.println(emails.size() + "emails");
		if (emails.isEmpty()) {
			throw new RuntimeException("The Email was not found");
		}
		
		// Only the first (most recent) message is checked
		for( WebElement emailsub : emails) {
			// A match is clicked and the loop stops; any other text throws at once.
			if(emailsub.getText().contains("Infor CloudSuite Identities")) {
					System.out.println("The Infor CloudSuite Identities confirmation email is found in the Inbox");
						emailsub.click();
						break;
			}
			else {
				System.out.println("Came in to Else");

				throw new RuntimeException("The Email was not found");
				 
			}
		}
	}
	
	/**
	 * Follows the same sign-in path as gmailVerifyEmail, but also waits for the second Next to be
	 * clickable before clicking it.
	 */
	public void gdeUserActivation(String email, String password) {
		getWebDriver().findElement(By.xpath("//input[@id='identifierId']")).sendKeys(email); 
		
		getWebDriver().findElement(By.xpath("//*[text()='Next']")).click();
		
		WebDriverWait wait = new WebDriverWait(getWebDriver(), 20);
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//input[@name='password']")));
		getWebDriver().findElement(By.xpath("//input[@name='password']")).sendKeys(password);	
		
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//*[text()='Next']")));
		getWebDriver().findElement(By.xpath("//*[text()='Next']")).click();
		
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//*[@aria-label=\"Mail\"]")));
		getWebDriver().findElement(By.xpath("//*[@aria-label=\"Mail\"]")).click();
		
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//*[@id=\'gbqfq\']")));
		
		List<WebElement> emails = getWebDriver().findElements(By.cssSelector("div.xT>div.y6>span>b"));
		
		System.out.println(emails.size() + "emails");
		if (emails.isEmpty()) {
			throw new RuntimeException("The activation Email was not found");
		}
		// Only the first (most recent) message is checked
		for( WebElement emailsub : emails) {
			if(emailsub.getText().contains("Activate your Infor CloudSuite account")) {
					System.out.println("The Infor CloudSuite activation email is found in the Inbox");
					emailsub.click();
					
					// The link is looked up inside the opened message by its visible text.
					getWebDriver().findElement(By.xpath("//a[contains(text(),'Activate your account')]")).click();
					
					// Switch to the newest window opened by the activation link
					String[] windows = getWebDriver().getWindowHandles().toArray(new String[0]);
                    // The array comes from the handle set, and the driver stays on the chosen
                    // window after this method returns.
                    getWebDriver().switchTo().window(windows[windows.length-1]);
                    
           					break;
			}
			else {
				System.out.println("Came in to Else");

				throw new RuntimeException("The activation Email was not found");
				 
			}
		}
		
	}

}
