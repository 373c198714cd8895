/*
 * Clicks a button inside a message box. It waits up to 30 seconds for the box to be visible,
 * attaches a temporary button view for the given id, clicks it and then detaches it again.
 */
package com.branerix.cloudsuite.portal.core.controllers;

import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConditions;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPMessageBoxController extends CSPViewController {
	
	// Constructor
	public CSPMessageBoxController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "MG.MessageBox");
	}
	
	public void click(String id) {
		
		if (id == null)
			throw new NullPointerException("id cannot be null.");
		
		WebDriverWait wait = new WebDriverWait(getWebDriver(), 30);
        wait.withMessage(getClass().toString() + "(" + getView().getXPath() + ") is not visible.");
        // If the box is still not visible when the timeout ends, the wait throws with the message
        // above, so no button is created or clicked.
        wait.until(CSPMongooseConditions.elementIsVisible(getView().getLocator()));
        
        // add button subview
        CSPButton button = new CSPButton(null, id);
        getView().addSubview(button);
		
        // click button
        button.click();
        
		// remove button subview
        button.removeFromSuperview();
	}
}
