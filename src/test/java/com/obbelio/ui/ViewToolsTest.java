/*
 * Checks three features on a main window started with an application scale of 1.5: the text-wrap
 * toggle, the window size dialog and opening the resources directory. The wrap test puts long text
 * in an item note and compares the note panel's preferred width with its parent's width after each
 * toggle; it also checks that the toggle's icon keeps its scaled width. The size test sets a
 * custom size, has a negative width refused and then returns to the default size, which it
 * recomputes from the screen.
 */
package com.obbelio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.actions.ActionManager;
import com.obbelio.data.FileManager;
import com.obbelio.data.SettingsStorage;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ViewToolsTest {

    /** A previous run left the application scale at 1.5, so scaled icons differ from plain ones. */
    @BeforeAll
    static void scaledSettings() throws Exception {
        TestApp.home();
        FileManager.initDirectories();
        Files.writeString(FileManager.resourcesDir().resolve("settings.xml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><quickie-settings>"
                        + "<qhi-tooltips-enabled>true</qhi-tooltips-enabled>"
                        + "<custom-application-scale>1.5</custom-application-scale></quickie-settings>");
    }

    @Test
    void textWrapToggleSwitchesTheNotesBetweenWrappedAndOneLongLine() throws Exception {
        IQApp app = TestApp.start();
        JToggleButton toggle = TestApp.onEdt(() -> TestApp.find(app.getContentPane(), JToggleButton.class,
                b -> b.getAction() == ActionManager.instance().getAction(ActionManager.TOGGLE_TEXT_WRAP_ACTION)));
        // With no inspection open the toggle is disabled.
        assertFalse(toggle.isEnabled());

        TestApp.onEdt(() -> {
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
        assertTrue(toggle.isEnabled());
        // Wrapping starts on, so the toggle starts selected.
        assertTrue(toggle.isSelected());
        int iconWidth = toggle.getIcon().getIconWidth();
        // 36 is the width the test expects at the saved scale of 1.5; icons shown later are
        // compared with it.
        assertEquals(36, iconWidth);

        InspectionItemNoteEditorPanel notes = TestApp.onEdt(() -> {
            InspectionPanel panel = app.getInspectionPanel();
            panel.setSelectedIndex(panel.indexOfTab("Exterior"));
            CategoryPanel exterior = (CategoryPanel) panel.getSelectedComponent();
            // Selecting the first Exterior item makes its note editor the visible one, which then
            // receives the long text.
            exterior.setSelectedItem(exterior.getCategory().getInspectionItems(0));
            InspectionItemNoteEditorPanel editors = TestApp.find(exterior, InspectionItemNoteEditorPanel.class, p -> true);
            TestApp.find(editors, InspectionItemNoteEditorPanel.InspectionItemNoteEditor.class, e -> e.isVisible())
                    .getTextArea().setText("A long note ".repeat(40));
            // validate lays the window out again so that the preferred and actual widths reflect
            // the new text.
            app.validate();
            return editors;
        });
        // While wrapped, the note panel asks for no more width than its parent has.
        assertTrue(TestApp.onEdt(() -> notes.getPreferredSize().width <= notes.getParent().getWidth()));

        TestApp.onEdt(() -> {
            toggle.doClick();
            app.validate();
            return null;
        });
        // The toggle switches EventManager's wrap flag as well as its own selection.
        assertFalse(EventManager.instance().isWrapTextEnabled());
        assertFalse(toggle.isSelected());
        // Unwrapped, the long line makes the preferred width exceed the parent's width.
        assertTrue(TestApp.onEdt(() -> notes.getPreferredSize().width > notes.getParent().getWidth()));
        // The swapped icon keeps the application scale.
        assertEquals(iconWidth, toggle.getIcon().getIconWidth());

        TestApp.onEdt(() -> {
            toggle.doClick();
            app.validate();
            return null;
        });
        assertTrue(EventManager.instance().isWrapTextEnabled());
        assertTrue(TestApp.onEdt(() -> notes.getPreferredSize().width <= notes.getParent().getWidth()));
        assertEquals(iconWidth, toggle.getIcon().getIconWidth());
    }

    @Test
    void windowSizeDialogSetsACustomSizeRejectsANegativeOneAndGoesBackToTheDefault() throws Exception {
        IQApp app = TestApp.start();
        Window dialog = openWindowSize();
        TestApp.onEdt(() -> {
            // Clearing "Use default" enables the width and height fields.
            TestApp.find(dialog, JCheckBox.class, c -> "Use default".equals(c.getText())).setSelected(false);
            // Field 0 is the width and field 1 the height.
            List<JTextField> fields = fields(dialog);
            assertTrue(fields.get(0).isEnabled());
            fields.get(0).setText("800");
            fields.get(1).setText("600");
            return null;
        });
        TestApp.press("OK");
        assertEquals(new Dimension(800, 600), TestApp.onEdt(app::getSize));
        assertFalse(SettingsStorage.instance().isUseDefaultWindowSize());
        assertEquals(800, SettingsStorage.instance().getCustomWidth());

        Window again = openWindowSize();
        TestApp.onEdt(() -> {
            assertEquals("800", fields(again).get(0).getText());
            // A negative width must be refused with a message, and the window must stay at 800 x
            // 600.
            fields(again).get(0).setText("-5");
            return null;
        });
        // Clicked through onEdtLater so that this thread can read and close the message.
        TestApp.onEdtLater(() -> TestApp.find(again, javax.swing.JButton.class, b -> "OK".equals(b.getText())).doClick());
        assertEquals("Please enter window width in pixels", TestApp.closeMessage());
        assertTrue(TestApp.onEdt(again::isShowing));
        assertEquals(new Dimension(800, 600), TestApp.onEdt(app::getSize));

        TestApp.onEdt(() -> {
            fields(again).get(0).setText("800");
            TestApp.find(again, JCheckBox.class, c -> "Use default".equals(c.getText())).setSelected(true);
            return null;
        });
        TestApp.press("OK");
        // The default width is 70% of the screen width but never less than 900. On a 1280-pixel
        // screen 896 becomes 900, and on a 1920-pixel screen it is 1344. The default height is the
        // full usable screen height.
        int defaultWidth = Math.max(900, (int) (Toolkit.getDefaultToolkit().getScreenSize().width * 0.7));
        int defaultHeight = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;
        assertEquals(new Dimension(defaultWidth, defaultHeight), TestApp.onEdt(app::getSize));
    }

    @Test
    void openResourcesDirectoryFailsQuietlyWhenTheDesktopCannotOpenIt() throws Exception {
        IQApp app = TestApp.start();
        JMenuItem item = TestApp.onEdt(() -> {
            for (int i = 0; i < app.getJMenuBar().getMenu(0).getItemCount(); i++) {
                JMenuItem entry = app.getJMenuBar().getMenu(0).getItem(i);
                if (entry != null && "Open resources directory".equals(entry.getText())) {
                    return entry;
                }
            }
            return null;
        });
        // Under Xvfb there is no file browser: the IOException is logged, nothing is shown and the
        // program carries on.
        TestApp.onEdt(() -> {
            item.doClick();
            return null;
        });
        // Gives any dialog the click might raise time to appear before the windows are checked.
        Thread.sleep(500);
        assertTrue(TestApp.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (!(w instanceof IQApp) && w.isShowing()) {
                    return false;
                }
            }
            // No window except the main one is showing, and the main one still is.
            return app.isShowing();
        }));
    }

    private static Window openWindowSize() throws Exception {
        TestApp.onEdtLater(() -> ActionManager.instance().getAction(ActionManager.WINDOW_SIZE_ACTION).actionPerformed(null));
        return TestApp.dialogWith("Cancel");
    }

    private static List<JTextField> fields(Window dialog) {
        List<JTextField> fields = new ArrayList<>();
        // This uses the same collecting step as in OptionsTest: add returns true, so the predicate
        // is always false and every JTextField that find visits lands in the list in order.
        TestApp.find(dialog, JTextField.class, f -> !fields.add(f));
        return fields;
    }
}
