/*
 * Drives the GDE users screen, which sets a user's active state, saves it and then authorizes
 * products for that user. The screen's Save button comes from the toolbar this controller extends.
 * activateGDEUser saves before opening the add-product dialog, then hands that dialog to a
 * CSPAuthorizeProductController to select the named products.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPToolbarController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;

import java.util.List;

public class CSPGDEUserController extends CSPToolbarController {

    private CSPDropdown activeDropdown;

    private CSPButton addProduct;

    /**
     * @return the activeDropdown
     */
    public CSPDropdown getActiveDropdown() {
        return activeDropdown;
    }

    /**
     * @return the addProduct
     */
    public CSPButton getAddProduct() {
        return addProduct;
    }

    public CSPGDEUserController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPGDEUsers");
        activeDropdown = new CSPDropdown(null, "ActiveEdit");
        getView().addSubview(activeDropdown);
        addProduct = new CSPButton(null, "btnAddProduct");
        getView().addSubview(addProduct);
    }

    public void activateGDEUser(String dropdownValue, List<String> productNames) {
        activeDropdown.setValue(dropdownValue);
        // Save is clicked before the add-product dialog opens, so the active value is submitted
        // before any product step runs.
        getToolbar().getSaveButton().click();
        addProduct.click();
        // A fresh dialog controller is built on each call; it is presented before selectProducts
        // and dismissed at the end, so nothing of it is kept between calls.
        CSPAuthorizeProductController authorizeProductController = new CSPAuthorizeProductController();
        present(authorizeProductController);
        authorizeProductController.selectProducts(productNames);
        authorizeProductController.dismiss();
    }

}
