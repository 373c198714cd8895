package com.branerix.cloudsuite.portal.core.views;

/**
 * A read-only text component; getText returns the shown text.
 */
public class CSPLabel extends CSPComponent {

    /**
     * getText reads the inner control when it is on the page, else the outer element.
     */
    public CSPLabel(String selector, String name) {
        super(selector, name);
    }
}
