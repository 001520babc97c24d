/*
 * Saves the open inspection to its current file as XML, asking for a file first when none is set.
 * saveInspection is shared with the save-as action. It commits the image being edited, writes the
 * inspection into a fresh DOM and serializes it to the file. The enabled state follows
 * document-open events.
 */
package com.obbelio.actions;

import com.obbelio.data.Inspection;
import com.obbelio.data.XmlServices;
import com.obbelio.data.XmlUtils;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.IQFileChooser;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

public class SaveInspectionAction extends BaseAction implements PropertyChangeListener {

	/**
	 * Whether the last activate saved the inspection.
	 */
	private boolean _stateOfSaveAction = false;
	
	public SaveInspectionAction() {
		super("Save", "Save");
		EventManager.instance().addPropertyChangeListener("document.open", this);
		setEnabled(false);
	}
	
	/**
	 * @return the _stateOfSaveAction
	 */
	public final boolean getStateOfSaveAction() {
		return _stateOfSaveAction;
	}

	public void activate(ActionEvent event) {
		// Reset first, so a missing inspection, a cancelled chooser or a failed write all leave
		// the flag false.
		_stateOfSaveAction = false;
		File currentFile = IQApp.instance().getCurrentFile();
		Inspection inspection = IQApp.instance().getInspection();
		if (inspection != null) {
			if (currentFile == null) {
				IQFileChooser chooser = new IQFileChooser();
				if (chooser.showSaveDialog()) {
					currentFile = chooser.getFile();
					// The chosen file becomes the current file before writing, so it stays set
					// even if the write then fails.
					IQApp.instance().setCurrentFile(currentFile);
				}
			}
			if (currentFile != null) {
				try {
					saveInspection(inspection, currentFile.toString());
					// Dirty is cleared and success recorded only after saveInspection returns
					// without throwing.
					inspection.setDirty(false);
					_stateOfSaveAction = true;
				} catch (Exception pException) {
					pException.printStackTrace();
					JOptionPane.showMessageDialog(IQApp.instance(), "Cannot save the inspection to " + currentFile + ":\n" + pException, "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Exceptions are not caught here. Both callers catch them and show an error dialog.
	 */
	public static void saveInspection(Inspection pInspection, String fileName) 
	throws  IOException, DOMException, TransformerConfigurationException, TransformerException {
		
		//First store the image currently being edited
		IQApp.instance().getCurrentInspectionPanel().getImageEditorTab().saveCurrentImage(true);
		
		//Then serialize the xml
		XmlServices xmlServices = new XmlServices();
		Document document = xmlServices.getDocument();
		xmlServices.writeXML(document, pInspection);
		XmlUtils.serializeDocument(document, fileName);
	}

	public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
		boolean documentOpen = ((Boolean) pPropertyChangeEvent.getNewValue()).booleanValue();
		setEnabled(documentOpen);
	}
}
