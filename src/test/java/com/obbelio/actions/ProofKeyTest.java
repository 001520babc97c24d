package com.obbelio.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obbelio.TestApp;
import com.obbelio.ui.IQApp;

import java.awt.Window;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

class ProofKeyTest {

    @Test
    void theProofKeyOnTheCommandLineCreatesAnInspectionAndReachesTheProofPdfSaveDialog() throws Exception {
        IQApp app = TestApp.start("special_proof_key");
        JFileChooser[] chooser = new JFileChooser[1];
        TestApp.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && (chooser[0] = TestApp.find(w, JFileChooser.class, c -> true)) != null) {
                    return true;
                }
            }
            return false;
        });
        assertNotNull(app.getInspection());
        assertEquals("Create proof PDF", BaseCreatePdfAction.getPrintDialog().getTitle());
        assertEquals("Portable Document Format", chooser[0].getFileFilter().getDescription());
        TestApp.onEdt(() -> {
            chooser[0].cancelSelection();
            return null;
        });
        TestApp.waitFor(() -> !chooser[0].isShowing());
    }
}
