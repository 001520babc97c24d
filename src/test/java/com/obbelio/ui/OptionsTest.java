/*
 * Checks that saved tooltip, scale and PDF-quality options take effect at start, that the Options
 * dialog shows and changes them, and that a refused delay changes nothing. The @BeforeAll step
 * writes a settings.xml into the test home before any start, so the first TestApp.start reads it,
 * and the second test runs on whatever the first left saved. The round trip saves through
 * SettingsStorage, drops its singleton by reflection and reads the file back through a fresh
 * instance.
 */
package com.obbelio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.actions.ActionManager;
import com.obbelio.data.FileManager;
import com.obbelio.data.SettingsStorage;

import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OptionsTest {

    /** The settings a previous run saved on exit. */
    @BeforeAll
    static void previousRunSettings() throws Exception {
        // The test home is set up and its directories are made first, so that settings.xml can be
        // written under resourcesDir().
        TestApp.home();
        FileManager.initDirectories();
        Files.writeString(FileManager.resourcesDir().resolve("settings.xml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><quickie-settings>"
                        + "<qhi-tooltips-enabled>false</qhi-tooltips-enabled>"
                        + "<qhi-initial-tooltip-delay>2000</qhi-initial-tooltip-delay>"
                        + "<custom-application-scale>1.25</custom-application-scale>"
                        + "<custom-pdf-quality>1.0</custom-pdf-quality></quickie-settings>");
    }

    @Test
    void optionsAreInForceAfterAStartAndWhatTheDialogSetsIsSavedAndReadBack() throws Exception {
        TestApp.start();
        // Tooltips off and a 2000 ms delay are the values from the written file, so these checks
        // show the settings reach the shared ToolTipManager at start.
        assertFalse(ToolTipManager.sharedInstance().isEnabled());
        assertEquals(2000, ToolTipManager.sharedInstance().getInitialDelay());

        Window dialog = openOptions();
        TestApp.onEdt(() -> {
            JCheckBox tooltips = TestApp.find(dialog, JCheckBox.class, c -> "Enable tooltips".equals(c.getText()));
            // The dialog's first JTextField is the tooltip delay field.
            JTextField delay = TestApp.find(dialog, JTextField.class, f -> true);
            List<JComboBox> combos = combos(dialog);
            assertFalse(tooltips.isSelected());
            assertEquals("2000", delay.getText());
            // With tooltips off the delay field is disabled; clicking the checkbox below enables
            // it.
            assertFalse(delay.isEnabled());
            assertEquals(1.25f, combos.get(0).getSelectedItem());
            // The test pairs this entry with the stored quality 1.0 and "Better (DPI: 188)" with
            // 2.0, as the values read back at the end show.
            assertEquals("Good (DPI: 94)", combos.get(1).getSelectedItem());

            tooltips.doClick();
            assertTrue(delay.isEnabled());
            delay.setText("750");
            combos.get(0).setSelectedItem(2f);
            combos.get(1).setSelectedItem("Better (DPI: 188)");
            return null;
        });
        TestApp.press("OK");
        assertTrue(ToolTipManager.sharedInstance().isEnabled());
        assertEquals(750, ToolTipManager.sharedInstance().getInitialDelay());

        // Exit saves the settings; the next start reads them back.
        SettingsStorage.instance().saveSettings();
        // Clearing the private singleton field makes the next instance() build a new
        // SettingsStorage, which reads settings.xml as a later start would.
        Field instance = SettingsStorage.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SettingsStorage next = SettingsStorage.instance();
        assertTrue(next.isToolTipsEnabled());
        assertEquals(750, next.getInitialTooltipDelay());
        assertEquals(2f, next.getCustomApplicationScale());
        assertEquals(2f, next.getCustomPdfQuality());
    }

    @Test
    void aDelayThatIsNotANumberIsRefusedAndCancelKeepsTheTooltipDelay() throws Exception {
        TestApp.start();
        int before = SettingsStorage.instance().getInitialTooltipDelay();
        Window dialog = openOptions();
        TestApp.onEdt(() -> {
            TestApp.find(dialog, JCheckBox.class, c -> "Enable tooltips".equals(c.getText())).setSelected(true);
            TestApp.find(dialog, JTextField.class, f -> true).setText("soon");
            return null;
        });
        // Clicked through onEdtLater so that this thread can wait for, read and close the error
        // message that the click shows.
        TestApp.onEdtLater(() -> TestApp.find(dialog, JButton.class, b -> "OK".equals(b.getText())).doClick());
        assertEquals("Please enter initial tooltip delay in milliseconds", TestApp.closeMessage());
        // The refused OK keeps the dialog open.
        assertTrue(TestApp.onEdt(dialog::isShowing));

        TestApp.press("Cancel");
        // The delay is read after start, so it holds whatever the earlier test saved; Cancel must
        // leave both the stored and the applied delay at that value.
        assertEquals(before, SettingsStorage.instance().getInitialTooltipDelay());
        assertEquals(before, ToolTipManager.sharedInstance().getInitialDelay());
    }

    private static Window openOptions() throws Exception {
        TestApp.onEdtLater(() -> ActionManager.instance().getAction(ActionManager.OPTIONS_ACTION).actionPerformed(null));
        return TestApp.dialogWith("Cancel");
    }

    private static List<JComboBox> combos(Window dialog) {
        List<JComboBox> combos = new ArrayList<>();
        // ArrayList.add returns true, so the predicate always answers false: no combo matches, and
        // each one that find tests is added in the order it is visited. Find's own result is
        // ignored.
        TestApp.find(dialog, JComboBox.class, c -> !combos.add(c));
        return combos;
    }
}
