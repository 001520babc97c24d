/*
 * Proof variant of PDF creation: it shows no reports prompt before the dialog and does no report
 * counting, and after the dialog it turns off the spec-summary property in each print config that
 * exists.
 */
package com.obbelio.actions;

import com.obbelio.ui.PrintDialog;

public class CreateProofPdfAction extends BaseCreatePdfAction {

	public CreateProofPdfAction() {
		super("Create proof PDF...", "PdfProof");
	}

	@Override
	protected String getTitle() {
		return "Create proof PDF";
	}

	@Override
	protected void beforePrintDialog() {

	}

	@Override
	protected void afterPrintDialog(PrintDialog printDialog) {
		if (printDialog.getPrintConfig() != null)
			printDialog.getPrintConfig().setProperty("spec-summary", false);
		if (printDialog.getPrintConfigSecond() != null)
			printDialog.getPrintConfigSecond().setProperty("spec-summary", false);
	}

	@Override
	protected void updateReportsNumber() {

	}

}
