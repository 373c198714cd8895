package com.branerix.cloudsuite.portal.core.views;

/**
 * A drop list whose value is typed like an input's.
 */
public class CSPDropdown extends CSPInput {

    /**
     * The value is set by typing through CSPInput.setValue rather than by picking an option.
     */
    public CSPDropdown(String selector, String name) {
        super(selector, name);
    }

    public CSPDropdown(String selector, String htmlAttribute, String htmlAttributeValue) {
        super(selector, htmlAttribute, htmlAttributeValue);
    }
}
