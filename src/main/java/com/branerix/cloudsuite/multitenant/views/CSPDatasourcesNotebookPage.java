/*
 * Models a notebook page holding one table, which the constructor creates and registers as a
 * subview; callers reach it through getTable.
 */
package com.branerix.cloudsuite.multitenant.views;

import com.branerix.cloudsuite.portal.core.views.CSPNotebookPage;
import com.branerix.cloudsuite.portal.core.views.CSPTable;

/**
 * Implements CSPDatasourcesNotebookPage in CSP Provisioning.
 * Contains datasources table.
 */
public class CSPDatasourcesNotebookPage extends CSPNotebookPage {
	/**
	 * Column ID for reading datasource provision status cells from the table.
	 */
	public static final String DATASOURCE_PROVISION_STATUS_COLUMN_ID = "DSProvisionStatusgridColumn";
	
	private CSPTable table;
	public CSPTable getTable() {
		return table;
	}

	public CSPDatasourcesNotebookPage() {
		super(null, "DatasourcesnotebookTab");
		
		table = new CSPTable(null, "grid1");
		addSubview(table);
	}

}
