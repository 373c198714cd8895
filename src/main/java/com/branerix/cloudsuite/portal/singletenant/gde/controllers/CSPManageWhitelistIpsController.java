/*
 * Adds and deletes whitelisted IP entries from the deployment stack view and checks each result.
 * Both flows confirm a message box by clicking its "0" entry and reopen the manage list. They then
 * sleep a fixed 10 seconds, click refresh and wait up to 20 seconds on the status column.
 * addWhitelistIps waits for a PROCESSED cell to appear, while deleteWhitelistIps waits for one to
 * be gone. A timeout in either wait ends the method with Selenium's TimeoutException.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPManageWhitelistIpsController extends CSPViewController {

    private CSPButton addWhitelistIpsButton;

    private CSPButton manageWhitelistIpsButton;

    private CSPButton refreshButton;

    /**
     * @return the addWhitelistIpsButton
     */
    public CSPButton getAddWhitelistIpsButton() {
        return addWhitelistIpsButton;
    }

    /**
     * @return the manageWhitelistIpsButton
     */
    public CSPButton getManageWhitelistIpsButton() {
        return manageWhitelistIpsButton;
    }
    
    /**
     * @return the refreshButton
     */
    public CSPButton getRefreshButton() {
        return refreshButton;
    }

    public CSPManageWhitelistIpsController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentStack");
        addWhitelistIpsButton = new CSPButton(null, "btnEnableRdp");
        getView().addSubview(addWhitelistIpsButton);
        manageWhitelistIpsButton = new CSPButton(null, "btnEnableRdpList");
        getView().addSubview(manageWhitelistIpsButton);
        refreshButton = new CSPButton(null, "refreshButton");
        getView().addSubview(refreshButton);
    }

    /**
     * Only the description is typed into the add dialog before Continue; the caller supplies that
     * one value.
     */
    public void addWhitelistIps(String description) {
        addWhitelistIpsButton.click();
        CSPAddWhitelistIpsController addWhitelistIpsController = new CSPAddWhitelistIpsController();
        addWhitelistIpsController.present(addWhitelistIpsController);
        addWhitelistIpsController.getWhitelistDescriptionInput().setValue(description);
        addWhitelistIpsController.getContinueButton().click();
        // The confirmation message box is handled after Continue; its button is picked by the
        // string "0" passed to click.
        CSPMessageBoxController messageBox = new CSPMessageBoxController();
        present(messageBox);
        messageBox.click("0");
        messageBox.dismiss();
        manageWhitelistIpsButton.click();
        // Sleeps 10 seconds before refreshing; if interrupted, the stack trace is printed and the
        // method carries on to the refresh.
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The refresh button is found by XPath over the whole page rather than through
        // refreshButton, so the first element with that component name anywhere is clicked.
        getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
        WebDriverWait wait = new WebDriverWait(getWebDriver(), 20);
        // Passes as soon as any element with the text PROCESSED is visible under the status
        // column.
        wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[@data-mgcompname='StatusGridColumn']//*[text()='PROCESSED']")));
    }

    public void deleteWhitelistIps() {
        manageWhitelistIpsButton.click();
        CSPDeleteWhitelistIpsController deleteWhitelistIpsController = new CSPDeleteWhitelistIpsController();
        deleteWhitelistIpsController.present(deleteWhitelistIpsController);
        // XPath positions start at 1, so [3] picks the image in the third CreateDateGridColumn
        // cell on the page; which entry is deleted depends on the list's row order.
        getWebDriver().findElement(By.xpath("(//*[@data-mgcompnamevalue=\"CreateDateGridColumn\"]/img)[3]")).click();
        deleteWhitelistIpsController.getDeleteButton().click();
        CSPMessageBoxController messageBox = new CSPMessageBoxController();
        present(messageBox);
        messageBox.click("0");
        messageBox.dismiss();
        // Clicks the first close tool on the page to shut the list before it is reopened.
        getWebDriver().findElement(By.xpath("(//*[@class=\"x-tool-img x-tool-close\"])[1]")).click();
        manageWhitelistIpsButton.click();
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
        WebDriverWait wait = new WebDriverWait(getWebDriver(), 20);
        // Passes once no visible PROCESSED text remains under the status column;
        // invisibilityOfElementLocated also passes when no such element exists at all.
        wait.until(ExpectedConditions.invisibilityOfElementLocated(By.xpath("//*[@data-mgcompname='StatusGridColumn']//*[text()='PROCESSED']")));

    }
    
    
    
    

}
