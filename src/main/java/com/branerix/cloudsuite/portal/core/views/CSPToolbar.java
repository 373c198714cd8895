/*
 * Models the main form toolbar, found by the id mainToolbar, as a fixed set of thirteen CSPButton
 * subviews. All are created when the toolbar is built and are exposed through getters. Each button
 * is made with a null selector and a name. Because each is added as a subview, its path is
 * resolved under the toolbar's path.
 */
package com.branerix.cloudsuite.portal.core.views;

public class CSPToolbar extends CSPView {

    /**
     * Unlike the other buttons, this one is created by the field initializer. That initializer
     * runs after super returns and before the constructor body adds the button.
     */
    private CSPButton newButton = new CSPButton(null, "newButton");

    public CSPButton getNewButton() {
        return newButton;
    }

    private CSPButton openButton;

    public CSPButton getOpenButton() {
        return openButton;
    }

    private CSPButton saveButton;

    public CSPButton getSaveButton() {
        return saveButton;
    }

    private CSPButton deleteButton;

    public CSPButton getDeleteButton() {
        return deleteButton;
    }

    private CSPButton fipButton;

    public CSPButton getFIPButton() {
        return fipButton;
    }

    private CSPButton moreRowsButton;

    public CSPButton getMoreRowsButton() {
        return moreRowsButton;
    }

    private CSPButton notesButton;

    public CSPButton getNotesButton() {
        return notesButton;
    }

    private CSPButton docsButton;

    public CSPButton getDocsButton() {
        return docsButton;
    }

    private CSPButton emailButton;

    public CSPButton getEmailButton() {
        return emailButton;
    }

    private CSPButton excelButton;

    public CSPButton getExcelButton() {
        return excelButton;
    }

    private CSPButton designerButton;

    public CSPButton getDesignerButton() {
        return designerButton;
    }

    private CSPButton helpButton;

    public CSPButton getHelpButton() {
        return helpButton;
    }

    private CSPButton refreshButton;

    public CSPButton getRefreshButton() {
        return refreshButton;
    }

    /**
     * Every button is created and attached here, so each getter returns a non-null button once
     * construction finishes, and the same instance on every call.
     */
    public CSPToolbar() {

        super(null, "id", "mainToolbar");
        this.addSubview(this.newButton);
        this.openButton = new CSPButton(null, "openButton");
        this.addSubview(this.openButton);
        this.saveButton = new CSPButton(null, "saveButton");
        this.addSubview(this.saveButton);
        this.deleteButton = new CSPButton(null, "deleteButton");
        this.addSubview(this.deleteButton);
        this.fipButton = new CSPButton(null, "fipButton");
        this.addSubview(this.fipButton);
        // The names passed do not always match the field names: moreRowsButton uses
        // getMoreRowsButton, and helpButton uses helpCurrentFormButton.
        this.moreRowsButton = new CSPButton(null, "getMoreRowsButton");
        this.addSubview(this.moreRowsButton);
        this.notesButton = new CSPButton(null, "notesButton");
        this.addSubview(this.notesButton);
        this.docsButton = new CSPButton(null, "docsButton");
        this.addSubview(this.docsButton);
        this.emailButton = new CSPButton(null, "emailButton");
        this.addSubview(this.emailButton);
        this.excelButton = new CSPButton(null, "excelButton");
        this.addSubview(this.excelButton);
        this.designerButton = new CSPButton(null, "designerButton");
        this.addSubview(this.designerButton);
        this.helpButton = new CSPButton(null, "helpCurrentFormButton");
        this.addSubview(this.helpButton);
        this.refreshButton = new CSPButton(null, "refreshButton");
        this.addSubview(this.refreshButton);
    }
}
