/*
 * Starts the application with one command-line argument and checks that it opens a new inspection
 * and brings up the proof PDF save dialog with a PDF file filter. The chooser is then cancelled on
 * the event thread, and the test waits until it is no longer showing.
 */
package com.obbelio.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obbelio.TestApp;
import com.obbelio.ui.IQApp;


import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

class ProofKeyTest {

    @Test
    void theProofKeyOnTheCommandLineCreatesAnInspectionAndReachesTheProofPdfSaveDialog() throws Exception {
        IQApp app = TestApp.start("special_proof_key");
        JFileChooser chooser = TestApp.showing(JFileChooser.class);
        assertNotNull(app.getInspection());
        assertEquals("Create proof PDF", BaseCreatePdfAction.getPrintDialog().getTitle());
        assertEquals("Portable Document Format", chooser.getFileFilter().getDescription());
        TestApp.onEdt(() -> {
            chooser.cancelSelection();
            return null;
        });
        TestApp.waitFor(() -> !chooser.isShowing());
    }
}
