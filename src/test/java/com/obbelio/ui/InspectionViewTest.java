/*
 * Drives a new inspection through its report view the way a user would, with all Swing access on
 * the event thread. The main test goes through the tabs in order: the date and time choosers on
 * Information, the custom page text, state buttons and standard notes on Exterior, the speed-note
 * boxes, the two summaries built from those states, and the appendix page chooser. Other tests
 * check the joined speed-note text after a box is unticked, that a long summary can be scrolled,
 * and that an appendix panel follows the last inspection it was activated with. The helpers find
 * components by walking the container tree, and fields by row name and column through
 * TestApp.rowComponent.
 */
package com.obbelio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.actions.ActionManager;
import com.obbelio.data.AppendixCategory;
import com.obbelio.data.BaseCategory;
import com.obbelio.data.Category;
import com.obbelio.data.Inspection;
import com.obbelio.data.InspectionItem;
import com.obbelio.data.NameValuePair;
import com.toedter.calendar.JCalendar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class InspectionViewTest {
    private static final String SIDING_NOTE = "Loose or missing siding; repair is recommended.";

    @Test
    void aNewInspectionShowsItsInformationCategoriesCustomPageSummariesAndAppendix() throws Exception {
        IQApp app = TestApp.start();
        TestApp.onEdt(() -> {
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
        InspectionPanel panel = app.getInspectionPanel();
        // Categories follow Information and the custom page, and the summaries and the appendix
        // come last.
        assertEquals(List.of("Information", "Scope", "Exterior", "Roof", "Plumbing", "Electrical", "Safety Summary",
                "Unsat Summary", "Appendix"), TestApp.onEdt(() -> titles(panel)));

        // Information: the date starts as today and the "..." buttons open the date and time choosers.
        assertEquals(DateTimeChooser.dateToStr(new Date()), TestApp.onEdt(() -> field(app, "Inspection date").getText()));
        // pressDots returns once a dialog showing the named button is up; the calendar gets a
        // fixed date so the formatted text compared below does not depend on the day the test
        // runs.
        Window dates = pressDots(app, "Inspection date", "Today");
        TestApp.onEdt(() -> {
            TestApp.find(dates, JCalendar.class, c -> true).setDate(new GregorianCalendar(2026, 11, 24).getTime());
            return null;
        });
        TestApp.press("OK");
        // The field shows the date with the month written out; the wait runs until that text
        // appears.
        TestApp.waitFor(() -> "December 24, 2026".equals(field(app, "Inspection date").getText()));
        Window times = pressDots(app, "Inspection time", "Now");
        TestApp.onEdt(() -> {
            // all returns the combo boxes in tree order, so indices 0, 1 and 2 depend on how the
            // time dialog lays them out, and the chosen entries must produce the text checked
            // below.
            List<Component> boxes = all(times, JComboBox.class);
            ((JComboBox<?>) boxes.get(0)).setSelectedIndex(9);
            ((JComboBox<?>) boxes.get(1)).setSelectedIndex(7);
            ((JComboBox<?>) boxes.get(2)).setSelectedIndex(1);
            return null;
        });
        TestApp.press("OK");
        // The time field must read back in twelve-hour form with AM or PM.
        TestApp.waitFor(() -> "9:35 PM".equals(field(app, "Inspection time").getText()));

        // The custom page shows its text.
        select(panel, "Scope");
        // Only showing text components are searched, so the Scope tab must actually be on screen.
        assertNotNull(TestApp.onEdt(() -> TestApp.find(panel, JTextComponent.class,
                t -> t.isShowing() && t.getText().startsWith("This report describes the visible"))));

        // A category tab: a state button sets the item's state and opens its note with the
        // standard notes; a standard note goes into the note.
        CategoryPanel exterior = (CategoryPanel) select(panel, "Exterior");
        // Assertions below read the model through this Category, not the widgets.
        Category category = exterior.getCategory();
        TestApp.onEdt(() -> {
            // stateButtons lists one button per item in row order, so index 0 is item 0 and index
            // 1 of the unsatisfactory buttons is item 1.
            stateButtons(exterior, "safety").get(0).doClick();
            stateButtons(exterior, "unsatisfactory").get(1).doClick();
            return null;
        });
        assertEquals("safety", category.getInspectionItems(0).getValue());
        assertEquals("unsatisfactory", category.getInspectionItems(1).getValue());
        TestApp.onEdt(() -> {
            stateButtons(exterior, "safety").get(0).doClick();
            return null;
        });
        // standardNote matches only a showing box, so the wait ends once the note of item 0 is on
        // screen.
        TestApp.waitFor(() -> standardNote(exterior) != null);
        TestApp.onEdt(() -> {
            // Ticking the box copies its whole text into the item note, which must equal
            // SIDING_NOTE exactly.
            standardNote(exterior).getCheckBox().doClick();
            return null;
        });
        assertEquals(SIDING_NOTE, category.getInspectionItems(0).getNote());

        // System speed notes: the ticked boxes are listed in the speed note field.
        TestApp.onEdt(() -> {
            // The second inner tab of the category holds the speed-note boxes that are ticked
            // here.
            exterior.showTab(1);
            TestApp.find(exterior, JCheckBox.class, b -> "Wood".equals(b.getText())).doClick();
            TestApp.find(exterior, JCheckBox.class, b -> "Brick".equals(b.getText())).doClick();
            return null;
        });
        // Ticked boxes are joined with a comma and a space in the order they were ticked.
        assertEquals("Wood, Brick", category.getSystemNotes(0).getNote());
        assertNotNull(TestApp.onEdt(() -> TestApp.find(exterior, JTextField.class, f -> "Wood, Brick".equals(f.getText()))));

        // The summaries list the items in their state with tab, name and note.
        Component safety = select(panel, "Safety Summary");
        // Each summary lists the category name followed by the item name wrapped in html; only
        // item 0 is in the safety state and only item 1 is unsatisfactory.
        assertEquals(List.of("Exterior", "<html>Siding</html>"), TestApp.onEdt(() -> labels(safety)));
        assertNotNull(TestApp.onEdt(() -> TestApp.find((Container) safety, JTextComponent.class, t -> SIDING_NOTE.equals(t.getText()))));
        Component unsat = select(panel, "Unsat Summary");
        assertEquals(List.of("Exterior", "<html>Trim and eaves</html>"), TestApp.onEdt(() -> labels(unsat)));

        Component appendix = select(panel, "Appendix");
        // The appendix combo starts on its first page.
        assertEquals("Appendix #1", TestApp.onEdt(() -> TestApp.find((Container) appendix, JComboBox.class, c -> true).getSelectedItem()));
    }

    @Test
    void anUntickedLastSpeedNoteLeavesNoSeparator() throws Exception {
        IQApp app = newInspection();
        CategoryPanel exterior = (CategoryPanel) select(app.getInspectionPanel(), "Exterior");
        TestApp.onEdt(() -> {
            exterior.showTab(1);
            TestApp.find(exterior, JCheckBox.class, b -> "Wood".equals(b.getText())).doClick();
            TestApp.find(exterior, JCheckBox.class, b -> "Brick".equals(b.getText())).doClick();
            TestApp.find(exterior, JCheckBox.class, b -> "Brick".equals(b.getText())).doClick();
            return null;
        });
        assertEquals("Wood", exterior.getCategory().getSystemNotes(0).getNote());
    }

    @Test
    void everySummaryRowCanBeScrolledToAndAnAppendixPageStaysWithTheLatestInspection() throws Exception {
        IQApp app = newInspection();
        // Every item of every category is set to safety with a four-line note, so the summary
        // grows taller than its viewport.
        TestApp.onEdt(() -> {
            for (BaseCategory c : app.getInspection().getCategories()) {
                if (c instanceof Category) {
                    for (InspectionItem item : ((Category) c).getInspectionItems()) {
                        item.setValue("safety");
                        item.setNote("line\nline\nline\nline");
                    }
                }
            }
            return null;
        });
        Component safety = select(app.getInspectionPanel(), "Safety Summary");
        JScrollPane scroll = TestApp.onEdt(() -> TestApp.find((Container) safety, JScrollPane.class, p -> true));
        Container view = (Container) scroll.getViewport().getView();
        // The first row alone is taller than the viewport, and the view's preferred height must
        // cover at least that row, so the scroll pane can reach all of it.
        int rows = TestApp.onEdt(() -> view.getComponent(0).getPreferredSize().height);
        assertTrue(rows > TestApp.onEdt(() -> scroll.getViewport().getHeight()));
        assertTrue(TestApp.onEdt(() -> view.getPreferredSize().height) >= rows);

        // An appendix page chosen after activate with a second inspection shows that inspection.
        Path image = Files.createTempFile("appendix", ".jpg");
        // A small real JPEG is written so that each appendix entry points to a file that can be
        // read.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image.toFile());
        Inspection second = new Inspection();
        // Seven photos fill more than one appendix page, so the combo has a second page to select.
        for (int i = 0; i < 7; i++) {
            second.getImagesAppendix().add(new NameValuePair(image.toString(), "Photo " + i));
        }
        AppendixPanel appendix = new AppendixPanel(new AppendixCategory());
        JComboBox<?> pages = TestApp.onEdt(() -> {
            // The panel is activated first with an empty inspection and then with second; two
            // pages and a working index 1 show that it uses the later one.
            appendix.activate(new Inspection());
            appendix.activate(second);
            JComboBox<?> combo = TestApp.find(appendix, JComboBox.class, c -> true);
            combo.setSelectedIndex(1);
            return combo;
        });
        assertEquals(2, (int) TestApp.onEdt(pages::getItemCount));
        assertEquals(1, (int) TestApp.onEdt(pages::getSelectedIndex));
    }

    /** The changes a test made are dropped, so that the next New asks nothing. */
    @AfterEach
    void forgetChanges() throws Exception {
        // start returns the app that is already running, so this clears the state the test left
        // behind.
        IQApp app = TestApp.start();
        TestApp.onEdt(() -> {
            if (app.getInspection() != null) {
                app.getInspection().setDirty(false);
            }
            return null;
        });
    }

    private static IQApp newInspection() throws Exception {
        IQApp app = TestApp.start();
        TestApp.onEdt(() -> {
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
        return app;
    }

    private static List<String> titles(InspectionPanel panel) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < panel.getTabCount(); i++) {
            titles.add(panel.getTitleAt(i));
        }
        return titles;
    }

    /**
     * The tab is chosen by title, and its component is returned from the same event-thread task.
     */
    private static Component select(InspectionPanel panel, String title) throws Exception {
        return TestApp.onEdt(() -> {
            panel.setSelectedIndex(panel.indexOfTab(title));
            return panel.getSelectedComponent();
        });
    }

    /** Presses the "..." button of an Information row and waits for the dialog with the button. */
    private static Window pressDots(IQApp app, String name, String button) throws Exception {
        AbstractButton dots = TestApp.onEdt(() -> (AbstractButton) TestApp.rowComponent(app, name, 3));
        TestApp.onEdtLater(dots::doClick);
        // The click is queued with onEdtLater, so waiting for the dialog here does not block the
        // event thread.
        return TestApp.dialogWith(button);
    }

    /**
     * Column 2 of an Information row is its text field and column 3 its "..." button, as pressDots
     * uses.
     */
    private static JTextField field(IQApp app, String name) {
        return (JTextField) TestApp.rowComponent(app, name, 2);
    }

    /** The state buttons of one state, one per item row in order. */
    private static List<JRadioButton> stateButtons(CategoryPanel panel, String state) {
        List<JRadioButton> buttons = new ArrayList<>();
        for (Component c : all(panel, JRadioButton.class)) {
            // Buttons are matched by action command, which holds the state name such as "safety".
            if (state.equals(((JRadioButton) c).getActionCommand())) {
                buttons.add((JRadioButton) c);
            }
        }
        return buttons;
    }

    private static MultilineCheckBox standardNote(CategoryPanel panel) {
        // Matches the note box by its exact text and only while it is showing, so hidden copies of
        // the same note are ignored.
        return TestApp.find(panel, MultilineCheckBox.class, b -> b.isShowing() && SIDING_NOTE.equals(b.getText()));
    }

    private static List<String> labels(Component summary) {
        List<String> texts = new ArrayList<>();
        for (Component c : all((Container) summary, JLabel.class)) {
            texts.add(((JLabel) c).getText());
        }
        return texts;
    }

    /**
     * Walks the tree depth first, adding each match before its children, so results come in layout
     * order; a matching container is also searched inside.
     */
    private static List<Component> all(Container root, Class<?> type) {
        List<Component> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(c);
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }
}
