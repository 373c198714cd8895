package com.branerix.cloudsuite.portal.core.controllers;

import com.branerix.cloudsuite.portal.core.helpers.CSPUIHelper;
import com.branerix.cloudsuite.portal.core.views.CSPTabBar;
import com.branerix.cloudsuite.portal.core.views.CSPTabBarItem;

import java.util.Stack;

import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The CSPNavigationController class typically manages a number
 * of CSPViewController objects that implement a hierarchical navigation interface.
 */
public class CSPNavigationController extends CSPViewController {
	
	// Instance Variables
	private CSPTabBar tabBar;
	public CSPTabBar getTabBar(){
		return tabBar;
	}
	
	/**
	 * The top of the stack is the current tab; an empty stack makes peek in
	 * getVisibleViewController throw.
	 */
	private Stack<CSPViewController> viewControllers;
	
	/**
	 * Returns the view controller that is currently visible
	 */
	public CSPViewController getVisibleViewController(){
		// A modally presented controller takes priority over the top of the stack.
		return getIsPresentingViewController() ? getPresentedViewController() : viewControllers.peek();
	}
	
	// Constructor
	public CSPNavigationController(){
		super("div", "id", "formContainer");
		viewControllers = new Stack<CSPViewController>();
		
		// tab bar
		tabBar = new CSPTabBar();
		getView().addSubview(tabBar);
	}
	
	/**
	 * Closes the tab corresponding to the given view controller
	 * @param viewController
	 */
	private void close(CSPViewController viewController){
		
		// validate arguments
		if (viewController == null)
			throw new NullPointerException("View Controller cannot be null.");
		
		// retrieve tab by ID
		CSPTabBarItem tab = tabBar.tabWithId(viewController.getView().getHTMLAttributeValue());
		
		// close tab
		tab.close();
	}
	
	/**
	 * Pushes a view controller to the top of the navigation stack
	 * @param viewController
	 */
	public void push(CSPViewController viewController){
		
		// validate arguments
		if (viewController == null)
			throw new NullPointerException("View Controller cannot be null.");
		
		// add child view controller
		viewControllers.push(viewController);
		// Pushed onto the stack before being made a child, so the stack and child list stay in the
		// same order.
		addChildViewController(viewController);
 
		WebDriverWait wait = new WebDriverWait(getWebDriver(), 30);
        wait.withMessage(getClass().toString() + "(" + viewController.getView().getXPath() + ") is not visible!");
        // The push finishes only once the pushed view is visible, or it fails after 30 seconds.
        wait.until(ExpectedConditions.visibilityOfElementLocated(viewController.getView().getLocator()));
	}
	
	/**
	 * View controllers are pushed and popped from a stack. 
	 * This method removes the top CSPViewController from the stack and closes its tab.
	 */
	public void pop(){
		
		// A retry pops the next controller, since the failed attempt already removed one from the
		// stack.
		CSPUIHelper.failSafe(3, () ->{
			// pop
			CSPViewController viewController = viewControllers.pop();

			// remove from parent
			viewController.removeFromParentViewController();
			
			// close tab
			close(viewController);
			
			// A 1 second wait that throws on timeout, which makes failSafe try again.
			WebDriverWait wait = new WebDriverWait(getWebDriver(), 1);
	        wait.until(ExpectedConditions.invisibilityOfElementLocated(viewController.getView().getLocator()));
		});
	}
	
	/**
	 * This method pops view controllers until the specified view controller is at the top of the stack.
	 * @param toViewController
	 */
	public void popToViewController(CSPViewController toViewController){
		
		// validate arguments
		if (toViewController == null)
			throw new NullPointerException("View Controller cannot be null.");
		
		// validate state
		if (viewControllers.contains(toViewController) == false)
			throw new NotFoundException("View Controller is not in the navigation stack.");
		
		// Compared by identity; the target itself stays on the stack.
		while (viewControllers.peek() != toViewController){
			pop();
		}
	}
	
	/**
	 * This method pops all the view controllers on the stack.
	 */
	public void popToRootViewController(){
		// Ends with an empty stack, so getVisibleViewController must not be called afterward
		// without a push.
		while (viewControllers.size() != 0) {
			pop();
		}
	}
}
