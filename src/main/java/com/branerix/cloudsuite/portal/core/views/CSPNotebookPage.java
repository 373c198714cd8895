/*
 * Names a notebook page by its component-name attribute, which is the attribute
 * CSPNotebook.clickTab matches after a tab is clicked.
 */
package com.branerix.cloudsuite.portal.core.views;

import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;

public class CSPNotebookPage extends CSPView {

    public CSPNotebookPage(String selector, String name) {
        super(selector, CSPMongooseConstants.componentNameAttribute, name);
    }
}
