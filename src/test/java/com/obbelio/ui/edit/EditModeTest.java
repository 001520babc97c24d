/*
 * Exercises the edit mode of an inspection. It covers entering it from Edit › Edit, the tab, item,
 * note, checkbox and state-caption buttons, saving, and leaving through Save & Return or Cancel
 * All Changes. Each test starts from a fresh inspection made from the template, enters the editor
 * on a named tab and leaves edit mode at the end. The editor works on a copy of the inspection,
 * and tab i shows category i - 1 because tab 0 is Information. Most edit buttons appear only after
 * pressMouse presses the part they act on, and buttons that open a modal dialog are clicked later
 * so that answer can fill in and confirm the dialog.
 */
package com.obbelio.ui.edit;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.actions.ActionManager;
import com.obbelio.data.BaseCategory;
import com.obbelio.data.Category;
import com.obbelio.data.FileManager;
import com.obbelio.data.Inspection;
import com.obbelio.data.InspectionItem;
import com.obbelio.data.NameValuePair;
import com.obbelio.data.PrintConfig;
import com.obbelio.data.SystemNote;
import com.obbelio.data.XmlServices;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.InspectionPanel;
import com.obbelio.ui.InspectionPanelBase;
import com.obbelio.ui.hyperlinklibrary.HyperTextPane;
import com.obbelio.ui.image.ThumbNail;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class EditModeTest {

    @Test
    void editModeChangesTabsItemsAndNotesAndSaveAndReturnShowsThemInTheReadOnlyView() throws Exception {
        IQApp app = newInspection();
        File file = TestApp.home().resolve("edited.qhi").toFile();
        Inspection before = app.getInspection();
        // Exterior's index is kept so the test can later check that both the editor and the
        // returned view open on that tab.
        int exterior = TestApp.onEdt(() -> {
            InspectionPanel panel = app.getInspectionPanel();
            panel.setSelectedIndex(panel.indexOfTab("Exterior"));
            // The current file gives the save a place to write; the test reads the saved text from
            // it at the end.
            app.setCurrentFile(file);
            return panel.getSelectedIndex();
        });

        // Edit › Edit opens the editor on the tab the user was on, editing a copy, and the Edit
        // menu gains the tab commands.
        TestApp.onEdt(() -> {
            // Item 0 of the Edit menu is Edit.
            editMenu(app).getItem(0).doClick();
            return null;
        });
        InspectionEditablePanel editor = app.getInspectionEditablePanel();
        assertTrue(EventManager.instance().getEditMode());
        assertTrue(TestApp.onEdt(editor::isShowing));
        assertEquals(exterior, TestApp.onEdt(editor::getSelectedIndex));
        assertNotSame(before, app.getInspection());
        // In edit mode the menu also holds the tab commands; after returning it has one item
        // again.
        assertTrue(TestApp.onEdt(() -> editMenu(app).getItemCount()) > 2);

        // A new category tab goes in at the selected tab and pushes it right; then it is renamed.
        clickLater(app, "Add Tab");
        answer("Pool");
        // Add Tab inserts at the selected index, so Pool takes Exterior's place and Exterior moves
        // to exterior + 1.
        assertEquals("Pool", title(editor, exterior));
        assertEquals("Exterior", title(editor, exterior + 1));
        clickLater(app, "Change Tab Name");
        answer("Pool area");
        assertEquals("Pool area", title(editor, exterior));
        // The category index is the tab index less one because tab 0 is Information.
        Category pool = (Category) app.getInspection().getCategory(exterior - 1);
        assertEquals("Pool area", pool.getName());

        // An item is added and named in the item table.
        CategoryEditablePanel poolPanel = (CategoryEditablePanel) TestApp.onEdt(editor::getSelectedComponent);
        // The press on the item table brings up the item buttons.
        pressMouse(poolPanel.getInspectionItemTable());
        click(app, "Add Item");
        TestApp.onEdt(() -> {
            ((JTextComponent) poolPanel.getInspectionItemTable().getSelectedPane().getComponent(1)).setText("Pool deck");
            return null;
        });
        assertEquals(1, pool.getInspectionItems().length);
        assertEquals("Pool deck", pool.getInspectionItems(0).getName());

        // A standard note for that item.
        pressMouse(poolPanel.getInspectionItemNoteEditorPanel().getEditor().getTextArea());
        click(app, "Add Note");
        assertEquals(List.of(""), pool.getInspectionItems(0).getNoteItems());

        // A speed note, named in its label field, with a checkbox that fills in its value.
        pressMouse(poolPanel.getSystemNotesEditablePanel());
        click(app, "Add Note");
        assertEquals(1, pool.getSystemNotes().length);
        SystemNote speed = pool.getSystemNotes(0);
        TestApp.onEdt(() -> {
            TestApp.find(poolPanel.getSystemNotesEditablePanel(), JTextField.class, f -> true).setText("Pool type");
            return null;
        });
        // Pressing the checkbox panel brings up the checkbox buttons for the selected speed note.
        pressMouse(poolPanel.getSystemStandardNotesEditablePanel());
        clickLater(app, "Add Checkbox");
        answer("Concrete");
        TestApp.onEdt(() -> {
            // Ticking the new box writes its text into the speed note's value.
            TestApp.find(poolPanel.getSystemStandardNotesEditablePanel(), JCheckBox.class, b -> "Concrete".equals(b.getText())).doClick();
            return null;
        });
        assertEquals("Pool type", speed.getName());
        assertEquals(List.of("Concrete"), speed.getNoteItems());
        assertEquals("Concrete", speed.getNote());

        // Save & return writes the file and shows the edited inspection read-only, on the same tab.
        Inspection edited = app.getInspection();
        click(app, "Save & Return To Report");
        assertFalse(EventManager.instance().getEditMode());
        // Save & Return keeps the edited copy as the inspection rather than going back to the one
        // held before editing.
        assertSame(edited, app.getInspection());
        assertFalse(edited.isDirty());
        InspectionPanel view = app.getInspectionPanel();
        assertTrue(TestApp.onEdt(view::isShowing));
        assertFalse(TestApp.onEdt(editor::isShowing));
        assertEquals(exterior, TestApp.onEdt(view::getSelectedIndex));
        assertEquals("Pool area", title(view, exterior));
        // The tab titles of the view and the editor match one for one.
        assertEquals(titles(editor), titles(view));
        assertTrue(ActionManager.instance().getAction(ActionManager.CLOSE_INSPECTION_ACTION).isEnabled());
        assertEquals(1, (int) TestApp.onEdt(() -> editMenu(app).getItemCount()));
        String saved = Files.readString(file.toPath());
        assertTrue(saved.contains("Pool area"));
        assertTrue(saved.contains("Pool deck"));
        assertTrue(saved.contains("Concrete"));
    }

    @Test
    void tabButtonsDuplicateMoveAndDeleteTabsAndTheCategoriesFollow() throws Exception {
        IQApp app = newInspection();
        InspectionEditablePanel editor = startEditing(app, "Roof");
        int roof = TestApp.onEdt(editor::getSelectedIndex);
        // Roof's category sits one place before its tab index.
        Category original = (Category) app.getInspection().getCategory(roof - 1);
        // A state is set on the original so the test can see that the copy starts without it.
        original.getInspectionItems(0).setValue("ok");

        // The copy goes in before the original, keeps its items but not their states.
        clickLater(app, "Duplicate Tab");
        answer("Garage roof");
        // Duplicate puts the copy at the selected index and pushes Roof one place to the right.
        assertEquals(List.of("Garage roof", "Roof"), List.of(title(editor, roof), title(editor, roof + 1)));
        Category copy = (Category) app.getInspection().getCategory(roof - 1);
        assertEquals("Garage roof", copy.getName());
        assertEquals(original.getInspectionItems().length, copy.getInspectionItems().length);
        assertEquals("", copy.getInspectionItems(0).getValue());
        assertTrue(tabsMatchCategories(app, editor));

        // The copy at roof is selected; moving it right swaps it with Roof, and the selection
        // follows it to roof + 1.
        click(app, "Move Tab Right");
        assertEquals(List.of("Roof", "Garage roof"), List.of(title(editor, roof), title(editor, roof + 1)));
        assertEquals(roof + 1, (int) TestApp.onEdt(editor::getSelectedIndex));
        assertTrue(tabsMatchCategories(app, editor));
        // Two moves left bring the copy from roof + 1 to roof - 1.
        click(app, "Move Tab Left");
        click(app, "Move Tab Left");
        assertEquals("Garage roof", title(editor, roof - 1));
        assertTrue(tabsMatchCategories(app, editor));

        // The Information tab never moves: a tab next to it stays where it is.
        TestApp.onEdt(() -> {
            // Tab 1 is the first category, next to Information, so moving it left must change
            // nothing.
            editor.setSelectedIndex(1);
            return null;
        });
        List<String> titles = titles(editor);
        click(app, "Move Tab Left");
        assertEquals(titles, titles(editor));

        TestApp.onEdt(() -> {
            editor.setSelectedIndex(editor.indexOfTab("Garage roof"));
            return null;
        });
        // Delete Tab removes the selected tab together with its category.
        click(app, "Delete Tab");
        assertEquals(-1, (int) TestApp.onEdt(() -> editor.indexOfTab("Garage roof")));
        assertTrue(tabsMatchCategories(app, editor));
        leaveEditing(app);
    }

    @Test
    void itemButtonsAddDuplicateMoveAndDeleteItemsAndStateCaptionsChangeTheHeader() throws Exception {
        IQApp app = newInspection();
        InspectionEditablePanel editor = startEditing(app, "Exterior");
        CategoryEditablePanel panel = (CategoryEditablePanel) TestApp.onEdt(editor::getSelectedComponent);
        Category exterior = panel.getCategory();
        // The count of these names is the index where a new item lands.
        List<String> names = names(exterior);
        InspectionItemEditableTable table = panel.getInspectionItemTable();

        // With no row selected a new item goes last.
        pressMouse(table);
        // With no row selected Add Item appends, so the new item sits at index names.size() and
        // becomes the selected one.
        click(app, "Add Item");
        assertEquals(names.size() + 1, exterior.getInspectionItems().length);
        InspectionItem added = exterior.getInspectionItems(names.size());
        assertSame(added, table.getSelectedItem());
        TestApp.onEdt(() -> {
            ((JTextComponent) table.getSelectedPane().getComponent(1)).setText("Gutters");
            return null;
        });

        // A duplicate goes in at the selected row, which moves down.
        click(app, "Duplicate Item");
        assertEquals(names.size() + 2, exterior.getInspectionItems().length);
        assertEquals("Gutters", exterior.getInspectionItems(names.size()).getName());
        // The duplicate pushes added one place down, to names.size() + 1.
        assertSame(added, exterior.getInspectionItems(names.size() + 1));
        InspectionItem duplicate = exterior.getInspectionItems(names.size());
        assertSame(duplicate, table.getSelectedItem());

        // Moving up from names.size() puts the duplicate at names.size() - 1, and it stays
        // selected.
        click(app, "Move Item Up");
        assertSame(duplicate, exterior.getInspectionItems(names.size() - 1));
        assertSame(duplicate, table.getSelectedItem());
        // Two moves down carry the duplicate from names.size() - 1 to names.size() + 1, past
        // added.
        click(app, "Move Item Down");
        click(app, "Move Item Down");
        assertSame(duplicate, exterior.getInspectionItems(names.size() + 1));
        // The row letters are renumbered after the moves, so with three items they read A, B, C.
        assertEquals(labels(table), letters(exterior.getInspectionItems().length));

        // Deleting the selected duplicate leaves added selected.
        click(app, "Delete Item");
        assertEquals(names.size() + 1, exterior.getInspectionItems().length);
        assertFalse(Arrays.asList(exterior.getInspectionItems()).contains(duplicate));
        assertSame(added, table.getSelectedItem());

        // The state captions dialog renames a column header.
        clickLater(app, "Edit States Captions");
        Window dialog = TestApp.dialogWith("OK");
        TestApp.onEdt(() -> {
            // The field holding "MA" is the caption at state index 3, which is where the next
            // check reads it.
            TestApp.find(dialog, JTextField.class, f -> "MA".equals(f.getText())).setText("MR");
            return null;
        });
        TestApp.press("OK");
        assertEquals("MR", app.getInspection().getItemStates().getAbbreviation(3));
        // The item table's header shows the new abbreviation.
        assertTrue(TestApp.onEdt(() -> TestApp.find(table, JLabel.class, l -> "MR".equals(l.getText())) != null));
        leaveEditing(app);
    }

    @Test
    void cancelAllChangesBringsBackTheInspectionEvenWithAnAddedTabSelected() throws Exception {
        IQApp app = newInspection();
        Inspection before = app.getInspection();
        InspectionPanel viewBefore = app.getInspectionPanel();
        List<String> titles = titles(viewBefore);
        InspectionEditablePanel editor = startEditing(app, "Exterior");
        clickLater(app, "Add Tab");
        answer("Shed");
        // The last tab of the editor is past the end of the unedited inspection's tabs.
        TestApp.onEdt(() -> {
            // With Shed added the editor has one more tab than the unedited view, so this index
            // has no matching tab in the view.
            editor.setSelectedIndex(editor.getTabCount() - 1);
            return null;
        });

        click(app, "Cancel All Changes");
        assertFalse(EventManager.instance().getEditMode());
        // Cancelling restores the very Inspection object held before editing.
        assertSame(before, app.getInspection());
        InspectionPanel view = app.getInspectionPanel();
        // A new view panel is built, and it selects Exterior's earlier index even though the tab
        // selected in the editor lies past the view's end.
        assertNotSame(viewBefore, view);
        assertTrue(TestApp.onEdt(view::isShowing));
        assertEquals(titles, titles(view));
        assertEquals(titles.indexOf("Exterior"), (int) TestApp.onEdt(view::getSelectedIndex));
    }

    @Test
    void saveThisReportKeepsACaptionEditedInTheEditorsPhotoTab() throws Exception {
        IQApp app = newInspection();
        File file = TestApp.home().resolve("photo.qhi").toFile();
        TestApp.onEdt(() -> {
            app.setCurrentFile(file);
            return null;
        });
        Category exterior = category(app.getInspection(), "Exterior");
        // A photo with a known caption is added to Exterior's images before editing, so that the
        // editor shows it.
        exterior.getImagesCategory().add(new NameValuePair(FileManager.photosDir().resolve("logo.jpg").toString(), "Old caption"));
        InspectionEditablePanel editor = startEditing(app, "Exterior");

        // Open the category's photo in the edit-mode panel's Photos/Library tab and change its caption.
        CategoryEditablePanel panel = (CategoryEditablePanel) TestApp.onEdt(editor::getSelectedComponent);
        TestApp.onEdt(() -> {
            // Of the category panel's tabbed panes, the one with three tabs is taken; index 2 is
            // its Photos/Library tab.
            TestApp.find(panel, JTabbedPane.class, t -> t.getTabCount() == 3).setSelectedIndex(2);
            // Clicking the thumbnail opens the photo in the image editor tab, whose caption field
            // is then changed.
            TestApp.find(panel, ThumbNail.class, t -> t.getNamedImage() != null && "Old caption".equals(t.getNamedImage().getCaption())).doClick();
            caption(editor.getImageEditorTab()).setText("Leaning fence post");
            return null;
        });

        click(app, "Save This Report");
        // Save This Report writes the file but stays in edit mode.
        assertTrue(EventManager.instance().getEditMode());
        String saved = Files.readString(file.toPath());
        assertTrue(saved.contains("Leaning fence post"), "the caption edited in edit mode is saved");
        assertFalse(saved.contains("Old caption"));
        leaveEditing(app);
    }

    @Test
    void renamedCategoryAndSafetyCaptionStillBuildThePrintDocument() throws Exception {
        IQApp app = newInspection();
        File file = TestApp.home().resolve("renamed.qhi").toFile();
        TestApp.onEdt(() -> {
            app.setCurrentFile(file);
            return null;
        });
        InspectionEditablePanel editor = startEditing(app, "Roof");
        clickLater(app, "Change Tab Name");
        answer("Roof covering");
        TestApp.onEdt(() -> {
            editor.setSelectedIndex(editor.indexOfTab("Safety Summary"));
            return null;
        });
        clickLater(app, "Change Tab Name");
        answer("Hazards");
        // Renaming the Safety Summary tab changes the caption held in the item states, not a
        // category name.
        assertEquals("Hazards", app.getInspection().getItemStates().getSafetySummaryCaption());
        click(app, "Save & Return To Report");
        assertTrue(titles(app.getInspectionPanel()).containsAll(List.of("Roof covering", "Hazards")));

        Inspection inspection = app.getInspection();
        XmlServices xml = new XmlServices();
        xml.setPrintConfig(new PrintConfig(inspection));
        Document document = xml.getDocument();
        assertDoesNotThrow(() -> xml.writeXML(document, inspection));
        // The header bookmarks follow the new names.
        List<String> bookmarks = new ArrayList<>();
        NodeList names = document.getElementsByTagName("header-bookmark");
        for (int i = 0; i < names.getLength(); i++) {
            // The first child of each header-bookmark carries the bookmark text.
            bookmarks.add(names.item(i).getFirstChild().getTextContent());
        }
        // The safety caption appears in capitals as HAZARDS, while the category name keeps its
        // case.
        assertTrue(bookmarks.containsAll(List.of("Roof covering", "HAZARDS")), bookmarks.toString());
    }

    @Test
    void itemNoteButtonsWorkWithNoNoteSelectedAndAfterTheStandardNotesAreShownOrHiddenAgain() throws Exception {
        IQApp app = newInspection();
        InspectionEditablePanel editor = startEditing(app, "Exterior");
        CategoryEditablePanel panel = (CategoryEditablePanel) TestApp.onEdt(editor::getSelectedComponent);
        InspectionItem siding = panel.getCategory().getInspectionItems(0);
        // A copy of the notes is kept to compare against after each button.
        List<String> notes = new ArrayList<>(siding.getNoteItems());
        assertFalse(notes.isEmpty());
        StandardNotesEditablePanel standard = TestApp.onEdt(() -> {
            panel.setSelectedItem(siding);
            // The standard notes panel of the first item's editor; the test calls its show and
            // hide methods directly.
            return panel.getInspectionItemNoteEditorPanel().getEditor().getStandardNotesPanel();
        });
        // Pressing the text area brings up the note buttons without selecting any note.
        pressMouse(panel.getInspectionItemNoteEditorPanel().getEditor().getTextArea());

        // With no note selected, Delete Note deletes nothing.
        click(app, "Delete Note");
        assertEquals(notes, siding.getNoteItems());

        // The added note is selected; showing the item's notes again keeps them as they are.
        click(app, "Add Note");
        // Each Add Note appends an empty note, so the expected list gains "".
        notes.add("");
        TestApp.onEdt(() -> {
            standard.showStandardNotesForItem(siding);
            return null;
        });
        assertEquals(notes, siding.getNoteItems());
        // The panel's notes array keeps in step with the item's notes.
        assertEquals(notes.size(), standard.notes.length);

        // Hidden notes still take a new one, after the others.
        TestApp.onEdt(() -> {
            // Hidden standard notes must not stop Add Note from appending.
            standard.hideStandardNotes();
            return null;
        });
        click(app, "Add Note");
        notes.add("");
        assertEquals(notes, siding.getNoteItems());
        assertEquals(notes.size(), standard.notes.length);
        leaveEditing(app);
    }

    @Test
    void itemNoteButtonsActOnTheNotesOfTheNoteEditorPressed() throws Exception {
        IQApp app = newInspection();
        InspectionEditablePanel editor = startEditing(app, "Exterior");
        CategoryEditablePanel panel = (CategoryEditablePanel) TestApp.onEdt(editor::getSelectedComponent);
        InspectionItem siding = panel.getCategory().getInspectionItems(0);
        InspectionItem trim = panel.getCategory().getInspectionItems(1);
        int sidingNotes = siding.getNoteItems().size();
        int trimNotes = trim.getNoteItems().size();

        // A press in the first note editor, before any item was chosen, brings up its note buttons.
        pressMouse(noteEditor(panel, siding).getTextArea());
        click(app, "Add Note");
        assertEquals(sidingNotes + 1, siding.getNoteItems().size());
        // A press in another item's note editor: the buttons act on that item's notes.
        pressMouse(noteEditor(panel, trim).getTextArea());
        click(app, "Add Note");
        assertEquals(sidingNotes + 1, siding.getNoteItems().size());
        assertEquals(trimNotes + 1, trim.getNoteItems().size());
        leaveEditing(app);
    }

    @Test
    void checkboxButtonsActOnTheBoxLastPressedInTheSelectedSpeedNote() throws Exception {
        IQApp app = newInspection();
        InspectionEditablePanel editor = startEditing(app, "Exterior");
        CategoryEditablePanel panel = (CategoryEditablePanel) TestApp.onEdt(editor::getSelectedComponent);
        SystemNote siding = panel.getCategory().getSystemNotes(0);
        SystemNote driveway = panel.getCategory().getSystemNotes(1);
        List<String> sidingBoxes = new ArrayList<>(siding.getNoteItems());
        SystemStandardNotesEditablePanel boxes = panel.getSystemStandardNotesEditablePanel();
        // The press on the checkbox panel brings up the checkbox buttons.
        pressMouse(boxes);

        // A box pressed in another note than the selected one is the one Delete Checkbox removes.
        pressMouse(box(boxes, "Brick"));
        pressMouse(box(boxes, "Gravel"));
        click(app, "Delete Checkbox");
        assertEquals(List.of("Concrete", "Asphalt"), driveway.getNoteItems());
        // Then no box is pressed, so a second Delete Checkbox removes nothing.
        click(app, "Delete Checkbox");
        assertEquals(List.of("Concrete", "Asphalt"), driveway.getNoteItems());

        // A box pressed, then another note chosen in the notes panel: no box of that note is pressed.
        pressMouse(box(boxes, "Concrete"));
        pressMouse(TestApp.onEdt(() -> TestApp.find(panel.getSystemNotesEditablePanel(), JTextField.class, f -> siding.getName().equals(f.getText()))));
        pressMouse(boxes);
        click(app, "Delete Checkbox");
        // Neither note loses a box.
        assertEquals(sidingBoxes, siding.getNoteItems());
        assertEquals(List.of("Concrete", "Asphalt"), driveway.getNoteItems());
        leaveEditing(app);
    }

    // ---------------------------------------------------------------------------------------

    private static InspectionItemNoteEditorEditablePanel.InspectionItemNoteEditor noteEditor(CategoryEditablePanel panel, InspectionItem item) {
        // The note editor panel keeps one editor per item, looked up here by that item.
        return (InspectionItemNoteEditorEditablePanel.InspectionItemNoteEditor) panel.getInspectionItemNoteEditorPanel().getEditorMap().get(item);
    }

    private static JCheckBox box(Container panel, String text) throws Exception {
        return TestApp.onEdt(() -> TestApp.find(panel, JCheckBox.class, b -> text.equals(b.getText())));
    }

    /** A new inspection from the shipped template, after dropping whatever the previous test left. */
    private static IQApp newInspection() throws Exception {
        IQApp app = TestApp.start();
        TestApp.onEdt(() -> {
            // Edit mode is stopped first in case an earlier test left it on.
            if (EventManager.instance().getEditMode()) {
                app.stopEditMode(true);
            }
            if (app.getInspection() != null) {
                // The old inspection is marked clean before the new-inspection action replaces it.
                app.getInspection().setDirty(false);
            }
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
        return app;
    }

    /** Selects the tab in the read-only view, then Edit › Edit. */
    private static InspectionEditablePanel startEditing(IQApp app, String tab) throws Exception {
        TestApp.onEdt(() -> {
            // The editor opens on the tab selected here.
            app.getInspectionPanel().setSelectedIndex(app.getInspectionPanel().indexOfTab(tab));
            editMenu(app).getItem(0).doClick();
            return null;
        });
        // Read after the menu click, so this returns the panel that edit mode shows.
        return app.getInspectionEditablePanel();
    }

    private static void leaveEditing(IQApp app) throws Exception {
        TestApp.onEdt(() -> {
            // The inspection is marked clean before stopEditMode(true) is called.
            app.getInspection().setDirty(false);
            app.stopEditMode(true);
            return null;
        });
    }

    private static JMenu editMenu(IQApp app) {
        // Menu 2 is Edit, after File and Template.
        return app.getJMenuBar().getMenu(2);
    }

    private static AbstractButton button(IQApp app, String text) {
        // Only showing buttons are taken, because which buttons are shown depends on the part last
        // pressed, and one text such as "Add Note" names more than one button.
        return TestApp.find(app.getContentPane(), AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
    }

    private static void click(IQApp app, String text) throws Exception {
        TestApp.onEdt(() -> {
            button(app, text).doClick();
            return null;
        });
    }

    /** For buttons that open a modal dialog. */
    private static void clickLater(IQApp app, String text) throws Exception {
        // The button is looked up now, and its click is queued through onEdtLater so that this
        // thread is free to deal with the dialog it opens.
        AbstractButton button = TestApp.onEdt(() -> button(app, text));
        TestApp.onEdtLater(button::doClick);
    }

    /** Types the text into the open dialog's field and presses OK. */
    private static void answer(String text) throws Exception {
        Window dialog = TestApp.dialogWith("OK");
        TestApp.onEdt(() -> {
            // The dialog's first showing text field takes the answer.
            TestApp.find(dialog, JTextField.class, f -> f.isShowing()).setText(text);
            return null;
        });
        TestApp.press("OK");
        // Waits for the dialog to close so that the tab or caption change is in place before the
        // next check.
        TestApp.waitFor(() -> !dialog.isShowing());
    }

    /** A press as a user's click delivers it, which brings up that part's edit buttons. */
    private static void pressMouse(JComponent target) throws Exception {
        TestApp.onEdt(() -> {
            // A MOUSE_PRESSED at (2, 2) inside the target with a click count of 1, dispatched
            // straight to the component.
            target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false));
            return null;
        });
    }

    private static String title(InspectionPanelBase panel, int index) throws Exception {
        return TestApp.onEdt(() -> panel.getTitleAt(index));
    }

    private static List<String> titles(InspectionPanelBase panel) throws Exception {
        return TestApp.onEdt(() -> {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < panel.getTabCount(); i++) {
                titles.add(panel.getTitleAt(i));
            }
            return titles;
        });
    }

    /** Tab i shows category i - 1 of the edited inspection. */
    private static boolean tabsMatchCategories(IQApp app, InspectionEditablePanel editor) throws Exception {
        List<String> names = new ArrayList<>();
        names.add("Information");
        // For example, with the categories Exterior and Roof the expected titles are Information,
        // Exterior, Roof.
        for (BaseCategory category : app.getInspection().getCategories()) {
            names.add(category.getName());
        }
        return names.equals(titles(editor));
    }

    private static Category category(Inspection inspection, String name) {
        for (BaseCategory category : inspection.getCategories()) {
            if (category instanceof Category && name.equals(category.getName())) {
                return (Category) category;
            }
        }
        // If no category matches, the test fails with the category's name.
        throw new AssertionError("no category " + name);
    }

    private static List<String> names(Category category) {
        List<String> names = new ArrayList<>();
        for (InspectionItem item : category.getInspectionItems()) {
            names.add(item.getName());
        }
        return names;
    }

    private static List<String> labels(InspectionItemEditableTable table) throws Exception {
        return TestApp.onEdt(() -> {
            List<String> labels = new ArrayList<>();
            Container rows = table.getItemPanel();
            // Child 0 of the item panel is skipped; each later child is a row whose first
            // component holds its letter.
            for (int i = 1; i < rows.getComponentCount(); i++) {
                labels.add(((JTextComponent) ((Container) rows.getComponent(i)).getComponent(0)).getText());
            }
            return labels;
        });
    }

    private static List<String> letters(int count) {
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Letters count up from A, so a count of 3 gives A, B, C.
            letters.add(String.valueOf((char) ('A' + i)));
        }
        return letters;
    }

    /** The photo caption field: the text pane next to the "Caption: " label. */
    private static HyperTextPane caption(Container imageEditorTab) {
        JLabel label = TestApp.find(imageEditorTab, JLabel.class, l -> "Caption: ".equals(l.getText()));
        // The label's grandparent is the panel that also holds the caption text pane.
        Container panelCaption = label.getParent().getParent();
        return TestApp.find(panelCaption, HyperTextPane.class, p -> true);
    }
}
