/*
 * Names one column header of a table. Its name constructor keys on the component-name attribute,
 * which is the attribute CSPTable reads from each header element.
 */
package com.branerix.cloudsuite.portal.core.views;

import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;

public class CSPTableColumnHeader extends CSPView {

    public CSPTableColumnHeader(String xPath) {
        super(xPath);
    }

    public CSPTableColumnHeader(String selector, String name) {
        super(selector, CSPMongooseConstants.componentNameAttribute, name);
    }

    public CSPTableColumnHeader(String selector, String htmlAttribute, String htmlAttributeValue) {
        super(selector, htmlAttribute, htmlAttributeValue);
    }
}
