/*
 * A clickable component whose constructors only forward to CSPComponent, so clicks get its
 * busy-indicator and visibility waits.
 */
package com.branerix.cloudsuite.portal.core.views;

/**
 * A clickable Mongoose component.
 */
public class CSPButton extends CSPComponent {

    public CSPButton(String selector, String name) {
        super(selector, name);
    }

    public CSPButton(String selector, String htmlAttribute, String htmlAttributeValue) {
        super(selector, htmlAttribute, htmlAttributeValue);
    }
}
