/*
 * Modal OK/Cancel dialog for choosing which categories of earlier data to import. The caller
 * chains add methods for the wanted categories and then calls display; the is-checked getters read
 * the choices afterwards. Checkboxes appear in the order their add methods were called. A getter
 * for a category whose add method was never called throws NullPointerException, because its
 * checkbox field is still null.
 */
package com.obbelio.ui;

import com.obbelio.data.SettingsStorage;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ImportDialog extends DefaultOkCancelDialog {
    /**
     * Collects the checkboxes as they are added; it is put into the dialog only in display.
     */
    JPanel panel = new JPanel();

    private JCheckBox contactsCheckbox;
    private JCheckBox templatesCheckbox;
    private JCheckBox reportsCheckbox;
    private JCheckBox photosCheckbox;
    private JCheckBox libraryCheckbox;

    public ImportDialog() {
        super(IQApp.instance(), "Choose what to import", true);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Uses the same scaled margin on all four sides.
        int border = SettingsStorage.instance().scaled(10);
        panel.setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
    }

    /**
     * One flag sets both the initial tick and whether the box can be changed; when it is false the
     * label names the missing file. Calling the method twice adds a second checkbox, and the field
     * keeps only the newer one.
     */
    public ImportDialog addContacts(boolean enabled) {
        contactsCheckbox = new JCheckBox(enabled ? "Contacts" : "Contacts (no contacts.xml found)", enabled);
        contactsCheckbox.setToolTipText("Merge the contacts from the current and the previous versions");
        contactsCheckbox.setEnabled(enabled);
        panel.add(contactsCheckbox);
        return this;
    }

    public ImportDialog addTemplates(boolean enabled) {
        templatesCheckbox = new JCheckBox(enabled ? "Templates" : "Templates (no inspection-templates.xml found)", enabled);
        templatesCheckbox.setToolTipText("Merge the templates from the current and the previous versions");
        templatesCheckbox.setEnabled(enabled);
        panel.add(templatesCheckbox);
        return this;
    }

    public ImportDialog addReports(boolean enabled) {
        reportsCheckbox = new JCheckBox(enabled ? "Report" : "Reports (no reports.xml found)", enabled);
        reportsCheckbox.setToolTipText("Load the reports from the previous version");
        reportsCheckbox.setEnabled(enabled);
        panel.add(reportsCheckbox);
        return this;
    }

    public ImportDialog addPhotos(boolean enabled) {
        photosCheckbox = new JCheckBox(enabled ? "Photos" : "Photos (not photos directory found)", enabled);
        photosCheckbox.setToolTipText("Copy photos from the previous version");
        photosCheckbox.setEnabled(enabled);
        panel.add(photosCheckbox);
        return this;
    }

    public ImportDialog addLibrary(boolean enabled) {
        libraryCheckbox = new JCheckBox(enabled ? "Library" : "Library (no library directory found)", enabled);
        libraryCheckbox.setToolTipText("Copy library from the previous version");
        libraryCheckbox.setEnabled(enabled);
        panel.add(libraryCheckbox);
        return this;
    }

    public boolean isContactsChecked() {
        return contactsCheckbox.isSelected();
    }

    public boolean isTemplatesChecked() {
        return templatesCheckbox.isSelected();
    }

    public boolean isReportsChecked() {
        return reportsCheckbox.isSelected();
    }

    public boolean isPhotosChecked() {
        return photosCheckbox.isSelected();
    }

    public boolean isLibraryChecked() {
        return libraryCheckbox.isSelected();
    }

    /**
     * The panel is added and packed here, not in the constructor, so that checkboxes added by the
     * chained calls are in place before pack sizes the dialog.
     */
    @Override
    public void display() {
        add(panel);
        pack();
        super.display();
    }
}
