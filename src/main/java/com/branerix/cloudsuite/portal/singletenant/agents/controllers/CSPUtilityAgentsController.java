/*
 * Controller for the utility agents list, built around a single grid. Callers can open an agent by
 * its GUID, and the column id constants name the grid cells for code that reads them.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;

public class CSPUtilityAgentsController extends CSPViewController {
    
    private CSPTable table;
    
    public static final String GUIDColumnId = "GUIDGridCol";
    public static final String StatusColumnId = "StatusGridCol";
    public static final String VersionColumnId = "VersionGridCol";
    public static final String OperatingSystemColumnId = "OSGridCol";
    public static final String MachineIPColumnId = "AgentNodeIpGridCol";
    public static final String MachineNameColumnId = "AgentNodeNameGridCol";
    public static final String UtilityServerGroupColumnId = "USGNameGridCol";
    public static final String LastHeartBeatAtColumnId = "LastHeartBeatAtGridCol";
    
    public CSPUtilityAgentsController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPUSGAgents");
        
        table = new CSPTable(null, "FormCollectionGrid");
        getView().addSubview(table);
    }
    
    public void clickAgent(String guid) throws NullPointerException {
        
        // The GUID must equal the cell text exactly, with case and surrounding whitespace counted,
        // so "ABC" does not match "abc". The matched row's GUID cell is then clicked to open that
        // agent.
        CSPTableRow row = table.row(r -> r.textForColumn(GUIDColumnId).equals(guid));
        row.clickColumn(GUIDColumnId); 
    }
}
