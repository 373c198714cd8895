/*
 * Page object for the agents tab that wraps one grid and publishes the column ids callers use to
 * read its rows.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.views;

import com.branerix.cloudsuite.portal.core.views.CSPNotebookPage;
import com.branerix.cloudsuite.portal.core.views.CSPTable;

public class CSPAgentsNotebookPage extends CSPNotebookPage {
	
// Component ids
	public static final String GUIDColumnId = "subAgentsGUIDSubGridCol";
	public static final String StatusColumnId = "subAgentsStatusSubGridCol";
	public static final String MachineIdColumnId = "subAgentsAgentMachineIdSubGridCol";
	public static final String LastHeartBeatAtColumnId = "subAgentsHeartbeatSubGridCol";
	public static final String MachineNameColumnId = "subAgentsAgentMachineNameSubGridCol";

// Internal components
	private CSPTable table = new CSPTable(null, "subAgentsGrid");
	
	/**
	 * Reloads the grid on every call, so a caller holding an earlier reference must call this
	 * again to see current rows.
	 */
	public CSPTable getTable() {
		table.reloadData();
		return this.table;
	}
	
	public CSPAgentsNotebookPage() {
		super(null, "AgentsNotebookTab");
		addSubview(table);
	}

}
