/*
 * Controller for toolbar views whose constructors pass their locator arguments unchanged to the
 * matching CSPViewController constructors. The toolbar it exposes comes from the application-wide
 * window controller, not from this controller's own view.
 */
package com.branerix.cloudsuite.portal.core.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.views.CSPToolbar;
import com.branerix.cloudsuite.portal.core.views.CSPView;

public class CSPToolbarController extends CSPViewController {
	
	// Instance Variables
	public CSPToolbar getToolbar(){
		// CSPApplication must be constructed first; until then the window controller is null and
		// this call throws NullPointerException.
		return CSPApplication.getWindowController().getToolbar();
	}
	
	/* Constructors */
	public CSPToolbarController(CSPView view){
		super(view);
	}
	
	public CSPToolbarController(String xPath){
		super(xPath);
	}
	
	public CSPToolbarController(String frame, String xPath){
		super(frame, xPath);
	}
	
	public CSPToolbarController(String selector, String htmlAttribute, String htmlAttributeValue){
		super(selector, htmlAttribute, htmlAttributeValue);
	}
	
	public CSPToolbarController(String frame, String selector, String htmlAttribute, String htmlAttributeValue){
		super(frame, selector, htmlAttribute, htmlAttributeValue);
	}
}
