/*
 * Renders the open inspection to a printer through Apache FOP's print renderer. activate asks for
 * print settings in PrintDialog, then shows the platform print dialog, and print runs the FOP
 * transform on a new thread. The action is enabled only while a document is open and edit mode is
 * off, and this is recomputed on each event.
 */
package com.obbelio.actions;

import com.obbelio.data.Inspection;
import com.obbelio.data.PrintConfig;
import com.obbelio.data.XmlUtils;
import com.obbelio.security.Printing;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.PrintDialog;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.pdf.PDFEncryptionParams;
import org.apache.fop.render.print.PrintRenderer;

public class PrintAction extends BaseAction implements PropertyChangeListener {

	/**
	 * One FopFactory is shared by all instances, with the working directory as its base URI for
	 * resolving relative resource paths.
	 */
	private static final FopFactory fopFactory = FopFactory.newInstance(new File(".").toURI());

	public PrintAction() {
		super("Print ...", "print");
		EventManager.instance().addPropertyChangeListener("document.open", this);
		EventManager.instance().addPropertyChangeListener("edit.mode", this);
		setEnabled(false);
	}

	public void activate(ActionEvent pEvent) {
		Inspection inspection = IQApp.instance().getInspection();
		if (inspection == null) {
			return;
		}
		PrintDialog printDialog = new PrintDialog("Print Inspection", "Print");
		printDialog.display();
		if (printDialog.isCanceled()) {
			return;
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pageFormat = new PageFormat();
		pageFormat.setOrientation(PageFormat.PORTRAIT);
		Paper paper = new Paper();
		double margin = 36;
		// The margin is 36 points, half an inch at 72 points per inch. On the default letter paper
		// of 612 by 792 points, this gives an imageable area of 540 by 720 starting at 36,36.
		paper.setImageableArea(margin,margin,pageFormat.getWidth()-(margin*2),pageFormat.getHeight()-(margin*2));
		pageFormat.setPaper(paper);
		// The platform dialog returns false when the user cancels, and then nothing is printed.
		if (job.printDialog()) {
			try {
				IQApp.instance().refresh();
				print(job, printDialog.getPrintConfig(), inspection);
			} catch (Exception pe) {
				pe.printStackTrace();
			}
		}
	}

	public void print(PrinterJob pPrinterJob, final PrintConfig config, final Inspection inspection) throws Exception {
		// Printing runs off the Swing event thread so the UI stays responsive. Exceptions inside
		// are only printed to standard error, so the caller never sees them.
		final Runnable print = new Runnable() {
			public void run() {

				try {
					FOUserAgent userAgent = fopFactory.newFOUserAgent();
					// The encryption parameters give no passwords, allow printing, and deny
					// copying, editing content and editing annotations.
					userAgent.getRendererOptions().put(
							"encryption-params",
							new PDFEncryptionParams(null, null, true, false,
									false, false, false));
					// The renderer is given the PrinterJob the user configured, so the output goes
					// to the chosen printer.
					userAgent.getRendererOptions().put(PrintRenderer.PRINTER_JOB, pPrinterJob);
					PrintRenderer renderer = new PrintRenderer(userAgent);
					userAgent.setRendererOverride(renderer);
					Fop fop = fopFactory.newFop("application/X-fop-print", userAgent);
					Transformer transformer = XmlUtils.TRANSFORMER_FACTORY.newTransformer();
					Result res = new SAXResult(fop.getDefaultHandler());
					// Printing is initialised and loaded before the source is built, and released
					// after the transform returns.
					Printing.init();
					Printing.instance().load();
					Source src = new DOMSource(XmlUtils.secureTransformForPrint(config, inspection, fop));
					transformer.transform(src, res);
					Printing.release();
				} catch (Exception pException) {
					pException.printStackTrace();
				}

			}
		};
		new Thread(print).start();
	}

	/**
	 * Reads a system property as an int. It returns pDefault when the property is unset or does
	 * not parse, so "abc" gives the default.
	 */
	private int getIntProperty(String pName, int pDefault) {
		int value = pDefault;
		String propValue = System.getProperty(pName);
		if (propValue != null) {
			try {
				value = Integer.parseInt(propValue);
			}
			catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * The event's value is ignored. Both flags are read from EventManager, so a change to either
	 * recomputes enabled as open and not edit mode.
	 */
	public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
		setEnabled(EventManager.instance().getDocumentOpen() && !EventManager.instance().getEditMode());
	}	
}
