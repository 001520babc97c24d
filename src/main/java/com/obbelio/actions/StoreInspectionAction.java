/*
 * Stores the open inspection through IQApp.storeReport. On success, the current file points at the
 * stored report name with the QHI extension and the inspection is marked clean. The static
 * saveInspection writes an inspection as XML to a file, like the save action's version but without
 * committing the image being edited. Enabled while a document is open, following document-open
 * events.
 */
package com.obbelio.actions;

import com.obbelio.data.Inspection;
import com.obbelio.data.XmlServices;
import com.obbelio.data.XmlUtils;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

public class StoreInspectionAction extends BaseAction implements PropertyChangeListener {

    public StoreInspectionAction() {
        super("Store to DB", "Store");
        EventManager.instance().addPropertyChangeListener("document.open", this);
        setEnabled(false);
    }

    public void activate(ActionEvent event) {
    	Inspection inspection = IQApp.instance().getInspection();
    	if (inspection != null) {
    		// A null result means nothing was stored, and then the current file and the dirty
    		// state stay unchanged.
    		String storedReport = IQApp.instance().storeReport(null, true);
	        if (storedReport != null) {
	        	// The file name is the returned report name, a dot and IQApp.QHI_EXT. For a
	        	// returned name "r1" it is "r1." followed by that extension.
	        	String storedReportFilename = storedReport + "." + IQApp.QHI_EXT;
		        IQApp.instance().setCurrentFile(new File(storedReportFilename));
		        inspection.setDirty(false);
	        }
    	}
    }

	public static void saveInspection(Inspection pInspection, String fileName) 
	throws  IOException, DOMException, TransformerConfigurationException, TransformerException {
		// A progress line goes to standard output before every write.
		System.out.println("updating the summaries..." );
		XmlServices xmlServices = new XmlServices();
		Document document = xmlServices.getDocument();
		xmlServices.writeXML(document, pInspection);
		XmlUtils.serializeDocument(document, fileName);
	}

    /**
     * The event's new value must be a Boolean, because any other type makes the cast throw.
     */
    public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
        boolean documentOpen = ((Boolean) pPropertyChangeEvent.getNewValue()).booleanValue();
        setEnabled(documentOpen);
    }
}
