/*
 * Exposes the Stop and Start buttons of the deployment stack view, located by the names btnStop
 * and btnStart under the CSPDeploymentStack root. There is no flow here, so callers click the
 * buttons through the getters.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

public class CSPStartStopDemoTypeDeploymentController extends CSPViewController {

    private CSPButton stopButton;

    private CSPButton startButton;

    /**
     * @return the stopButton
     */
    public CSPButton getStopButton() {
        return stopButton;
    }

    /**
     * @return the startButton
     */
    public CSPButton getStartButton() {
        return startButton;
    }

    public CSPStartStopDemoTypeDeploymentController() {
        // Same root name as CSPManageWhitelistIpsController, so both controllers bind to the one
        // stack view.
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentStack");
        stopButton = new CSPButton(null, "btnStop");
        getView().addSubview(stopButton);
        startButton = new CSPButton(null, "btnStart");
        getView().addSubview(startButton);
    }


}
