/*
 * Drives the Exit command through the real window and menu, and checks how it treats an inspection
 * with unsaved changes. Cancel in the save question, whether it comes from the File menu or from a
 * window-closing event, leaves the inspection open and writes no settings file. No lets the
 * program exit with status 0 after writing settings.xml. A temporary security manager catches that
 * exit, so the test JVM keeps running.
 */
package com.obbelio.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.data.FileManager;
import com.obbelio.data.NameValuePair;
import com.obbelio.ui.IQApp;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

class ExitTest {

    @Test
    @SuppressWarnings("removal")
    void exitAsksToSaveChangesThenSavesTheSettingsAndEnds() throws Exception {
        IQApp app = TestApp.start();
        TestApp.onEdt(() -> {
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            // Cleared first so that the dirty flag checked below comes from the typed inspector
            // value, not from creating the inspection.
            app.getInspection().setDirty(false);
            NameValuePair inspector = app.getInspection().getGeneralInformation().getStandardData(2);
            inspector.setValue("Joe");
            return null;
        });
        assertTrue(app.getInspection().isDirty());
        // Deleted beforehand, so if the file exists afterwards the exit path must have written it.
        Path settings = FileManager.resourcesDir().resolve("settings.xml");
        Files.deleteIfExists(settings);
        JMenuItem exit = TestApp.onEdt(() -> {
            for (Component c : app.getJMenuBar().getMenu(0).getMenuComponents()) {
                if (c instanceof JMenuItem && "Exit".equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
            throw new AssertionError("no Exit");
        });

        // Cancel, from the menu or the window's close button, keeps the program running.
        TestApp.onEdtLater(exit::doClick);
        TestApp.press("Cancel");
        TestApp.onEdtLater(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
        TestApp.press("Cancel");
        // An empty task on the event thread lets the queued close handling finish before the
        // asserts read the state.
        TestApp.onEdt(() -> null);
        assertNotNull(app.getInspection());
        assertFalse(Files.exists(settings));

        // No: the settings are saved and the program ends.
        AtomicInteger status = new AtomicInteger(-1);
        // checkPermission allows everything, and checkExit records the code and throws. That stops
        // System.exit and lets waitFor see a status of 0 or more.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status.set(code);
                throw new SecurityException("exit " + code);
            }
        });
        try {
            TestApp.onEdtLater(exit::doClick);
            TestApp.press("No");
            TestApp.waitFor(() -> status.get() >= 0);
        } finally {
            // Removed in finally so that a failed wait doesn't leave later tests with exits
            // blocked.
            System.setSecurityManager(null);
        }
        assertEquals(0, status.get());
        assertTrue(Files.exists(settings));
    }
}
