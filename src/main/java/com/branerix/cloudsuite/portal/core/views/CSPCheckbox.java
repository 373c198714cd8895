package com.branerix.cloudsuite.portal.core.views;

/**
 * A check box; callers read its state from the aria-checked attribute of the inner control.
 */
public class CSPCheckbox extends CSPComponent {

    public CSPCheckbox(String selector, String name) {
        super(selector, name);
    }

    /**
     * Flips the check box with one click, whatever its state.
     */
    public void toggle() {
        // The caller must read the state first to know which way the click moves it.
        click();
    }
}
