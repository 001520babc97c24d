/*
 * Drives the hyperlink features through a running app: a one-time setup starts the app and opens a
 * new inspection from the File menu. The tests then work the Roof note pane with synthetic right
 * clicks and popup commands, and compare the markup from getText, in the form (label)[url], with
 * the visible text from getUnprocessedText. Other tests drive the hyperlinks library dialog and
 * read its file back. Swing work goes through TestApp.onEdt or onEdtLater, and waitFor polls for
 * results that arrive later. All tests share one app instance.
 */
package com.obbelio.ui.hyperlinklibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.data.Category;
import com.obbelio.data.FileManager;
import com.obbelio.ui.CategoryPanel;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.InspectionItemNoteEditorPanel;
import com.obbelio.ui.InspectionPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HyperlinkTest {
    /**
     * Set once in the setup and never reset, so each test sees whatever the earlier ones left,
     * such as the note's text.
     */
    private static IQApp app;

    @BeforeAll
    static void newInspection() throws Exception {
        app = TestApp.start();
        TestApp.onEdt(() -> {
            fileMenu("New ...").doClick();
            return null;
        });
        // The menu click may finish its work later, so the setup polls until the inspection panel
        // exists before any test uses it.
        TestApp.waitFor(() -> app.getInspectionPanel() != null);
    }

    @Test
    void insertEditAndRemoveAHyperlinkInANote() throws Exception {
        HyperTextPane note = roofNote();
        TestApp.onEdt(() -> {
            note.setText("Test for radon here");
            return null;
        });

        popupAt(note, "radon");
        TestApp.clickLater("Insert Hyperlink");
        TestApp.press("Insert"); // the library finds the "Radon" link by its name
        // Only the clicked word becomes the label: "radon" at offset 9 is wrapped, and the
        // surrounding text is left unchanged.
        TestApp.waitFor(() -> note.getText().equals("Test for (radon)[https://www.epa.gov/radon] here"));

        popupAt(note, "radon");
        TestApp.clickLater("Edit Hyperlink...");
        // The edit dialog is found by its button text, and the URL field inside it by its current
        // value.
        Window dialog = TestApp.dialogWith("Update");
        TestApp.onEdt(() -> {
            TestApp.find(dialog, JTextField.class, f -> f.getText().equals("https://www.epa.gov/radon")).setText("https://example.org/radon");
            return null;
        });
        TestApp.press("Update");
        TestApp.waitFor(() -> note.getText().equals("Test for (radon)[https://example.org/radon] here"));

        popupAt(note, "radon");
        // Remove acts on the focused text component, which the popup asks to be the note.
        TestApp.waitFor(note::isFocusOwner);
        TestApp.clickLater("Remove Hyperlink");
        // Removing the link leaves its label as plain text in the same place.
        TestApp.waitFor(() -> note.getText().equals("Test for radon here"));
    }

    @Test
    void markupSurvivesSetTextAndTheLengthLimit() throws Exception {
        HyperTextPane note = roofNote();
        String text = "see (home)[h1] and (roof)[h2] now";
        TestApp.onEdt(() -> {
            note.setText(text);
            return null;
        });
        assertEquals(text, TestApp.onEdt(note::getText));
        // The visible text drops the brackets and URLs, while getText returns the stored markup
        // unchanged.
        assertEquals("see home and roof now", TestApp.onEdt(note::getUnprocessedText));

        HyperTextPane limited = TestApp.onEdt(() -> {
            HyperTextPane pane = new HyperTextPane();
            // The limit counts visible characters: "see home and roof now" cut at 12 keeps "see
            // home and", so the markup keeps the whole first link and drops the second.
            pane.setLimit(12);
            pane.setText(text);
            return pane;
        });
        assertEquals("see (home)[h1] and", TestApp.onEdt(limited::getText), "the kept part keeps its link");
    }

    @Test
    void linkLabelsKeepDollarsBackslashesAndParentheses() throws Exception {
        HyperTextPane pane = TestApp.onEdt(HyperTextPane::new);
        TestApp.onEdt(() -> {
            // In Java source "a\\b" is the three characters a, backslash, b; the test checks that
            // both "$" and "\" reach the label literally.
            pane.setText("costs (US$5)[h1] or (a\\b)[h2]");
            return null;
        });
        assertEquals("costs US$5 or a\\b", TestApp.onEdt(pane::getUnprocessedText));
        assertEquals("costs (US$5)[h1] or (a\\b)[h2]", TestApp.onEdt(pane::getText));

        // A link inserted over a label with "(" is saved and loaded back onto the same words.
        HyperTextPane loaded = TestApp.onEdt(() -> {
            pane.setText("Test for Radon (gas) here");
            // Offsets 9 to 20 cover "Radon (gas)": R is at 9, "(" at 15 and ")" at 19, with the
            // space after it at 20. The action's command string "h3" becomes the URL.
            pane.select(9, 20);
            new HyperTextPane.AddLinkAction().actionPerformed(new ActionEvent(pane, 0, "h3"));
            HyperTextPane copy = new HyperTextPane();
            copy.setText(pane.getText());
            return copy;
        });
        assertEquals("Test for Radon (gas) here", TestApp.onEdt(loaded::getUnprocessedText));
        assertEquals(List.of("h3", "h3", "h3"), TestApp.onEdt(() -> List.of(link(loaded, 9), link(loaded, 16), link(loaded, 19))));
        // The characters just before and after the selection carry no link attribute.
        assertEquals(List.of("", ""), TestApp.onEdt(() -> List.of(link(loaded, 8), link(loaded, 20))));
    }

    @Test
    void libraryOpensWithoutItsFileAndTellsWhenItCannotSave() throws Exception {
        Path file = FileManager.resourcesDir().resolve(HyperlinkLibraryDialog.RESOURCES_HYPERLINKS_XML);
        Path kept = file.resolveSibling("hyperlinks.kept");
        Files.move(file, kept);
        // Here the setup makes the file unusable on purpose, so the test can check how the dialog
        // reacts.
        Files.createDirectory(file); // a folder in its place can be neither read nor written
        try {
            // onEdtLater does not wait for the click, so the test thread is free while the dialog
            // is open.
            TestApp.onEdtLater(() -> fileMenu("Hyperlinks Library").doClick());
            Window dialog = TestApp.dialogWith("Save New");
            JTable table = TestApp.find(dialog, JTable.class, t -> true);
            // The unreadable file gives an empty table instead of an error.
            assertEquals(0, (int) TestApp.onEdt(table::getRowCount));
            TestApp.onEdt(() -> {
                List<JTextField> fields = new ArrayList<>();
                collect(dialog, fields);
                // collect returns fields in component order; the tests use index 0 as the name, 2
                // as the URL, and in the next test 1 as the keywords and 3 as the search box.
                fields.get(0).setText("Asbestos");
                fields.get(2).setText("https://www.epa.gov/asbestos");
                return null;
            });
            TestApp.onEdtLater(() -> TestApp.find(dialog, JButton.class, b -> "Save New".equals(b.getText())).doClick());
            // closeMessage returns the text of the message that appears and closes it.
            assertTrue(TestApp.closeMessage().contains("could not be saved"));
            TestApp.press("Close");
        } finally {
            Files.delete(file);
            Files.move(kept, file);
        }
    }

    @Test
    void libraryAddsSearchesAndDeletesLinks() throws Exception {
        TestApp.onEdtLater(() -> fileMenu("Hyperlinks Library").doClick());
        Window dialog = TestApp.dialogWith("Save New");
        List<JTextField> fields = TestApp.onEdt(() -> {
            List<JTextField> found = new ArrayList<>();
            collect(dialog, found);
            return found;
        });
        TestApp.onEdt(() -> {
            fields.get(0).setText("Asbestos");
            fields.get(1).setText("asbestos, insulation");
            fields.get(2).setText("https://www.epa.gov/asbestos");
            return null;
        });
        TestApp.press("Save New");
        // The file is read back directly, so this checks what was saved: the four existing links,
        // with the new one appended last.
        assertEquals(List.of("Radon", "Mold", "Lead", "Product safety", "Asbestos"), names());

        JTable table = TestApp.find(dialog, JTable.class, t -> true);
        TestApp.onEdt(() -> {
            fields.get(3).setText("insul");
            return null;
        });
        // "insul" matches only the Asbestos entry, through its keywords, so one row remains.
        assertEquals(1, (int) TestApp.onEdt(table::getRowCount), "the search keeps the matching link only");
        TestApp.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            Rectangle cell = table.getCellRect(0, 0, true);
            // A click event is sent as well as the selection, as a user would pick the row before
            // pressing Delete.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        TestApp.press("Delete");
        // Deleting restores the file's original list, so later tests see the library unchanged.
        assertEquals(List.of("Radon", "Mold", "Lead", "Product safety"), names());
        TestApp.press("Close");
    }

    private static JMenuItem fileMenu(String text) {
        // Only the first menu is searched. Null items are skipped, and a missing item fails the
        // test with its text.
        for (int i = 0; i < app.getJMenuBar().getMenu(0).getItemCount(); i++) {
            JMenuItem item = app.getJMenuBar().getMenu(0).getItem(i);
            if (item != null && text.equals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError(text);
    }

    /** The note of the Roof's first item, shown as a click on the item shows it. */
    private static HyperTextPane roofNote() throws Exception {
        return TestApp.onEdt(() -> {
            InspectionPanel panel = app.getInspectionPanel();
            panel.setSelectedIndex(panel.indexOfTab("Roof"));
            CategoryPanel roof = (CategoryPanel) panel.getSelectedComponent();
            roof.showTab(CategoryPanel.NOTES_INDEX);
            roof.setSelectedItem(((Category) roof.getCategory()).getInspectionItems(0));
            // validate lays out the newly shown components so the pane has a size before
            // modelToView is used on it.
            roof.validate();
            // The isShowing filter picks the editor that is visible on the Notes tab. The cast
            // relies on that editor's text area being a HyperTextPane.
            return (HyperTextPane) TestApp.find(roof, InspectionItemNoteEditorPanel.InspectionItemNoteEditor.class, Component::isShowing).getTextArea();
        });
    }

    /** A right click on the word, which shows the pane's link popup. */
    private static void popupAt(HyperTextPane pane, String word) throws Exception {
        TestApp.onEdt(() -> {
            // Clearing any earlier selection means the popup works from the clicked position
            // alone.
            pane.select(0, 0);
            // Offsets are in visible text, so the search uses getUnprocessedText. For "Test for
            // radon here", "radon" starts at 9, and 11 falls inside the word rather than on its
            // edge.
            Rectangle r = pane.modelToView(pane.getUnprocessedText().indexOf(word) + 2);
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                    r.x, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
            return null;
        });
    }

    private static String link(HyperTextPane pane, int offset) {
        // A run without a "link" attribute gives "", which is what the boundary checks expect.
        Object link = pane.getStyledDocument().getCharacterElement(offset).getAttributes().getAttribute("link");
        return link == null ? "" : link.toString();
    }

    /**
     * The search is depth-first and does not look inside a JTextField once found.
     */
    private static void collect(Container container, List<JTextField> fields) {
        for (Component child : container.getComponents()) {
            if (child instanceof JTextField) {
                fields.add((JTextField) child);
            } else if (child instanceof Container) {
                collect((Container) child, fields);
            }
        }
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // Each call reads the file again, and a row's first column holds the link's name.
        for (Object[] row : HyperlinkLibraryDialog.loadLinksData().rows) {
            names.add(row[0].toString());
        }
        return names;
    }
}
