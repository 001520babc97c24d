/*
 * Exercises the New, Open, Save, Save as and Close inspection actions through the real window,
 * file chooser and confirmation dialogs. The tests check when Close and Save are enabled, and that
 * a save records the chosen file and clears the dirty flag. They check that unsaved changes raise
 * a Yes/No/Cancel question whose Cancel keeps the same inspection object, and how a failed write
 * and edit mode are handled. Actions that open a modal dialog are queued with onEdtLater, and the
 * test thread then drives the dialog with choose, cancelChooser or TestApp.press. After each test,
 * closeQuietly ends edit mode and clears the dirty flag so Close returns to the splash without
 * asking.
 */
package com.obbelio.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.data.Inspection;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class InspectionFileTest {
    /** Each test ends on the splash: the open inspection is dropped without a question. */
    @AfterEach
    void closeQuietly() throws Exception {
        Action close = close();
        TestApp.onEdt(() -> {
            if (EventManager.instance().getEditMode()) {
                IQApp.instance().stopEditMode(true);
            }
            if (IQApp.instance().getInspection() != null) {
                // With the dirty flag cleared, Close raises no question that would block the event
                // thread inside this onEdt call.
                IQApp.instance().getInspection().setDirty(false);
            }
            close.actionPerformed(null);
            return null;
        });
    }

    @Test
    void newInspectionIsSavedWithCtrlSToAPathWithSpacesThenClosesQuietlyAndOpensFromTheMenu() throws Exception {
        IQApp app = TestApp.start();
        Action close = close();
        Action save = ActionManager.instance().getAction(ActionManager.SAVE_INSPECTION_ACTION);
        // Before New there is no inspection, so both actions are disabled.
        assertFalse(close.isEnabled());
        assertFalse(save.isEnabled());

        run(ActionManager.NEW_INSPECTION_ACTION);
        assertNotNull(app.getInspection());
        // A new inspection has no file until it is first saved.
        assertNull(app.getCurrentFile());
        assertTrue(close.isEnabled());
        assertTrue(save.isEnabled());
        setValue(app, "Client name", "Ann Smith");

        // The temp folder name contains a space, so saving must cope with a path that has spaces.
        File file = Files.createTempDirectory("saved reports").resolve("My Report.qhi").toFile();
        JTextField field = valueField(app, "Client name");
        // A Ctrl+S key press dispatched to the value field triggers Save, and since no file is set
        // yet, Save opens the chooser.
        TestApp.onEdtLater(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED)));
        // The name is given without an extension, and the file waited for is My Report.qhi, so the
        // save adds ".qhi".
        choose(new File(file.getParent(), "My Report"));
        TestApp.waitFor(file::exists);
        // The app keeps the canonical form of the chosen file, so the expected file is made
        // canonical too.
        assertEquals(file.getCanonicalFile(), app.getCurrentFile());
        assertTrue(app.getTitle().endsWith("My Report.qhi"));
        assertFalse(app.getInspection().isDirty());

        // Nothing changed since the save, so closing asks nothing.
        TestApp.onEdt(() -> {
            close.actionPerformed(null);
            return null;
        });
        assertNull(app.getInspection());
        assertFalse(close.isEnabled());
        assertFalse(save.isEnabled());

        JMenuItem open = menuItem(app, "Open ...");
        TestApp.onEdtLater(open::doClick);
        choose(file);
        TestApp.waitFor(() -> app.getInspection() != null);
        // The typed client name is read back from the reopened file.
        assertEquals("Ann Smith", TestApp.onEdt(() -> valueField(app, "Client name").getText()));
        assertEquals(file.getCanonicalFile(), app.getCurrentFile());
        assertTrue(close.isEnabled());

        // A file just opened has no unsaved changes, so it closes without a question too.
        assertFalse(app.getInspection().isDirty());
        // Queued so that a question dialog, had one appeared, would not block; waitFor then
        // confirms the inspection closed without one.
        TestApp.onEdtLater(() -> close.actionPerformed(null));
        TestApp.waitFor(() -> app.getInspection() == null);
    }

    @Test
    void saveTellsTheUserWhenTheFileCannotBeWrittenAndKeepsTheChanges() throws Exception {
        IQApp app = TestApp.start();
        run(ActionManager.NEW_INSPECTION_ACTION);
        setValue(app, "Client name", "Ann Smith");
        // The report's folder is gone, as when it was on a stick that was taken out.
        File gone = Files.createTempDirectory("gone").resolve("removed").resolve("report.qhi").toFile();
        TestApp.onEdt(() -> {
            app.setCurrentFile(gone);
            return null;
        });
        TestApp.onEdtLater(() -> ActionManager.instance().getAction(ActionManager.SAVE_INSPECTION_ACTION).actionPerformed(null));
        // closeMessage reads and dismisses the error, which must name the path. The failed save
        // keeps the inspection dirty and creates no file.
        assertTrue(TestApp.closeMessage().contains(gone.getPath()));
        assertTrue(app.getInspection().isDirty());
        assertFalse(gone.exists());
    }

    @Test
    void closeAsksBeforeDroppingChangesAndKeepsThemWhenTheyAreNotSaved() throws Exception {
        IQApp app = TestApp.start();
        Action close = close();
        run(ActionManager.NEW_INSPECTION_ACTION);
        File file = saveAs(Files.createTempDirectory("close").resolve("first.qhi").toFile());
        assertFalse(app.getInspection().isDirty());

        // A typed change after the save makes the inspection dirty again.
        setValue(app, "Inspector", "Joe");
        assertTrue(app.getInspection().isDirty());
        // Cancel in the question keeps the inspection open.
        TestApp.onEdtLater(() -> close.actionPerformed(null));
        TestApp.press("Cancel");
        TestApp.waitFor(() -> dialog() == null);
        assertNotNull(app.getInspection());

        TestApp.onEdtLater(() -> close.actionPerformed(null));
        // Yes saves to the inspection's own file without a chooser, then closes it.
        TestApp.press("Yes");
        TestApp.waitFor(() -> app.getInspection() == null);
        assertTrue(Files.readString(file.toPath()).contains("<value>Joe</value>"));

        // Yes with no file yet asks for one; cancelling that keeps the inspection open, even though
        // an earlier save succeeded.
        run(ActionManager.NEW_INSPECTION_ACTION);
        Inspection changed = app.getInspection();
        setValue(app, "Inspector", "Zed");
        TestApp.onEdtLater(() -> close.actionPerformed(null));
        TestApp.press("Yes");
        // Cancelling the chooser that Yes opened aborts the close, and assertSame checks that the
        // very same inspection object is kept.
        cancelChooser();
        TestApp.waitFor(() -> dialog() == null);
        assertSame(changed, app.getInspection());

        TestApp.onEdtLater(() -> close.actionPerformed(null));
        // No drops the changes and closes without saving.
        TestApp.press("No");
        TestApp.waitFor(() -> app.getInspection() == null);
    }

    @Test
    void openingAnotherFileOverAChangedInspectionAsksOnceAndCancelKeepsIt() throws Exception {
        IQApp app = TestApp.start();
        Path dir = Files.createTempDirectory("open");
        run(ActionManager.NEW_INSPECTION_ACTION);
        setValue(app, "Client name", "Bob Other");
        File other = saveAs(dir.resolve("other.qhi").toFile());
        setValue(app, "Client name", "Ann Smith");
        File mine = saveAs(dir.resolve("mine.qhi").toFile());
        setValue(app, "Inspector", "Joe");
        Inspection changed = app.getInspection();

        TestApp.onEdtLater(() -> ActionManager.instance().getAction(ActionManager.OPEN_INSPECTION_ACTION).actionPerformed(null));
        choose(other);
        // Cancel answers the unsaved-changes question that comes up after the other file was
        // chosen.
        TestApp.press("Cancel");
        // A second question here would mean the open asked twice. It is dismissed before the
        // assert so the test fails rather than hangs.
        Window again = TestApp.onEdt(InspectionFileTest::dialog);
        if (again != null) {
            TestApp.press("Cancel");
        }
        assertNull(again);
        assertSame(changed, app.getInspection());
        // The event manager must still hold the same inspection as the window.
        assertSame(changed, EventManager.instance().getInspection());
        assertEquals(mine.getCanonicalFile(), app.getCurrentFile());
        assertEquals("Joe", TestApp.onEdt(() -> valueField(app, "Inspector").getText()));

        TestApp.onEdtLater(() -> ActionManager.instance().getAction(ActionManager.OPEN_INSPECTION_ACTION).actionPerformed(null));
        choose(other);
        // No opens the other file without saving, so mine.qhi never receives the inspector value.
        TestApp.press("No");
        TestApp.waitFor(() -> app.getInspection() != changed);
        assertEquals(other.getCanonicalFile(), app.getCurrentFile());
        assertEquals("Bob Other", TestApp.onEdt(() -> valueField(app, "Client name").getText()));
        assertFalse(Files.readString(mine.toPath()).contains("Joe"));
    }

    @Test
    void newOverAChangedSavedReportSavesItToItsOwnFile() throws Exception {
        IQApp app = TestApp.start();
        run(ActionManager.NEW_INSPECTION_ACTION);
        File file = saveAs(Files.createTempDirectory("new").resolve("report.qhi").toFile());
        setValue(app, "Inspector", "Joe");
        Inspection old = app.getInspection();

        TestApp.onEdtLater(() -> ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null));
        // Yes saves the old report to the file it already has, and the null dialog check below
        // shows no chooser was needed.
        TestApp.press("Yes");
        TestApp.waitFor(() -> app.getInspection() != old);
        assertNull(TestApp.onEdt(InspectionFileTest::dialog));
        assertTrue(Files.readString(file.toPath()).contains("<value>Joe</value>"));
        // The new inspection starts without a file, with an empty Inspector field and the standard
        // template.
        assertNull(app.getCurrentFile());
        assertEquals("", TestApp.onEdt(() -> valueField(app, "Inspector").getText()));
        assertEquals("Standard home inspection", app.getInspectionTemplate().getName());
    }

    @Test
    void closeStaysEnabledAfterNewThenEditThenSaveAndReturn() throws Exception {
        IQApp app = TestApp.start();
        Action close = close();
        run(ActionManager.NEW_INSPECTION_ACTION);
        // New marks the template as open before edit mode is switched on.
        assertTrue(EventManager.instance().getTemplateOpen());
        run(ActionManager.TURN_EDIT_MODE_ACTION);
        assertTrue(EventManager.instance().getEditMode());
        assertTrue(close.isEnabled());

        File file = Files.createTempDirectory("edit").resolve("edited.qhi").toFile();
        // The button is found by its exact text anywhere in the content pane.
        AbstractButton saveAndReturn = TestApp.onEdt(() -> TestApp.find(app.getContentPane(), AbstractButton.class,
                b -> "Save & Return To Report".equals(b.getText())));
        TestApp.onEdtLater(saveAndReturn::doClick);
        choose(file);
        // Edit mode ends only once the save is done. After that a document is open, and Close is
        // enabled both as an action and as a menu item.
        TestApp.waitFor(() -> !EventManager.instance().getEditMode());
        assertTrue(file.exists());
        assertTrue(EventManager.instance().getDocumentOpen());
        assertTrue(close.isEnabled());
        assertTrue(menuItem(app, "Close").isEnabled());

        TestApp.onEdt(() -> {
            close.actionPerformed(null);
            return null;
        });
        assertNull(app.getInspection());
    }

    private static Action close() {
        return ActionManager.instance().getAction(ActionManager.CLOSE_INSPECTION_ACTION);
    }

    private static void run(String action) throws Exception {
        TestApp.onEdt(() -> {
            ActionManager.instance().getAction(action).actionPerformed(null);
            return null;
        });
    }

    /** File › Save as › Report to the given file. */
    private static File saveAs(File file) throws Exception {
        TestApp.onEdtLater(() -> ActionManager.instance().getAction(ActionManager.SAVE_INSPECTION_AS_ACTION).actionPerformed(null));
        choose(file);
        // Waits for the two effects of a finished save: the window's current file is this one, and
        // the inspection is clean.
        TestApp.waitFor(() -> file.equals(IQApp.instance().getCurrentFile()) && !IQApp.instance().getInspection().isDirty());
        return file;
    }

    /** Waits for the file chooser, picks the file and approves it. */
    private static void choose(File file) throws Exception {
        // Must follow a queued action, because it waits for the chooser that action opens and then
        // approves it on the event thread.
        JFileChooser chooser = chooser();
        TestApp.onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    private static void cancelChooser() throws Exception {
        JFileChooser chooser = chooser();
        TestApp.onEdt(() -> {
            chooser.cancelSelection();
            return null;
        });
    }

    private static JFileChooser chooser() throws Exception {
        return TestApp.showing(JFileChooser.class);
    }

    /** A showing window other than the main one, or null. */
    private static Window dialog() {
        // Returns the first showing window that is not the main frame, so callers can tell whether
        // a question or chooser is still open.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && !(w instanceof IQApp)) {
                return w;
            }
        }
        return null;
    }

    /** The value field of the Information tab row named so: label, hidden name editor, value. */
    private static JTextField valueField(IQApp app, String name) {
        JLabel label = TestApp.find(app.getInspectionPanel(), JLabel.class, l -> name.equals(l.getText()));
        Container row = label.getParent();
        // Finds the label's index in its row; the value field is two components further on, past
        // the hidden name editor.
        for (int i = 0; i < row.getComponentCount(); i++) {
            if (row.getComponent(i) == label) {
                return (JTextField) row.getComponent(i + 2);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static void setValue(IQApp app, String name, String value) throws Exception {
        TestApp.onEdt(() -> {
            // Setting the field's text is what the later isDirty checks rely on to mark the
            // inspection changed.
            valueField(app, name).setText(value);
            return null;
        });
    }

    private static JMenuItem menuItem(IQApp app, String text) throws Exception {
        return TestApp.onEdt(() -> {
            // Menu 0 is the File menu, where Open, Close and Exit are looked up.
            JMenu file = app.getJMenuBar().getMenu(0);
            for (Component c : file.getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
            throw new AssertionError("no menu item " + text);
        });
    }

    @Test
    void saveAsAndOpenUseTheFolderOfTheChosenPathNotTheFolderShown() throws Exception {
        IQApp app = TestApp.start();
        run(ActionManager.NEW_INSPECTION_ACTION);
        File file = Files.createTempDirectory("chosen").resolve("elsewhere.qhi").toFile();
        File shown = Files.createTempDirectory("shown").toFile();

        // Each chooser approves the file while it shows another folder.
        TestApp.onEdtLater(() -> ActionManager.instance().getAction(ActionManager.SAVE_INSPECTION_AS_ACTION).actionPerformed(null));
        JFileChooser save = TestApp.showing(JFileChooser.class);
        TestApp.onEdt(() -> {
            save.setSelectedFile(file);
            // The shown folder is switched after the file is set, so the action must take the
            // folder from the selected file itself.
            save.setCurrentDirectory(shown);
            save.approveSelection();
            return null;
        });
        TestApp.waitFor(() -> file.exists() && !app.getInspection().isDirty());
        assertEquals(file.getCanonicalFile(), app.getCurrentFile());

        Inspection saved = app.getInspection();
        TestApp.onEdtLater(() -> ActionManager.instance().getAction(ActionManager.OPEN_INSPECTION_ACTION).actionPerformed(null));
        JFileChooser open = TestApp.showing(JFileChooser.class);
        TestApp.onEdt(() -> {
            open.setSelectedFile(file);
            open.setCurrentDirectory(shown);
            open.approveSelection();
            return null;
        });
        TestApp.waitFor(() -> app.getInspection() != saved && app.getInspection() != null);
        assertEquals(file.getCanonicalFile(), app.getCurrentFile());
        // Nothing was written into the folder the chooser was showing.
        assertEquals(0, shown.list().length);
    }
}
