package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.By;

/**
 * Controller for selecting the clone Environment
 *
 */
public class CSPAvailableEnvironmentsController extends CSPViewController {

    private CSPInput cloneEnvironmentInput = new CSPInput(null, "EnvSearchEdit");

    /**
     * Gets the clone environment input.
     *
     * @return the clone environment input
     */
    public CSPInput getCloneEnvironmentInput() {
        return cloneEnvironmentInput;
    }

    /** The search button. */
    private CSPButton searchButton;

    /**
     * Gets the search button.
     *
     * @return the Search button
     */
    public CSPButton getSearchButton() {
        return searchButton;
    }

    /**
     * The Constructor.
     */
    public CSPAvailableEnvironmentsController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPAvailableEnvironments");

        // now get the view components

        getView().addSubview(cloneEnvironmentInput);
        searchButton = new CSPButton(null, "btnSearch");
        getView().addSubview(searchButton);

    }

    /**
     * Select the Clone Environment from the list
     *
     */
    public void selectEnvironment(String cloneEnvironment) {

        // first get the component for text filter so that we can enter
        // environemnt name in it and search for it

        cloneEnvironmentInput.setValue(cloneEnvironment);
        searchButton.click();
        // Clicks the link next to the first element whose text contains the environment name, so a
        // name that is a substring of another can select the wrong row; a quote in the name breaks
        // the XPath.
        getWebDriver().findElement(By.xpath("//*[contains(text(),'" + cloneEnvironment + "')]/../a")).click();

    }

}
