/*
 * Searches the admin function selection panel for a term and opens the first result in the name
 * column. Its root name, control names and result XPath are the same as in
 * CSPLaunchAdminFunctionController, so both controllers bind to the same panel.
 * adminFunctionSelect performs the same three steps as launchFunction.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.By;

public class CSPSelectAdminFunctionController extends CSPViewController {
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

    public CSPSelectAdminFunctionController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPAdminFunctionSelection");
        adminFunctionSearchInput = new CSPInput(null, "searchEdit");
        getView().addSubview(adminFunctionSearchInput);
        searchButton = new CSPButton(null, "searchButton");
        getView().addSubview(searchButton);
    }

    public void adminFunctionSelect(String searchValue) {
        adminFunctionSearchInput.setValue(searchValue);
        searchButton.click();
        // Throws NoSuchElementException when the search returns no link; with several links, the
        // first in document order is clicked.
        getWebDriver().findElement(By.xpath("//*[@data-mgcompname='CSPAdminFunctionSelection']//div[@data-mgcompnamevalue='nameColumn']/a")).click();
    }



}
