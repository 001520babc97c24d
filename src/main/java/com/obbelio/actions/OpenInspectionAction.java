/*
 * Loads an inspection from a file, replacing whatever is open. The file comes from a chooser
 * dialog or is passed straight to open. open first runs the close action and stops if an
 * inspection is still open afterwards. Otherwise it clears the image temp directory, parses the
 * XML into a fresh Inspection, shows it and publishes the document-open state and the inspection
 * through EventManager. The wait cursor is shown while parsing and again while displaying, and the
 * saved cursor is put back after each.
 */
package com.obbelio.actions;

import com.obbelio.data.ImageManager;
import com.obbelio.data.Inspection;
import com.obbelio.data.XmlServices;
import com.obbelio.data.XmlUtils;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.IQFileChooser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

public class OpenInspectionAction extends BaseAction {
	private final static Log log = LogFactory.getLog(OpenInspectionAction.class);

	public OpenInspectionAction() {
		super("Open ...", "Open");
	}

	/**
	 * A null file skips all loading, but the last two steps still run: the current file is set to
	 * null and the template is cleared.
	 */
	public static void open(File fileToOpen) {
		Cursor cursor = IQApp.instance().getCursor();
		Inspection inspection = null;
		if (null != fileToOpen) {
			log.debug("Opening file: " + fileToOpen.getAbsolutePath());
			CloseInspectionAction close = (CloseInspectionAction) ActionManager.instance().getAction("com.obbelio.actions.CloseInspectionAction");
			close.activate(null);
			// A declined close keeps the open inspection, so nothing is loaded over it.
			if (IQApp.instance().getInspection() != null) {
				return;
			}
			Reader reader = null;
			IQApp.instance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				ImageManager.clearTempDir();
				Document xmldoc = XmlUtils.loadDocument(fileToOpen);
				XmlServices xmlServices = new XmlServices(xmldoc);
				inspection = new Inspection();
				xmlServices.readXML(xmldoc.getDocumentElement(), inspection, true);
				// Just read from its file, so nothing is unsaved yet.
				inspection.setDirty(false);
			} catch (Exception pException) {
				log.error("Cannot open inspection", pException);
				IQApp.instance().setCurrentFile(null);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException pException) {
						pException.printStackTrace();
					}
				}
			}
			// The saved cursor is restored before the branch. The success path sets the wait
			// cursor again while displaying, so both branches end with the original cursor.
			IQApp.instance().setCursor(cursor);
			// inspection is non-null only if an Inspection was built. In that case the
			// document-open flag and the inspection are published together, and otherwise both are
			// reset.
			if (inspection != null) {
				IQApp.instance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				IQApp.instance().displayInspection(inspection);
				EventManager.instance().setDocumentOpen(true);
				EventManager.instance().setInspection(inspection);
				IQApp.instance().setCursor(cursor);
			} else {
				log.warn("got a null inspection!");
				EventManager.instance().setDocumentOpen(false);
				EventManager.instance().setInspection(null);
			}
		}
		// Runs for every call except when the close was declined, so the current file ends up as
		// fileToOpen and no template stays attached.
		IQApp.instance().setCurrentFile(fileToOpen);
		IQApp.instance().setInspectionTemplate(null);
	}

	/**
	 * open is called only when the chooser reports approval, so a cancelled dialog leaves the
	 * current inspection untouched.
	 */
	public void activate(ActionEvent pEvent) {
		IQFileChooser chooser = new IQFileChooser();
		if (chooser.showOpenDialog()) {
			open(chooser.getFile());
		}
	}
}
