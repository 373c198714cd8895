package com.branerix.cloudsuite.portal.core.controllers;

import com.branerix.cloudsuite.portal.core.helpers.CSPUIHelper;
import com.branerix.cloudsuite.portal.core.views.CSPTabBar;
import com.branerix.cloudsuite.portal.core.views.CSPTabBarItem;

import java.util.Stack;

import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Controller for managing view controller navigation. <br>
 * Not exactly like iPhones UINavigationController.
 *
 */
public class CSPNavigationController extends CSPViewController {

    /** The tab bar. */
    private CSPTabBar tabBar;

    /**
     * Gets the tab bar.
     *
     * @return the tab bar
     */
    public CSPTabBar getTabBar() {
        return tabBar;
    }

    /** The view controllers. */
    private Stack<CSPViewController> viewControllers = new Stack<CSPViewController>();

    /**
     * Gets the visible view controller.
     *
     * @return the visible view controller
     */
    public CSPViewController getVisibleViewController() {
        // When a controller is presented it takes precedence over the stack; otherwise peek throws
        // EmptyStackException if nothing has been pushed.
        return getIsPresentingViewController() ? getPresentedViewController() : viewControllers.peek();
    }

    /**
     * The Constructor.
     */
    public CSPNavigationController() {
        super("div", "id", "formContainer");
        tabBar = new CSPTabBar();
        getView().addSubview(tabBar);
    }

    /**
     * Close analagous to popping the selected tab via the X
     *
     * @param viewController
     *            the view controller
     */
    public void close(final CSPViewController viewController) {

        if (viewController == null)
            throw new NullPointerException("View Controller cannot be null.");

        // The tab is looked up by the view's HTML attribute value, so the pushed view's attribute
        // value must match the tab's id.
        CSPTabBarItem tab = tabBar.tabWithId(viewController.getView().getHTMLAttributeValue());

        tab.close();
    }

    /**
     * Push a view controller onto the stack
     *
     * @param viewController
     *            the view controller
     */
    public void push(final CSPViewController viewController) {

        if (viewController == null)
            throw new NullPointerException("View Controller cannot be null.");

        // The stack entry is added before the visibility wait, so a timeout still leaves the
        // controller on the stack and attached as a child.
        viewControllers.push(viewController);

        addChildViewController(viewController);

        WebDriverWait wait = new WebDriverWait(getWebDriver(), 30L);

        // now that its added, lets ensure that it's visible
        wait.withMessage(
                this.getClass().toString() + "(" + viewController.getView().getXPath() + ") is not visible!");
        // Waits up to 30 seconds for the view to be visible and fails with the XPath in the
        // message.
        wait.until(ExpectedConditions.visibilityOfElementLocated(viewController.getView().getLocator()));
    }

    /**
     * Pop current view controller off the stack
     */
    public void pop() {

        // pop the last view controller once, so a retry below repeats only the closing of its tab
        CSPViewController viewController = viewControllers.pop();

        // remove from parent
        viewController.removeFromParentViewController();

        CSPUIHelper.failSafe(3, () -> {

            // now remove it from the tab bar
            close(viewController);

            // lets ensure that it's no longer visible
            WebDriverWait wait = new WebDriverWait(getWebDriver(), 1L);
            // Only one second is allowed for the view to disappear, with failures left to the
            // surrounding retry.
            wait.until(ExpectedConditions.invisibilityOfElementLocated(viewController.getView().getLocator()));
        });
    }

    /**
     * Pop up to view controller.
     *
     * @param toViewController
     *            the view controller
     */
    public void popToViewController(CSPViewController toViewController) {

        if (toViewController == null)
            throw new NullPointerException("View Controller cannot be null.");

        // Checked up front so the loop below cannot pop past the target and empty the stack.
        if (!viewControllers.contains(toViewController))
            throw new NotFoundException("View Controller is not in the navigation stack.");

        // Pop back to given parameter
        while (viewControllers.peek() != toViewController) {
            // Comparison is by identity; an equal but distinct instance counts as absent above.
            pop();
        }
    }

    /**
     * Pop up to the root view controller.
     */
    public void popToRootViewController() {
        // Pop back to root
        while (viewControllers.size() != 0) {
            // Unlike the name suggests, this pops the root too and leaves the stack empty.
            pop();
        }
    }
}
