/*
 * Notebook page for the provision tab. Its constructor creates one status label, adds it as a
 * subview, and a getter exposes that label.
 */
package com.branerix.cloudsuite.portal.multitenant.suites.views;

import com.branerix.cloudsuite.portal.core.views.CSPLabel;
import com.branerix.cloudsuite.portal.core.views.CSPNotebookPage;

public class CSPProvisionNotebookPage extends CSPNotebookPage {
    
    private CSPLabel provisionStatusLabel;

    public CSPLabel getProvisionStatusLabel() {
        return provisionStatusLabel;
    }
    
    public CSPProvisionNotebookPage() {
        
        super(null, "ProvisionNotebookTab");
        provisionStatusLabel = new CSPLabel(null, "StatusEdit");
        addSubview(provisionStatusLabel);
    }
}
