/*
 * Tests the tabbed report view of an inspection and switching into and out of edit mode. All but
 * the last test start from openSavedInspection, so the panels are built from an inspection read
 * back from a file. The tests check that each category gets a tab with the matching panel and
 * title, and that edit mode opens on the selected tab. They also check that both ways out of edit
 * mode return to that tab and unregister the editor from the click subscribers and the spell
 * checker. The last test builds a side-tab pane by itself and checks how it scrolls.
 */
package com.obbelio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.actions.ActionManager;
import com.obbelio.actions.OpenInspectionAction;
import com.obbelio.data.AppendixCategory;
import com.obbelio.data.BaseCategory;
import com.obbelio.data.Category;
import com.obbelio.data.CustomCategory;
import com.obbelio.data.Inspection;
import com.obbelio.data.SafetyCategory;
import com.obbelio.data.UnsatCategory;
import com.obbelio.ui.controls.JEnhancedTabbedPane;
import com.obbelio.ui.edit.InspectionEditablePanel;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class InspectionPanelTest {

    @Test
    void aLoadedInspectionGetsATabPerCategoryAndTheSelectedTabIsBuilt() throws Exception {
        IQApp app = openSavedInspection();
        Inspection inspection = app.getInspection();
        InspectionPanel panel = app.getInspectionPanel();
        BaseCategory[] categories = inspection.getCategories();

        // Information takes index 0, so category i is shown at tab i + 1 and the count is one more
        // than the number of categories.
        assertEquals(categories.length + 1, (int) TestApp.onEdt(panel::getTabCount));
        assertEquals("Information", TestApp.onEdt(() -> panel.getTitleAt(0)));
        assertInstanceOf(GeneralInformationPanel.class, TestApp.onEdt(() -> panel.getComponentAt(0)));
        for (int i = 0; i < categories.length; i++) {
            BaseCategory category = categories[i];
            int index = i + 1;
            // Every read of Swing state goes through onEdt, one call per value.
            Object tab = TestApp.onEdt(() -> panel.getComponentAt(index));
            String title = TestApp.onEdt(() -> panel.getTitleAt(index));
            if (category instanceof CustomCategory) {
                assertInstanceOf(CustomCategoryPanel.class, tab);
            } else if (category instanceof Category) {
                assertInstanceOf(CategoryPanel.class, tab);
            } else if (category instanceof SafetyCategory) {
                // Summary tabs are named by the item-state captions.
                assertEquals("Hazards", title);
                assertEquals(5, ((SummaryPanel) tab).getType());
            } else if (category instanceof UnsatCategory) {
                // The unsat title is compared with the caption read from the item states, because
                // openSavedInspection renames only the safety caption.
                assertEquals(inspection.getItemStates().getUnsatSummaryCaption(), title);
                assertEquals(4, ((SummaryPanel) tab).getType());
            } else {
                // Any category that is not one of the kinds checked above must be an appendix, so
                // a new kind of category fails here.
                assertInstanceOf(AppendixCategory.class, category);
                assertInstanceOf(AppendixPanel.class, tab);
            }
            // Summary titles come from captions, so only the other tabs must be titled with the
            // category name.
            if (!(category instanceof SafetyCategory || category instanceof UnsatCategory)) {
                assertEquals(category.getName(), title);
            }
        }

        // A panel made on a given tab shows it, and that category's page is built for it.
        InspectionPanel onRoof = TestApp.onEdt(() -> new InspectionPanel(inspection, panel.indexOfTab("Roof"), 0));
        // The Roof index is taken from the app's panel, which is valid for the new panel because
        // both show the same inspection.
        assertEquals("Roof", TestApp.onEdt(() -> onRoof.getTitleAt(onRoof.getSelectedIndex())));
        // Only the selected category has its item panel built; Plumbing's is still null, so pages
        // are built when their tab is chosen.
        assertNotNull(((CategoryPanel) onRoof.getSelectedComponent()).getItemPanel());
        assertNull(((CategoryPanel) onRoof.getComponentAt(onRoof.indexOfTab("Plumbing"))).getItemPanel());
    }

    @Test
    void editModeOpensOnTheSelectedTabAndBothWaysBackKeepIt() throws Exception {
        IQApp app = openSavedInspection();
        // Roof is selected on the event thread and its resulting index is kept for comparison
        // after each return from edit mode.
        int roof = TestApp.onEdt(() -> {
            InspectionPanel panel = app.getInspectionPanel();
            panel.setSelectedIndex(panel.indexOfTab("Roof"));
            return panel.getSelectedIndex();
        });

        // edit clicks the first item of the third menu, which the assertions below show turns edit
        // mode on.
        edit(app);
        InspectionEditablePanel editor = app.getInspectionEditablePanel();
        assertTrue(EventManager.instance().getEditMode());
        assertEquals(roof, (int) TestApp.onEdt(editor::getSelectedIndex));
        // While editing, the report panel is taken off screen.
        assertFalse(TestApp.onEdt(() -> app.getInspectionPanel().isShowing()));
        // press clicks the showing button with this text, so the button must be visible in the
        // current view.
        press(app, "Save & Return To Report");
        assertFalse(EventManager.instance().getEditMode());
        assertTrue(TestApp.onEdt(() -> app.getInspectionPanel().isShowing()));
        assertEquals(roof, (int) TestApp.onEdt(() -> app.getInspectionPanel().getSelectedIndex()));

        edit(app);
        press(app, "Cancel All Changes");
        assertFalse(EventManager.instance().getEditMode());
        assertTrue(TestApp.onEdt(() -> app.getInspectionPanel().isShowing()));
        assertEquals(roof, (int) TestApp.onEdt(() -> app.getInspectionPanel().getSelectedIndex()));

        // With nothing open there is nothing to edit.
        TestApp.onEdt(() -> {
            // After the inspection is closed, the edit mode action must be disabled.
            ActionManager.instance().getAction(ActionManager.CLOSE_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
        assertFalse(ActionManager.instance().getAction(ActionManager.TURN_EDIT_MODE_ACTION).isEnabled());
    }

    @Test
    void leavingEditModeReleasesTheEditorFromTheSpellCheckerAndClickListeners() throws Exception {
        IQApp app = openSavedInspection();
        // Both exits are checked in turn on the same app, each after a fresh entry into edit mode.
        for (String button : List.of("Save & Return To Report", "Cancel All Changes")) {
            edit(app);
            InspectionEditablePanel editor = app.getInspectionEditablePanel();
            assertFalse(app.getClickSubscribers().isEmpty());
            press(app, button);
            assertTrue(app.getClickSubscribers().isEmpty());
            // The private components field is read by reflection, so renaming it in SpellChecker
            // breaks this test.
            Field field = SpellChecker.class.getDeclaredField("components");
            field.setAccessible(true);
            // The set is copied on the event thread before the loop goes through it.
            for (Object component : TestApp.onEdt(() -> new ArrayList<>((Set<?>) field.get(app.spellChecker())))) {
                // No component still registered with the spell checker may lie inside the editor
                // that was just left.
                assertFalse(SwingUtilities.isDescendingFrom((Component) component, editor));
            }
        }
    }

    @Test
    void theLeadingTabOfASideTabbedPaneScrollsTheTabsDown() throws Exception {
        TestApp.start();
        int y = TestApp.onEdt(() -> {
            // Twenty tabs in a pane 120 pixels high do not all fit, so the tab area has to scroll.
            JEnhancedTabbedPane pane = new JEnhancedTabbedPane(JTabbedPane.LEFT, JTabbedPane.SCROLL_TAB_LAYOUT);
            for (int i = 0; i < 20; i++) {
                pane.addTab("Tab " + i, new JPanel());
            }
            pane.setSize(300, 120);
            pane.doLayout();
            // Making tab 5 the leading tab must move the viewport down from the top, so its y
            // position becomes positive.
            pane.setLeadingTabIndex(5);
            return TestApp.find(pane, JViewport.class, v -> true).getViewPosition().y;
        });
        assertTrue(y > 0);
    }

    /** A new inspection with a renamed safety caption, saved, then opened from its file. */
    private static IQApp openSavedInspection() throws Exception {
        IQApp app = TestApp.start();
        // The file sits under the test home directory, and each call overwrites it with a fresh
        // save.
        File file = TestApp.home().resolve("loaded.qhi").toFile();
        TestApp.onEdt(() -> {
            if (app.getInspection() != null) {
                // The open inspection is marked clean before New, so New has no unsaved changes to
                // deal with.
                app.getInspection().setDirty(false);
            }
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            // The caption is renamed before saving, so the first test sees "Hazards" only if it
            // was written to the file and read back.
            app.getInspection().getItemStates().setSafetySummaryCaption("Hazards");
            app.setCurrentFile(file);
            ActionManager.instance().getAction(ActionManager.SAVE_INSPECTION_ACTION).actionPerformed(null);
            // Here open runs inside the same event-thread task and finishes before the method
            // returns.
            OpenInspectionAction.open(file);
            return null;
        });
        return app;
    }

    private static void edit(IQApp app) throws Exception {
        TestApp.onEdt(() -> {
            // Menu and item are found by position, so reordering the menu bar breaks every test
            // that calls edit.
            app.getJMenuBar().getMenu(2).getItem(0).doClick();
            return null;
        });
    }

    private static void press(IQApp app, String text) throws Exception {
        TestApp.onEdt(() -> {
            TestApp.find(app.getContentPane(), AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing()).doClick();
            return null;
        });
    }
}
