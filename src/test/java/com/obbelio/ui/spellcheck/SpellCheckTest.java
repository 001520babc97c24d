/*
 * Checks spell checking in the inspection notes of a running app: marks on misspelt words, the
 * right-click suggestion menu, adding to the user dictionary, the auto-check toggle, and the Check
 * page and Check report dialogs. The setup starts the app and opens a new inspection; note(i) then
 * selects the Roof tab and returns the i-th item's note pane from whichever of the view or
 * editable note panel is present. Marks are read two ways: marked looks for the misspelled
 * attribute in the styled document, and redPixels paints the pane and counts strongly red pixels,
 * so both the model and what is drawn are covered. Clicks that open modal dialogs are queued with
 * onEdtLater so the test thread stays free to answer them.
 */
package com.obbelio.ui.spellcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.data.Category;
import com.obbelio.data.FileManager;
import com.obbelio.ui.CategoryPanelBase;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.InspectionItemNoteEditorPanel;
import com.obbelio.ui.InspectionPanelBase;
import com.obbelio.ui.edit.InspectionItemNoteEditorEditablePanel;
import com.swabunga.spell.swing.autospell.AutoSpellConstants;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SpellCheckTest {
    private static IQApp app;

    @BeforeAll
    static void newInspection() throws Exception {
        app = TestApp.start();
        TestApp.onEdt(() -> {
            menuItem(0, "New ...").doClick();
            return null;
        });
        TestApp.waitFor(() -> app.getInspectionPanel() != null);
    }

    @Test
    void misspeltWordIsUnderlinedWithSuggestionsAndAddStopsFlaggingIt() throws Exception {
        JTextPane note = note(0);
        TestApp.onEdt(() -> {
            note.setText("The roof has a crakk near the chimny");
            return null;
        });
        // The marks are polled for instead of read at once, since they can appear after setText
        // returns.
        TestApp.waitFor(() -> marked(note, "crakk") && marked(note, "chimny"));
        assertFalse(TestApp.onEdt(() -> marked(note, "roof")));
        // A user sees the mark: the pane draws a red underline, also after setText.
        assertTrue(TestApp.onEdt(() -> redPixels(note)) > 10);

        // A right press on the word opens its suggestion menu; clickLater then chooses "crack".
        popupAt(note, "crakk");
        TestApp.clickLater("crack");
        TestApp.waitFor(() -> note.getText().equals("The roof has a crack near the chimny"));

        popupAt(note, "chimny");
        TestApp.clickLater("Add to Dictionary");
        TestApp.waitFor(() -> !marked(note, "chimny"));
        // The added word must also reach the user dictionary file english.user.
        assertTrue(Files.readString(FileManager.resourcesDir().resolve("dict").resolve("english.user")).contains("chimny"));
        JTextPane other = note(1);
        TestApp.onEdt(() -> {
            other.setText("chimny and zzqx");
            return null;
        });
        // Waiting for "zzqx" to be marked proves the other note was checked, so an unmarked
        // "chimny" there is meaningful.
        TestApp.waitFor(() -> marked(other, "zzqx"));
        assertFalse(TestApp.onEdt(() -> marked(other, "chimny")), "an added word is not flagged again");
    }

    @Test
    void autoCheckToggleHidesAndRestoresTheMarks() throws Exception {
        JTextPane note = note(2);
        TestApp.onEdt(() -> {
            note.setText("Gutter is fulll");
            return null;
        });
        TestApp.waitFor(() -> marked(note, "fulll") && redPixels(note) > 10);

        // The fourth menu holds the spelling items.
        JCheckBoxMenuItem toggle = (JCheckBoxMenuItem) menuItem(3, "Auto spell check");
        TestApp.onEdt(() -> {
            toggle.doClick();
            return null;
        });
        // The toggle is applied on a worker thread, so the test waits until its action is enabled
        // again.
        TestApp.waitFor(() -> toggle.getAction().isEnabled()); // switched on a worker thread
        assertEquals(0, (int) TestApp.onEdt(() -> redPixels(note)), "no underline while auto check is off");
        TestApp.onEdt(() -> {
            note.setText("Gutter is fulll and leeks");
            return null;
        });
        // Drains the event queue so any marking triggered by the new text would already be
        // visible.
        TestApp.onEdt(() -> null);
        assertFalse(TestApp.onEdt(() -> marked(note, "leeks")));

        TestApp.onEdt(() -> {
            toggle.doClick();
            return null;
        });
        // Turning auto check back on must mark text typed while it was off and draw the underline
        // again.
        TestApp.waitFor(() -> toggle.getAction().isEnabled() && marked(note, "leeks") && redPixels(note) > 10);
    }

    @Test
    void checkPageCorrectsTheShownPageAlsoInEditMode() throws Exception {
        // The first five Roof notes are emptied, so the page check meets only this test's misspelt
        // word.
        for (int i = 0; i < 5; i++) { // the Roof notes hold only this test's word
            JTextPane other = note(i);
            TestApp.onEdt(() -> {
                other.setText("");
                return null;
            });
        }
        JTextPane note = note(3);
        TestApp.onEdt(() -> {
            note.setText("Chimney needs a rain capp");
            return null;
        });
        // The click is queued because Check page opens a modal dialog.
        TestApp.onEdtLater(() -> menuItem(3, "Check page").doClick());
        assertTrue(shows(TestApp.dialogWith("Change"), "capp"));
        TestApp.press("Change");
        TestApp.waitFor(() -> note.getText().equals("Chimney needs a rain cap"));

        TestApp.onEdt(() -> {
            // "Edit" in the third menu swaps in the editable panel, so note(3) afterwards returns
            // the editable note.
            menuItem(2, "Edit").doClick();
            return null;
        });
        JTextPane edited = note(3);
        TestApp.onEdt(() -> {
            edited.setText("Chimney needs a rain kapp");
            return null;
        });
        TestApp.onEdtLater(() -> menuItem(3, "Check page").doClick());
        assertTrue(shows(TestApp.dialogWith("Change"), "kapp"), "the editable panel's note is checked");
        TestApp.press("Cancel");
        TestApp.onEdt(() -> {
            // Leaves edit mode and discards the edited text, so later tests see the view panel
            // again.
            TestApp.find(app.getContentPane(), javax.swing.JButton.class, b -> "Cancel All Changes".equals(b.getText())).doClick();
            return null;
        });
    }

    @Test
    void checkReportGoesToTheTabOfTheMisspeltWord() throws Exception {
        InspectionPanelBase panel = app.getInspectionPanel();
        // The note is fetched while Exterior is shown, then the view switches to Electrical so the
        // report check must go back to the word's tab.
        JTextPane note = TestApp.onEdt(() -> {
            panel.setSelectedIndex(panel.indexOfTab("Exterior"));
            return noteOf((CategoryPanelBase<?>) panel.getSelectedComponent(), 0);
        });
        TestApp.onEdt(() -> {
            note.setText("Siding is mising");
            panel.setSelectedIndex(panel.indexOfTab("Electrical"));
            return null;
        });
        TestApp.onEdtLater(() -> menuItem(3, "Check report").doClick());
        // Words of the pages before it (the month of today's date may be one) are ignored.
        for (int i = 0; i < 10 && !shows(TestApp.dialogWith("Change"), "mising"); i++) {
            TestApp.press("Ignore All");
        }
        assertTrue(shows(TestApp.dialogWith("Change"), "mising"));
        assertEquals("Exterior", TestApp.onEdt(() -> panel.getTitleAt(panel.getSelectedIndex())));
        TestApp.press("Cancel");
        // Drains the event queue so the tab shown after the cancel has settled.
        TestApp.onEdt(() -> null);
        assertEquals("Exterior", TestApp.onEdt(() -> panel.getTitleAt(panel.getSelectedIndex())), "a cancelled check stays on the word's tab");
    }

    private static JMenuItem menuItem(int menu, String text) {
        JMenu m = app.getJMenuBar().getMenu(menu);
        for (int i = 0; i < m.getItemCount(); i++) {
            // getItem returns null for separators, so those entries are skipped.
            if (m.getItem(i) != null && text.equals(m.getItem(i).getText())) {
                return m.getItem(i);
            }
        }
        // A missing item fails the test with the text that was sought.
        throw new AssertionError(text);
    }

    /** The note of the Roof item, in the panel now shown, made visible as a click on the item does. */
    private static JTextPane note(int item) throws Exception {
        return TestApp.onEdt(() -> {
            InspectionPanelBase panel = app.getCurrentInspectionPanel();
            panel.setSelectedIndex(panel.indexOfTab("Roof"));
            return noteOf((CategoryPanelBase<?>) panel.getSelectedComponent(), item);
        });
    }

    private static JTextPane noteOf(CategoryPanelBase<?> category, int item) {
        // Shows the notes tab and selects the item, then validates so newly shown components are
        // laid out before they are searched.
        category.showTab(CategoryPanelBase.NOTES_INDEX);
        category.setSelectedItem(((Category) category.getCategory()).getInspectionItems(item));
        category.validate();
        // Editors are added in item order, in the view panel and in the editable one.
        InspectionItemNoteEditorPanel notes = TestApp.find(category, InspectionItemNoteEditorPanel.class, p -> true);
        if (notes != null) {
            return ((InspectionItemNoteEditorPanel.InspectionItemNoteEditor) notes.getComponent(item)).getTextArea();
        }
        // When no view panel is found, the category is in edit mode and the editable panel holds
        // the notes.
        InspectionItemNoteEditorEditablePanel editable = TestApp.find(category, InspectionItemNoteEditorEditablePanel.class, p -> true);
        return ((InspectionItemNoteEditorEditablePanel.InspectionItemNoteEditor) editable.getComponent(item)).getTextArea();
    }

    /** Whether the spelling dialog names this word. */
    private static boolean shows(Window dialog, String word) throws Exception {
        return TestApp.onEdt(() -> TestApp.find(dialog, JLabel.class, l -> word.equals(l.getText())) != null);
    }

    private static boolean marked(JTextPane pane, String word) {
        int pos = pane.getText().indexOf(word);
        // Only the first occurrence of the word is checked, by the attributes of its first
        // character.
        return pos >= 0 && pane.getStyledDocument().getCharacterElement(pos).getAttributes().getAttribute(AutoSpellConstants.wordMisspelled) != null;
    }

    private static int redPixels(JTextPane pane) {
        // The pane must already have a size, since a BufferedImage of zero width or height is
        // rejected.
        BufferedImage img = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        pane.paint(g);
        g.dispose();
        int count = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                int rgb = img.getRGB(x, y);
                // Counts strongly red pixels: red above 200, green and blue below 60.
                if (((rgb >> 16) & 0xff) > 200 && ((rgb >> 8) & 0xff) < 60 && (rgb & 0xff) < 60) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void popupAt(JTextPane pane, String word) throws Exception {
        TestApp.onEdt(() -> {
            // Two characters in lands inside the word; the press is sent at half the line height
            // with the popup trigger set, as a right click does.
            Rectangle r = pane.modelToView(pane.getText().indexOf(word) + 2);
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                    r.x, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
            return null;
        });
    }
}
