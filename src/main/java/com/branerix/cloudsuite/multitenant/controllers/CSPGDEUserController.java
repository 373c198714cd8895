/*
 * Automates the user form. The constructor attaches a dropdown, two buttons and a product grid by
 * id. gdeUsers picks a dropdown value and clicks the add-product button, and productSelection then
 * clicks each named product in the grid and confirms the resulting message box.
 */
package com.branerix.cloudsuite.multitenant.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;

import java.util.List;

public class CSPGDEUserController extends CSPViewController {
	
	public static final String SELECT_COLUMN_ID = "gc_12_gd12_gc7-titleEl";
	public static final String PRODUCTNAME_COLUMN_ID = "gc_12_gd12_gca";

	
	private CSPDropdown activeDropdown = new CSPDropdown(null, "id", "mgcombo-1223-inputEl");
	private CSPButton addProduct;
	private CSPTable productTable;
	private CSPButton saveButton;

	public CSPDropdown getActiveDropdown() {
		return activeDropdown;
	}
	
	public CSPButton getAddProduct() {
		return addProduct;
	}
	
	public CSPTable getProductTable() {
		return productTable;
	}
	
	public CSPButton getSaveButton() {
		return saveButton;
	}

	public CSPGDEUserController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "mgedit-1201-inputEl");
		getView().addSubview(activeDropdown);
		addProduct = new CSPButton(null, "id", "mgformbutton-1217-btnInnerEl");
		getView().addSubview(addProduct);
		saveButton = new CSPButton(null, "id", "mgformbutton-1274-btnInnerEl");
		getView().addSubview(saveButton);
		productTable = new CSPTable(null, "FormCollectionGrid");
		getView().addSubview(productTable);
	}
	
	public void gdeUsers(String dropdownValue) {
		getActiveDropdown().setValue(dropdownValue);
		addProduct.click();
	}
	
	/**
	 * Matching uses exact, case-sensitive equality on the product name column, and the click lands
	 * on that same column. Names are handled in list order. The message box is confirmed with
	 * button "0" once, after all products are clicked, even when the list is empty.
	 */
	public void productSelection(List<String> productNames) {
		for(String productName : productNames) {
			CSPTableRow row = getProductTable().row(
					(r) -> r.textForColumn(PRODUCTNAME_COLUMN_ID).equals(productName));
			
			row.clickColumn(PRODUCTNAME_COLUMN_ID);
		}
		CSPMessageBoxController messageBox = new CSPMessageBoxController();
		present(messageBox);
		messageBox.click("0");
		messageBox.dismiss();
	}
}
