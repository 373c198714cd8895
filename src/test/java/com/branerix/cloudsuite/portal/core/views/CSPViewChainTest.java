/*
 * Checks how views build their XPath. A view joined to a superview prefixes its own locator with
 * its ancestors' locators, so the controls of a form added under the window's navigation
 * controller sit under the application body and the form container. A component located by
 * data-mgcompname has an inner component one level deeper, matched by data-mgcompnamevalue.
 * Components found by other attributes have no inner component, and a component given a frame
 * starts its own chain.
 */
package com.branerix.cloudsuite.portal.core.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.branerix.cloudsuite.portal.core.controllers.CSPWindowController;
import com.branerix.cloudsuite.portal.customers.controllers.CSPCustomerController;

import org.junit.Test;

public class CSPViewChainTest {

    /**
     * XPath the customer form gets once joined: the body, then the form container, then the form's
     * own data-mgcompname.
     */
    private static final String FORM =
        "//body[@role='application']//div[@id='formContainer']//*[@data-mgcompname='CSPCustomers']";

    @Test
    public void aFormJoinedToTheNavigationControllerChainsItsControls() {
        CSPWindowController window = new CSPWindowController();
        CSPCustomerController customers = new CSPCustomerController();
        // Joining the customer controller under the navigation controller gives its view, and
        // every control in it, the FORM prefix.
        window.getNavigationController().addChildViewController(customers);

        assertEquals(FORM, customers.getView().getXPath());
        CSPInput name = customers.getCustomerShortNameInput();
        assertEquals(FORM + "//*[@data-mgcompname='NameEdit']", name.getXPath());
        // A component located by data-mgcompname has an inner component, and every call returns
        // the same instance.
        assertTrue(name.isMongooseComponent());
        assertSame(name.getComponent(), name.getComponent());
        assertEquals(FORM + "//*[@data-mgcompname='NameEdit']//*[@data-mgcompnamevalue='NameEdit']",
            name.getComponent().getXPath());
        // The toolbar is not under the navigation controller, so its button's path runs from the
        // body through mainToolbar and skips formContainer.
        assertEquals("//body[@role='application']//*[@id='mainToolbar']//*[@data-mgcompname='refreshButton']",
            window.getToolbar().getRefreshButton().getXPath());
    }

    @Test
    public void componentsFoundByOtherAttributesHaveNoInnerControl() {
        CSPButton button = new CSPButton("a", "id", "submit-button");
        // Tag, attribute and value build a single predicate; with no superview, the path starts at
        // the document root.
        assertEquals("//a[@id='submit-button']", button.getXPath());
        assertFalse(button.isMongooseComponent());
        assertNull(button.getComponent());

        CSPNotebookTab tab = new CSPNotebookTab("span", "ProvisionNotebookTab");
        // The two-argument notebook tab matches on data-mgcompnamevalue instead of
        // data-mgcompname, and it still has no inner component.
        assertEquals("//span[@data-mgcompnamevalue='ProvisionNotebookTab']", tab.getXPath());
        assertNull(tab.getComponent());
    }

    @Test
    public void aFramedComponentStartsItsOwnChain() {
        CSPView form = new CSPView("div", "id", "form");
        CSPInput framed = new CSPInput("frame1", "input", "id", "email");
        form.addSubview(framed);
        // Although the framed input was added to form, its path omits the form's locator, because
        // a component with a frame starts its own chain.
        assertEquals("//input[@id='email']", framed.getXPath());
        assertEquals("frame1", framed.getFrame());

        // removeFromSuperview unlinks both sides: the child loses its superview, and the form's
        // subview list becomes empty.
        framed.removeFromSuperview();
        assertNull(framed.getSuperview());
        assertTrue(form.getSubviews().isEmpty());
    }
}
