/*
 * Notebook that holds the agents page and the bootstrap requests page as subviews and exposes the
 * ids of its tabs. AgentsTabId and BootstrapRequestsTabId equal the ids those two pages pass to
 * their own constructors.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.views;

import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPNotebook;

public class CSPUtilityServerGroupsNotebook extends CSPNotebook {
	
// Component ids
	public static final String TagsTabId = "Tags";
	public static final String UsersTabId = "UsersTab";
	public static final String AgentsTabId = "AgentsNotebookTab";
	public static final String BootstrapRequestsTabId = "BootstrapRequestNotebookTab";

// Internal components
	private CSPAgentsNotebookPage agentsNotebookPage = new CSPAgentsNotebookPage();
	private CSPBootstrapRequestsNotebookPage bootstrapRequestsNotebookPage;
	
	public CSPAgentsNotebookPage getAgentsNotebookPage() {
		return this.agentsNotebookPage;
	}
	
	public CSPBootstrapRequestsNotebookPage getBootstrapRequestsNotebookPage() {
		return this.bootstrapRequestsNotebookPage;
	}
	
	public CSPUtilityServerGroupsNotebook() {
		super(null, CSPMongooseConstants.componentNameAttribute, "AgentsNotebook");
		addSubview(agentsNotebookPage);
		// Field initializers run before this body, so the agents page already exists when both
		// pages are added. The Tags and Users tabs get ids only, with no page objects.
		bootstrapRequestsNotebookPage = new CSPBootstrapRequestsNotebookPage();
		addSubview(bootstrapRequestsNotebookPage);
	}

}
