/*
 * Confirms a start or stop of a deployment by typing a confirmation text, pressing Enter in the
 * field and clicking the shared start-or-stop button. stopDeployment and startDeployment differ
 * only in which input object they write to. Both inputs are built from the name editUserInput, and
 * both methods send Enter to the first element with that name on the page.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class CSPStartStopDeploymentWizardController extends CSPViewController {
    private CSPInput stopInput;

    private CSPInput startInput;

    private CSPButton stopStartButton;

    /**
     * @return the stopInput
     */
    public CSPInput getStopInput() {
        return stopInput;
    }

    /**
     * @return the startInput
     */
    public CSPInput getStartInput() {
        return startInput;
    }

    /**
     * @return the stopStartButton
     */
    public CSPButton getStopStartButton() {
        return stopStartButton;
    }

    public CSPStartStopDeploymentWizardController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPStartOrStopDeployment");
        stopInput = new CSPInput(null, "editUserInput");
        getView().addSubview(stopInput);
        // Built from the same name as stopInput, so both objects point at the same confirmation
        // field.
        startInput = new CSPInput(null, "editUserInput");
        getView().addSubview(startInput);
        // One button, buttonStartOrStop, is clicked by both stopDeployment and startDeployment.
        stopStartButton = new CSPButton(null, "buttonStartOrStop");
        getView().addSubview(stopStartButton);

    }

    public void stopDeployment(String stopKeys) {
        stopInput.setValue(stopKeys);
        // Enter goes to the first editUserInput on the page before the button click; if none
        // exists, findElement throws NoSuchElementException.
        getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='editUserInput']")).sendKeys(Keys.RETURN);
        stopStartButton.click();
    }

    public void startDeployment(String startKeys) {
        startInput.setValue(startKeys);
        // Same lookup and key as in stopDeployment, sent before the shared button is clicked.
        getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='editUserInput']")).sendKeys(Keys.RETURN);
        stopStartButton.click();
    }
}
