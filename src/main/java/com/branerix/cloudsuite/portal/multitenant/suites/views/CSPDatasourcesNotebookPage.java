/*
 * Notebook page for the datasources tab. Its constructor creates the one table it holds and
 * registers it as a subview, and the getter returns that same table.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.views;

import com.branerix.cloudsuite.portal.core.views.CSPNotebookPage;
import com.branerix.cloudsuite.portal.core.views.CSPTable;

public class CSPDatasourcesNotebookPage extends CSPNotebookPage {
    
    private CSPTable table;
    
    /**
     * Column id that callers pass to the table to read a datasource's provision status cell.
     */
    public static final String DATASOURCE_PROVISION_STATUS_COLUMN_ID = "DSProvisionStatusgridColumn";
    
    public CSPTable getTable() {
        return table;
    }

    public CSPDatasourcesNotebookPage() {
        
        super(null, "DatasourcesnotebookTab");
        
        table = new CSPTable(null, "grid1");
        addSubview(table);
    }
}
