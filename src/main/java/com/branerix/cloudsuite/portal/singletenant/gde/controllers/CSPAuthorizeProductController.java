/*
 * Authorizes products for a user by ticking rows of a product grid, saving, and confirming the
 * message box that follows. The two column ids name the grid cells it reads and clicks.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;

import java.util.List;

public class CSPAuthorizeProductController extends CSPViewController {
	
// Component Ids
	public static final String SELECT_COLUMN_ID = "ProductDescriptionGridCol";
	public static final String PRODUCTNAME_COLUMN_ID = "ProductNameGridCol";

// Internal components
	private CSPTable productTable = new  CSPTable(null, "FormCollectionGrid");
	private CSPButton saveButton;

	public CSPTable getProductTable() {
		return this.productTable;
	}
	
	public CSPButton getSaveButton() {
		return this.saveButton;
	}
	
	public CSPAuthorizeProductController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPAuthorizeProductsForUser");
		getView().addSubview(productTable);
		this.saveButton = new CSPButton(null, "SaveButton");
		getView().addSubview(saveButton);
	}
	
	/**
	 * Each name must equal a row's product-name text exactly, and the row's description column is
	 * what gets clicked to select it. A name listed twice is clicked twice. An empty list still
	 * saves and acknowledges the message box with the button identified as "0".
	 */
	public void selectProducts(List<String> productNames) {
		for(String productName : productNames) {
			CSPTableRow row = getProductTable().row((r)-> r.textForColumn(PRODUCTNAME_COLUMN_ID).equals(productName));
			row.clickColumn(SELECT_COLUMN_ID);
		}
		
		saveButton.click();
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();
	}
}
