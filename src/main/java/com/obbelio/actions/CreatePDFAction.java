/*
 * Full PDF creation action built on BaseCreatePdfAction, which supplies its title and hooks. When
 * no reports are left, it shows a confirm dialog that offers to order more. Its report update
 * takes one report from the monthly allowance before the bulk one.
 */
package com.obbelio.actions;

import com.obbelio.ui.IQApp;
import com.obbelio.ui.PDFConfirmReportsDialog;
import com.obbelio.ui.PrintDialog;

public class CreatePDFAction
        extends BaseCreatePdfAction {

    public CreatePDFAction() {
        super("Create PDF...", "Pdf");
    }

    @Override
    protected String getTitle() {
        return "Create PDF";
    }

    @Override
    protected void beforePrintDialog() {
        // Runs only when the combined count is zero; if show returns false, the hook ends with
        // nothing ordered.
        if (IQApp.instance().allReportsLeft() == 0) {
            PDFConfirmReportsDialog reportsDialpg = new PDFConfirmReportsDialog();
            if (!reportsDialpg.show(null, "make PDF", "Order Reports")) {
                return;
            }
            if (reportsDialpg.isOrderNow()) {
                IQApp.instance().orderReports();
            }
        }
    }

    @Override
    protected void afterPrintDialog(PrintDialog printDialog) {

    }

    @Override
    protected void updateReportsNumber() {
        // update reports
        int monthlyReportsLeft = IQApp.instance().monthlyReportsLeft();
        // Monthly reports are used first: monthly 3, bulk 5, total 8 becomes 2, 5, 7; with monthly
        // at 0 the bulk count drops instead, and with both at 0 nothing is changed.
        if (monthlyReportsLeft > 0) {
            IQApp.instance().setReports(monthlyReportsLeft - 1,
                    IQApp.instance().bulkReportsLeft(),
                    IQApp.instance().reportsTotal() - 1,
                    false);
        }else {
            int bulkReportsLeft = IQApp.instance().bulkReportsLeft();
            // was a bulk report; update bulk
            if (bulkReportsLeft > 0) {
                IQApp.instance().setReports(IQApp.instance().monthlyReportsLeft(),
                        bulkReportsLeft - 1,
                        IQApp.instance().reportsTotal() - 1,
                        false);
            }
        }
    }
}
