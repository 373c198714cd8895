/*
 * Controller for the download-bootstrap popup. Its constructor registers the download button with
 * the view. The close method finds the popup's close control relative to that view and clicks it.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

public class CSPDownloadAgentBootstrapController extends CSPViewController {
    
    private CSPButton downloadButton;

    public CSPButton getDownloadButton() {
        return downloadButton;
    }
    
    public CSPDownloadAgentBootstrapController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPDownloadBootstrap");

        downloadButton = new CSPButton(null, "AgentBootstrapHyperlinkButton");
        getView().addSubview(downloadButton);        
    }
    
    /*
    This method closes the "Download Bootstrap" popup window.
    */
    public void close() {
        
        // Climbs two levels above the view element, then searches all of its descendants for the
        // element labelled "Close Window". findElement throws if nothing matches.
        By locator = By.xpath("../..//*[@aria-label='Close Window']");
        WebElement closeButton = getView().getWebElement().findElement(locator);
        closeButton.click();
    } 
}
