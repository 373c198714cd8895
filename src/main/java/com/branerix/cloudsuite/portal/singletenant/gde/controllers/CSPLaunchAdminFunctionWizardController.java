/*
 * Drives the launch-admin-function wizard: it opens the function picker, picks a function matching
 * a search term and submits. selectAdminFunction hands the picker to a
 * CSPLaunchAdminFunctionController, presenting it before using its search controls. It dismisses
 * the picker before clicking Submit, which sits on this wizard's own view.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import org.openqa.selenium.By;

public class CSPLaunchAdminFunctionWizardController extends CSPViewController {

    private CSPButton selectAdminFunctionButton;

    private CSPButton submitButton;


    /**
     * @return the selectAdminFunctionButton
     */
    public CSPButton getSelectAdminFunctionButton() {
        return selectAdminFunctionButton;
    }

    /**
     * @return the submitButton
     */
    public CSPButton getSubmitButton() {
        return submitButton;
    }

    public CSPLaunchAdminFunctionWizardController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPLaunchAdminFunction");
        selectAdminFunctionButton = new CSPButton(null, "selectButton");
        getView().addSubview(selectAdminFunctionButton);
        submitButton = new CSPButton(null, "SubmitButton");
        getView().addSubview(submitButton);
    }

    public void selectAdminFunction(String searchValue) {
        selectAdminFunctionButton.click();
        CSPLaunchAdminFunctionController launchAdminFunctionController = new CSPLaunchAdminFunctionController();
        present(launchAdminFunctionController);
        launchAdminFunctionController.getAdminFunctionSearchInput().setValue(searchValue);
        launchAdminFunctionController.getSearchButton().click();
        // Same lookup as launchFunction: the first name-column link under the selection panel, or
        // NoSuchElementException when the search found nothing.
        getWebDriver().findElement(By.xpath("//*[@data-mgcompname='CSPAdminFunctionSelection']//div[@data-mgcompnamevalue='nameColumn']/a")).click();
        launchAdminFunctionController.dismiss();
        // Submit is clicked only after the picker is dismissed.
        submitButton.click();
    }

}
