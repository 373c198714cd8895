/*
 * Sets a stop schedule on a deployment and saves it. startDemoDeployment clicks the stop-on-hours
 * option, sets the hour and time zone dropdowns and clicks Save. The three schedule controls use
 * the same names as those on the production wizard's schedule page, but here they sit under the
 * CSPDeploymentStackScheduleOptions root.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;

public class CSPStartStopDemoTypeDeploymentWizardController extends CSPViewController {

    private CSPButton stopHoursButton;

    private CSPDropdown stopAtHoursDropdown;

    private CSPDropdown timeZoneDropdown;

    private CSPButton saveButton;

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
     * @return the saveButton
     */
    public CSPButton getSaveButton() {
        return saveButton;
    }

    public CSPStartStopDemoTypeDeploymentWizardController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentStackScheduleOptions");
        stopHoursButton = new CSPButton(null, "stopOnHoursRadioButton");
        getView().addSubview(stopHoursButton);
        stopAtHoursDropdown = new CSPDropdown(null, "stopHoursComboBox");
        getView().addSubview(stopAtHoursDropdown);
        timeZoneDropdown = new CSPDropdown(null, "dropListTimeZone");
        getView().addSubview(timeZoneDropdown);
        saveButton = new CSPButton(null, "btnSave");
        getView().addSubview(saveButton);
    }

    /**
     * Same order as the production wizard's schedule page: the option first, then the hour, then
     * the time zone. Save replaces Next there, and both arguments go unchanged to the dropdowns.
     */
    public void startDemoDeployment(String hours, String timeZone) {
        stopHoursButton.click();
        stopAtHoursDropdown.setValue(hours);
        timeZoneDropdown.setValue(timeZone);
        saveButton.click();
    }
}
