/*
 * Opens a message on the inbox page found by id InboxCtrl and clicks the link whose text contains
 * Activate your account. The click runs inside CSPFrameAction.execute with the link view, which is
 * declared with msg_body. The click itself goes through a Selenium Actions chain on the link's
 * element, and the driver then moves to another window.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.CSPFrameAction;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPView;

import org.openqa.selenium.interactions.Actions;

public class CSPGDEGmailUserActivationController extends CSPViewController {

	private CSPButton email;
	public CSPButton getEmail() { return this.email; }

	private CSPView activateAccountLink;
	public CSPView getActivateAccountLink() { return this.activateAccountLink; }


	public CSPGDEGmailUserActivationController() {
		super(null, "id", "InboxCtrl");
		this.email = new CSPButton(null, "class", "all_message-min_text all_message-min_text-3");
		this.getView().addSubview(email);
		this.activateAccountLink = new CSPView("msg_body", "//a[contains(text(),'Activate your account')]");
		this.getView().addSubview(activateAccountLink);
	}
	
	public void activateAccount() {
		email.click();
		
		CSPFrameAction.execute(activateAccountLink, () -> {
			Actions actions = new Actions(getWebDriver());
			actions.click(activateAccountLink.getWebElement()).build().perform();
		
		});
		// Switches to the last handle in the set's iteration order, so later steps act on that
		// window rather than on the inbox.
		String[] windows = this.getWebDriver().getWindowHandles().toArray(new String[0]);
		this.getWebDriver().switchTo().window(windows[windows.length - 1]);
	}

	}
