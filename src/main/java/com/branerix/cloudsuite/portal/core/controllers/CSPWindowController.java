package com.branerix.cloudsuite.portal.core.controllers;

import com.branerix.cloudsuite.portal.core.views.CSPNavigationBar;
import com.branerix.cloudsuite.portal.core.views.CSPToolbar;

/**
 * The CSPWindow is the top level element of the application UI. The window offers 
 * high level information about the state of the application and access to all 
 * elements of the application UI.
 */
public final class CSPWindowController extends CSPViewController {
	
	// Instance Variables
	private CSPToolbar toolbar;
	public CSPToolbar getToolbar(){
		return toolbar;
	}
	
	private CSPNavigationBar navigationBar;
	public CSPNavigationBar getNavigationBar(){
		return navigationBar;
	}
	
	private CSPNavigationController navigationController;
	public CSPNavigationController getNavigationController(){
		return navigationController;
	}

	// Constructor
	public CSPWindowController(){
	    // The whole page body with role "application" serves as the root view.
	    super("body", "role", "application");
	    
	    navigationBar = new CSPNavigationBar();
		getView().addSubview(navigationBar);
		
		toolbar = new CSPToolbar();
		getView().addSubview(toolbar);
	    
	    navigationController = new CSPNavigationController();
	    // The navigation controller is a child controller, while the bars are plain subviews.
	    addChildViewController(navigationController);
	}
}
