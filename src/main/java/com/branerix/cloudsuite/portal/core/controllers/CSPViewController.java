/*
 * Manages one CSPView and links controllers in two ways: a parent/child tree, where adding a child
 * also nests its view under this view, and a modal present/dismiss pair. Present and dismiss
 * update the links on both controllers and then block for up to 30 seconds until the presented
 * view becomes visible or, on dismiss, invisible. The view is fixed in a constructor from a
 * CSPView, an XPath, or a selector with an attribute name and value, each optionally in a frame.
 */
package com.branerix.cloudsuite.portal.core.controllers;

import com.branerix.cloudsuite.portal.core.CSPObject;
import com.branerix.cloudsuite.portal.core.views.CSPView;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The CSPViewController class manages a view.
 * It coordinates with other objects in the application to display the view and
 * implement the view controller’s logic.
 */
public class CSPViewController extends CSPObject {

	// Instance Variables
	private CSPView view;
	
	public CSPView getView(){
		return view;
	}
	
	private boolean isPresentingViewController;
	public boolean getIsPresentingViewController(){
		return isPresentingViewController;
	}

	private CSPViewController parentViewController;
	public CSPViewController getParentViewController(){
		return parentViewController;
	}
	protected void setParentViewController(CSPViewController parentViewController){
		this.parentViewController = parentViewController;
	}
	
	private CSPViewController presentedViewController;
	public CSPViewController getPresentedViewController(){
		return presentedViewController;
	}
	protected void setPresentedViewController(CSPViewController presentedViewController){
		this.presentedViewController = presentedViewController;
	}
	
	private CSPViewController presentingViewController;
	public CSPViewController getPresentingViewController(){
		return presentingViewController;
	}
	
	/**
	 * The live list is returned, so callers can change it. add does not check for duplicates, so a
	 * child added twice is listed twice.
	 */
	private List<CSPViewController> childViewControllers = new ArrayList<>();
	public List<CSPViewController> getChildViewControllers(){
		return childViewControllers;
	}

	/* Constructors */
	public CSPViewController(CSPView view){
		this.view = view;
	}
	
	public CSPViewController(String xPath){
		view = new CSPView(xPath);
	}
	
	public CSPViewController(String frame, String xPath){
		view = new CSPView(frame, xPath);
	}
	
	public CSPViewController(String selector, String htmlAttribute, String htmlAttributeValue){
		view = new CSPView(selector, htmlAttribute, htmlAttributeValue);
	}
	
	public CSPViewController(String frame, String selector, String htmlAttribute, String htmlAttributeValue){
		view = new CSPView(frame, selector, htmlAttribute, htmlAttributeValue);
	}

	/**
	 * Presents a view controller modally.
	 * @param viewController
	 */
	public void present(CSPViewController viewController){
		
		// validate arguments
		if (viewController == null)
			throw new NullPointerException("View Controller cannot be null.");

		// state
		isPresentingViewController = true;
		presentedViewController = viewController;
		// This back link lets dismiss, called on the presented controller, reach this controller
		// and clear its presenting state.
		presentedViewController.presentingViewController = this;
		
		WebDriverWait wait = new WebDriverWait(getWebDriver(), 30);
        wait.withMessage(getClass().toString() + "(" + viewController.view.getXPath() + ") is not visible.");
        // The links above are already set when this wait runs, so a timeout here leaves them in
        // place.
        wait.until(ExpectedConditions.visibilityOfElementLocated(viewController.view.getLocator()));
	}
	
	/**
	 * Dismisses the view controller that was presented modally by the view controller.
	 */
	public void dismiss(){
		// state
		presentingViewController.presentedViewController = null;
		// Only a presented controller can be dismissed; on any other controller
		// presentingViewController is null and these lines throw NullPointerException.
		presentingViewController.isPresentingViewController = false;
		presentingViewController = null;
		
		WebDriverWait wait = new WebDriverWait(getWebDriver(), 30);
        wait.withMessage(getClass().toString() + "(" + view.getXPath() + ") did not disappear.");
        // This wait uses this controller's own view, the one that was presented, and waits for it
        // to disappear.
        wait.until(ExpectedConditions.invisibilityOfElementLocated(view.getLocator()));
	}
	
	/**
	 * Adds a view controller as a child view controller.
	 * @param viewController
	 */
	public void addChildViewController(CSPViewController viewController){
		
		// validate arguments
		if (viewController == null)
			throw new NullPointerException("View Controller cannot be null.");
		
		// state
		viewController.parentViewController = this;
		// Attaching the child's view keeps the view tree in step with the controller tree, so
		// locators can be resolved relative to the parent view.
		view.addSubview(viewController.getView());
		childViewControllers.add(viewController);
	}
	
	/**
	 * Removes the view controller from its parent.
	 */
	public void removeFromParentViewController(){
		// state
		view.removeFromSuperview();
		// A controller with no parent throws NullPointerException here. remove drops only the
		// first matching entry, so a duplicated child stays listed once.
		parentViewController.childViewControllers.remove(this);
		parentViewController = null;
	}
}
