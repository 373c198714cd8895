package com.branerix.cloudsuite.portal.core.views;

/**
 * Header cell; CSPTable matches it by component name.
 */
public class CSPTableColumnHeader extends CSPView {

    public CSPTableColumnHeader(String xPath) {
        super(xPath);
    }

    public CSPTableColumnHeader(String selector, String name) {
        super(selector, name);
    }

    public CSPTableColumnHeader(String selector, String htmlAttribute, String htmlAttributeValue) {
        super(selector, htmlAttribute, htmlAttributeValue);
    }
}
