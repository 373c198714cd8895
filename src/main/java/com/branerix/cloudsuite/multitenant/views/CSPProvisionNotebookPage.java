/*
 * Models a notebook page holding a single status label, which the constructor creates and adds as
 * a subview so callers can read it through getProvisionStatusLabel.
 */
package com.branerix.cloudsuite.multitenant.views;

import com.branerix.cloudsuite.portal.core.views.CSPLabel;
import com.branerix.cloudsuite.portal.core.views.CSPNotebookPage;

/**
 * Implements CSPProvisionNotebookPage in CSP Provisioning.
 * Contains provision status label.
 *
 */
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
