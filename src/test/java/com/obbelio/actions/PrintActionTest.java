/*
 * Starts the application, checks that the print action sits right below the proof PDF item on the
 * first menu and is enabled only while an inspection is open and edit mode is off, then prints
 * through a stub printer job. The stub keeps the pageable it is handed and opens a latch when
 * print is called, so the test waits on that latch rather than on a real printing system.
 */
package com.obbelio.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.data.PrintConfig;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

class PrintActionTest {

    @Test
    void printIsOnTheFileMenuAfterTheProofPdfAndHandsTheChosenPrinterJobToFopsPrintRenderer() throws Exception {
        IQApp app = TestApp.start();
        PrintAction print = (PrintAction) ActionManager.instance().getAction(ActionManager.PRINT_ACTION);
        JMenu file = app.getJMenuBar().getMenu(0);
        // Stays -1 if no item carries the proof PDF action; the loop keeps the last match and
        // skips null entries, which a JMenu returns for separators.
        int proof = -1;
        for (int i = 0; i < file.getItemCount(); i++) {
            if (file.getItem(i) != null && file.getItem(i).getAction() == ActionManager.instance().getAction(ActionManager.CREATE_PROOF_PDF_ACTION)) {
                proof = i;
            }
        }
        assertSame(print, file.getItem(proof + 1).getAction());
        assertFalse(print.isEnabled());

        // Opening a new inspection is what enables printing; edit mode then disables it again
        // until it is switched back off.
        TestApp.onEdt(() -> {
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
        assertTrue(print.isEnabled());
        EventManager.instance().setEditMode(true);
        assertFalse(print.isEnabled());
        EventManager.instance().setEditMode(false);

        RecordingJob job = new RecordingJob();
        // The assertions wait on the latch for up to 30 seconds instead of reading the fields
        // right away, so they hold whether rendering ends before or after print returns.
        print.print(job, new PrintConfig(app.getInspection()), app.getInspection());
        assertTrue(job.printed.await(30, TimeUnit.SECONDS), "the renderer never printed through the chosen job");
        // More than one page shows that the report's page count reached the job through
        // setPageable.
        assertTrue(job.pages > 1);
    }

    /** A printer job that records what FOP's print renderer hands it instead of printing. */
    private static class RecordingJob extends PrinterJob {
        /**
         * Opened once by print(); the countdown also makes the write to pages visible to the
         * waiting test thread.
         */
        final CountDownLatch printed = new CountDownLatch(1);
        /**
         * Set by setPageable; print() reads it, so setPageable has to come first.
         */
        Pageable pageable;
        int pages;

        @Override
        public void setPageable(Pageable document) {
            pageable = document;
        }

        @Override
        public void print() {
            // Only the page count is recorded; nothing is rendered or sent to a printer.
            pages = pageable.getNumberOfPages();
            printed.countDown();
        }

        /**
         * The Printable variants are ignored, since only the pageable path is recorded.
         */
        @Override
        public void setPrintable(Printable painter) {
        }

        @Override
        public void setPrintable(Printable painter, PageFormat format) {
        }

        @Override
        public boolean printDialog() {
            return true;
        }

        @Override
        public PageFormat pageDialog(PageFormat page) {
            return page;
        }

        @Override
        public PageFormat defaultPage(PageFormat page) {
            return page;
        }

        @Override
        public PageFormat validatePage(PageFormat page) {
            return page;
        }

        @Override
        public void setCopies(int copies) {
        }

        @Override
        public int getCopies() {
            return 1;
        }

        @Override
        public String getUserName() {
            return "test";
        }

        @Override
        public void setJobName(String jobName) {
        }

        @Override
        public String getJobName() {
            return "test";
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    }
}
