/*
 * Always asks for a target file and saves the open inspection there with
 * SaveInspectionAction.saveInspection, making the chosen file current. Enabled while a document is
 * open, following document-open events.
 */
package com.obbelio.actions;

import com.obbelio.data.Inspection;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.IQFileChooser;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JOptionPane;

public class SaveInspectionAsAction extends BaseAction implements PropertyChangeListener {

    public SaveInspectionAsAction() {
        super("Report", "SaveAs");
        EventManager.instance().addPropertyChangeListener("document.open", this);
        setEnabled(false);
    }

    public void activate(ActionEvent event) {
    	Inspection inspection = IQApp.instance().getInspection();
    	// With no inspection open, no dialog is shown.
    	if (inspection != null) {
	        IQFileChooser chooser = new IQFileChooser();
	        if (chooser.showSaveDialog()) {
		        File currentFile = chooser.getFile();
		        // The current file is set before the write, so after a failed write, later plain
		        // saves still target this file.
		        IQApp.instance().setCurrentFile(currentFile);
		        if (currentFile != null) {
					try {
						SaveInspectionAction.saveInspection(inspection, currentFile.toString());
						// Dirty is cleared only when the write succeeds. A failure is shown and the
						// inspection stays dirty.
						inspection.setDirty(false);
					} catch (Exception pException) {
						pException.printStackTrace();
						JOptionPane.showMessageDialog(IQApp.instance(), "Cannot save the inspection to " + currentFile + ":\n" + pException, "Error", JOptionPane.ERROR_MESSAGE);
					}
		        }
	        }
    	}
    }

    public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
        boolean documentOpen = ((Boolean) pPropertyChangeEvent.getNewValue()).booleanValue();
        setEnabled(documentOpen);
    }
}
