/*
 * Clicks the inbox message matched by its class attribute, then clicks the Activate your account
 * link inside CSPFrameAction.execute with the link view declared with msg_body. The click is sent
 * through an Actions chain on the link's element. The driver then moves to the last window handle.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.CSPFrameAction;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPView;

import org.openqa.selenium.interactions.Actions;

public class CSPGDEMailinatorLandingPageController extends CSPViewController{

	private CSPButton email;
	public CSPButton getEmail() { return this.email; }

	private CSPView activateAccountLink;
	public CSPView getActivateAccountLink() { return this.activateAccountLink; }

	public CSPGDEMailinatorLandingPageController() {
		super(null, "id", "InboxCtrl");
		this.email = new CSPButton(null, "class", "all_message-min_text all_message-min_text-3");
		this.getView().addSubview(email);
		this.activateAccountLink = new CSPView("msg_body", "//a[contains(text(),'Activate your account')]");
		this.getView().addSubview(activateAccountLink);
	}

	public void activateAccount()  {
		email.click();

		CSPFrameAction.execute(activateAccountLink, () -> {
			Actions actions = new Actions(getWebDriver());
			actions.click(activateAccountLink.getWebElement()).build().perform();

		});
		// The handle set is copied to an array so its final element can be picked. Later steps
		// then run in that window instead of the inbox.
		String[] windows = this.getWebDriver().getWindowHandles().toArray(new String[0]);
		this.getWebDriver().switchTo().window(windows[windows.length - 1]);
	}
	
}
