/*
 * Page object for the bootstrap requests tab, holding one grid plus the column ids used to read
 * its cells.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.views;

import com.branerix.cloudsuite.portal.core.views.CSPNotebookPage;
import com.branerix.cloudsuite.portal.core.views.CSPTable;

public class CSPBootstrapRequestsNotebookPage extends CSPNotebookPage {
	
// Component ids
	public static final String IDColumnId = "ARRIdGridColumn";
	public static final String CreatedByColumnId = "CreatedByColumn";
	public static final String StatusColumnId = "ARRStatusGridColumn";
	public static final String CreateDateColumnId = "CreateDateGridColumn";
	public static final String UpdateDateColumnId = "UpdateDateGridColumn";

// Internal components
	private CSPTable table = new CSPTable(null, "SubBootstrapRequestsGrid");
	
	/**
	 * Each call reloads the grid before returning it, so every read through this getter follows a
	 * fresh reload.
	 */
	public CSPTable getTable() {
		table.reloadData();
		return this.table;
	}
	
	public CSPBootstrapRequestsNotebookPage() {
		super(null, "BootstrapRequestNotebookTab");
		addSubview(table);
	}

}
