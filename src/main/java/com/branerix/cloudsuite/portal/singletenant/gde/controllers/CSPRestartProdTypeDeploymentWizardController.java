/*
 * Confirms a restart of a production deployment. restartDeployment types the given confirmation
 * text into the restart field, presses Enter in that field and then clicks Submit. The Enter key
 * goes to the element found by XPath on the component name editRestartConfirm, the same name
 * restartInput is built from.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class CSPRestartProdTypeDeploymentWizardController extends CSPViewController {
    private CSPInput restartInput;

    private CSPButton restartWizardButton;

    /**
     * @return the restartInput
     */
    public CSPInput getRestartInput() {
        return restartInput;
    }

    /**
     * @return the restartWizardButton
     */
    public CSPButton getRestartWizardButton() {
        return restartWizardButton;
    }

    public CSPRestartProdTypeDeploymentWizardController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPSelectRestartOption");
        restartInput = new CSPInput(null, "editRestartConfirm");
        getView().addSubview(restartInput);
        restartWizardButton = new CSPButton(null, "SubmitBtn");
        getView().addSubview(restartWizardButton);
    }

    public void restartDeployment(String restartKeys) {
        restartInput.setValue(restartKeys);
        // Enter is sent before the Submit click, to the first element on the page with that name;
        // if none exists, findElement throws NoSuchElementException.
        getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='editRestartConfirm']")).sendKeys(Keys.RETURN);
        restartWizardButton.click();
    }
}
