/*
 * Wraps a modal dialog found by the class value "modal-content" and exposes its button, matched by
 * type="button" rather than by name, so a test can click back to the login page.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

public class CSPGDERedirectToLoginPageController extends CSPViewController {

    private CSPButton redirectToLoginButton;

    public CSPButton getRedirectToLoginButton() {
        return redirectToLoginButton;
    }

    public CSPGDERedirectToLoginPageController() {
        super(null, "class", "modal-content");
        redirectToLoginButton = new CSPButton(null, "type", "button");
        getView().addSubview(redirectToLoginButton);
    }

}
