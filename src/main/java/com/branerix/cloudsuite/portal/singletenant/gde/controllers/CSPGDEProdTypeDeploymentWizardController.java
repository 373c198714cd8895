/*
 * Drives a production-type deployment wizard from its first page to Finish in one call. The
 * constructor builds one control per wizard field, each located by an attribute value, and
 * attaches most of them to the wizard's root view; the getters expose them so a test can run
 * single steps. prodDeploymentWizard fills the pages in order and clicks Next between them, so
 * every group of controls is set only after the click that shows its page. It ends by toggling the
 * agreement box and clicking Finish.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPCheckbox;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPGDEProdTypeDeploymentWizardController extends CSPViewController {


    private CSPButton awsProductionButton;

    private CSPInput deploymentNameInput;

    private CSPInput aliasInput;

    private CSPDropdown environmentTypeDropdown;

    private CSPDropdown amazonCredentialsDropdown;

    private CSPDropdown productDropdown;

    /**
     * Bound to the control named ScenarioEdit; prodDeploymentWizard fills it with its version
     * argument.
     */
    private CSPDropdown versionDropdown;

    private CSPDropdown awsRegionDropdown;

    private CSPDropdown awsAvailabilityZoneDropdown;

    private CSPButton nextButton;

    private CSPButton previousButton;

    /**
     * Located by a class attribute string rather than a component name, and only set while the
     * driver is switched into a frame.
     */
    private CSPInput littleTimmyurlInput;

    /**
     * Bound to the control named stopOnHoursRadioButton; it is clicked before the stop hour and
     * time zone are chosen.
     */
    private CSPButton stopHoursButton;

    private CSPDropdown stopAtHoursDropdown;

    private CSPDropdown timeZoneDropdown;

    private CSPDropdown backupDropdown;

    /**
     * prodDeploymentWizard calls toggle() on it once, just before Finish, instead of setting a
     * checked state.
     */
    private CSPCheckbox agreementTermsCheckBox;

    private CSPButton finishButton;

    /**
     * @return the awsProductionButton
     */
    public CSPButton getAwsProductionButton() {
        return awsProductionButton;
    }

    /**
     * @return the deploymentNameInput
     */
    public CSPInput getDeploymentNameInput() {
        return deploymentNameInput;
    }


    /**
     * @return the aliasInput
     */
    public CSPInput getAliasInput() {
        return aliasInput;
    }


    /**
     * @return the environmentTypeDropdown
     */
    public CSPDropdown getEnvironmentTypeDropdown() {
        return environmentTypeDropdown;
    }

    /**
     * @return the amazonCredentialsDropdown
     */
    public CSPDropdown getAmazonCredentialsDropdown() {
        return amazonCredentialsDropdown;
    }

    /**
     * @return the productDropdown
     */
    public CSPDropdown getProductDropdown() {
        return productDropdown;
    }

    /**
     * @return the versionDropdown
     */
    public CSPDropdown getVersionDropdown() {
        return versionDropdown;
    }

    /**
     * @return the awsRegionDropdown
     */
    public CSPDropdown getAwsRegionDropdown() {
        return awsRegionDropdown;
    }

    /**
     * @return the awsAvailabilityZoneDropdown
     */
    public CSPDropdown getAwsAvailabilityZoneDropdown() {
        return awsAvailabilityZoneDropdown;
    }

    /**
     * @return the nextButton
     */
    public CSPButton getNextButton() {
        return nextButton;
    }

    /**
     * @return the previousButton
     */
    public CSPButton getPreviousButton() {
        return previousButton;
    }

    /**
     * @return the littleTimmyurlInput
     */
    public CSPInput getLittleTimmyurlInput() {
        return littleTimmyurlInput;
    }

    /**
     * @return the stopHoursButton
     */
    public CSPButton getStopHoursButton() {
        return stopHoursButton;
    }

    /**
     * @return the stopAtHoursDropdown
     */
    public CSPDropdown getStopAtHoursDropdown() {
        return stopAtHoursDropdown;
    }

    /**
     * @return the timeZoneDropdown
     */
    public CSPDropdown getTimeZoneDropdown() {
        return timeZoneDropdown;
    }

    /**
     * @return the backupDropdown
     */
    public CSPDropdown getBackupDropdown() {
        return backupDropdown;
    }

    /**
     * @return the agreementTermsCheckBox
     */
    public CSPCheckbox getAgreementTermsCheckBox() {
        return agreementTermsCheckBox;
    }

    /**
     * @return the finishButton
     */
    public CSPButton getFinishButton() {
        return finishButton;
    }


    /**
     * Every control but the littleTimmy input (in a frame) is added to the view right after it is
     * built. A control that is never added is not scoped to this wizard.
     */
    public CSPGDEProdTypeDeploymentWizardController() {
        // The wizard's root view is the element whose component-name attribute is
        // CSPDeploymentWizard, and prodDeploymentWizard waits on this root's locator before it
        // touches any field.
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentWizard");
        awsProductionButton = new CSPButton(null, "buttonAWSProduction");
        getView().addSubview(awsProductionButton);
        deploymentNameInput = new CSPInput(null, "NameEdit");
        getView().addSubview(deploymentNameInput);
        aliasInput = new CSPInput(null, "AliasEdit");
        getView().addSubview(aliasInput);
        environmentTypeDropdown = new CSPDropdown(null, "EnvTypeListEdit");
        getView().addSubview(environmentTypeDropdown);
        amazonCredentialsDropdown = new CSPDropdown(null, "AmazonCredentialsNameEdit");
        getView().addSubview(amazonCredentialsDropdown);
        productDropdown = new CSPDropdown(null, "ProductEdit");
        getView().addSubview(productDropdown);
        versionDropdown = new CSPDropdown(null, "ScenarioEdit");
        getView().addSubview(versionDropdown);
        awsRegionDropdown = new CSPDropdown(null, "RegionIDEditComboBox");
        getView().addSubview(awsRegionDropdown);
        awsAvailabilityZoneDropdown = new CSPDropdown(null, "AvailabilityZoneEdit");
        getView().addSubview(awsAvailabilityZoneDropdown);
        nextButton = new CSPButton(null, "NextBtn");
        getView().addSubview(nextButton);
        // Built from an attribute name and value pair, so it matches the full class string
        // "info-value-input text-type required" rather than a component name.
        littleTimmyurlInput = new CSPInput(null, "class", "info-value-input text-type required");
        previousButton = new CSPButton(null, "PreviousBtn");
        getView().addSubview(previousButton);
        stopHoursButton = new CSPButton(null, "stopOnHoursRadioButton");
        getView().addSubview(stopHoursButton);
        stopAtHoursDropdown = new CSPDropdown(null, "stopHoursComboBox");
        getView().addSubview(stopAtHoursDropdown);
        timeZoneDropdown = new CSPDropdown(null, "dropListTimeZone");
        getView().addSubview(timeZoneDropdown);
        backupDropdown = new CSPDropdown(null, "BackupsEdit");
        getView().addSubview(backupDropdown);
        agreementTermsCheckBox = new CSPCheckbox(null, "checkBoxAgreementTerms");
        getView().addSubview(agreementTermsCheckBox);
        finishButton = new CSPButton(null, "btnFinish");
        getView().addSubview(finishButton);
    }

    /**
     * Fills five wizard pages in a fixed order, with four Next clicks and then Finish. Each String
     * goes unchanged to setValue on its control and none is checked here, so every value must be
     * one the matching field or dropdown accepts.
     */
    public void prodDeploymentWizard(String deploymentName, String aliasName, String type, String amazonCredentials, String product, String version, String awsRegion,String availabilityZone, String liltimValue ,String hour,String timeZone,String backup) {
        // Waits up to 30 seconds (this Selenium constructor takes seconds) for the wizard root to
        // be visible; if it never appears, until throws a TimeoutException and no field is filled.
        WebDriverWait wait = new WebDriverWait(getWebDriver(),30);
        wait.until(ExpectedConditions.visibilityOfElementLocated(getView().getLocator()));
        awsProductionButton.click();
        // First page: the production option is already clicked, and the name, alias, environment
        // type, credentials, product, version, region and zone are set in that order.
        deploymentNameInput.setValue(deploymentName);
        aliasInput.setValue(aliasName);
        environmentTypeDropdown.setValue(type);
        amazonCredentialsDropdown.setValue(amazonCredentials);
        productDropdown.setValue(product);
        versionDropdown.setValue(version);
        awsRegionDropdown.setValue(awsRegion);
        awsAvailabilityZoneDropdown.setValue(availabilityZone);
        // First page done; the next page holds the littleTimmyurl input in its third frame.
        nextButton.click();
        // Frame indexes are zero-based, so 2 selects the third frame; a page with fewer than three
        // frames makes Selenium throw NoSuchFrameException here.
        getWebDriver().switchTo().frame(2);
        littleTimmyurlInput.setValue(liltimValue);
        // Returns to the top-level document; while switched into a frame, element lookups search
        // only that frame's document, so the wizard's Next button would not be reachable from
        // there.
        getWebDriver().switchTo().defaultContent();
        nextButton.click();
        // Third page: choose the stop-on-hours option first, then the hour and the time zone.
        stopHoursButton.click();
        stopAtHoursDropdown.setValue(hour);
        timeZoneDropdown.setValue(timeZone);
        nextButton.click();
        // Fourth page holds only the backup choice.
        backupDropdown.setValue(backup);
        nextButton.click();
        // Last page: the agreement box is toggled once, then Finish submits the wizard.
        agreementTermsCheckBox.toggle();
        finishButton.click();
    }


}
