/*
 * Drives the admin function selection panel: it types a search term, runs the search and opens a
 * matching result. The search input and button are named controls under the panel's root. The
 * result link is found by a raw XPath over the whole page instead of through the view.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.By;

public class CSPLaunchAdminFunctionController extends CSPViewController {

    private CSPInput adminFunctionSearchInput;

    private CSPButton searchButton;


    /**
     * @return the adminFunctionSearchInput
     */
    public CSPInput getAdminFunctionSearchInput() {
        return adminFunctionSearchInput;
    }


    /**
     * @return the searchButton
     */
    public CSPButton getSearchButton() {
        return searchButton;
    }


    public CSPLaunchAdminFunctionController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPAdminFunctionSelection");
        adminFunctionSearchInput = new CSPInput(null, "searchEdit");
        getView().addSubview(adminFunctionSearchInput);
        searchButton = new CSPButton(null, "searchButton");
        getView().addSubview(searchButton);
    }

    public void launchFunction(String searchValue) {
        adminFunctionSearchInput.setValue(searchValue);
        searchButton.click();
        // findElement returns the first match in document order, so with several results the top
        // link in the name column is clicked; with none it throws NoSuchElementException.
        getWebDriver().findElement(By.xpath("//*[@data-mgcompname='CSPAdminFunctionSelection']//div[@data-mgcompnamevalue='nameColumn']/a")).click();
    }
}
