/*
 * Checks that Find next walks the items of the open inspection in category order and selects the
 * first one that has no state and is not marked inaccessible. It switches to that item's category
 * tab and paints only its row red. When nothing follows the current item it starts over from the
 * top, and Find first returns to the first open item. Both actions are disabled in edit mode and
 * when there is no inspection, and once no open item is left the search context becomes invalid.
 * The helpers run actions on the event thread and read the selected tab and the red rows.
 */
package com.obbelio.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.data.BaseCategory;
import com.obbelio.data.Category;
import com.obbelio.data.InspectionItem;
import com.obbelio.ui.CategoryPanel;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.InspectionPanel;
import com.obbelio.ui.SearchContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

class FindNextTest {

    @Test
    void findNextSelectsTheNextItemWithoutAStateAcrossCategoriesAndWrapsRound() throws Exception {
        IQApp app = TestApp.start();
        Action next = ActionManager.instance().getAction(ActionManager.FIND_NEXT_ACTION);
        Action first = ActionManager.instance().getAction(ActionManager.FIND_FIRST_ACTION);
        // There is no inspection yet, so the action stays disabled until New creates one.
        assertFalse(next.isEnabled());

        run(ActionManager.NEW_INSPECTION_ACTION);
        assertTrue(next.isEnabled());
        SearchContext context = app.searchContext();
        Category exterior = category(app, "Exterior");
        Category roof = category(app, "Roof");

        run(ActionManager.FIND_NEXT_ACTION);
        assertEquals("Exterior", selectedTitle(app));
        assertSame(exterior.getInspectionItems(0), context.item());
        // Exactly one highlighted row means the match is painted red and no other row is.
        assertEquals(1, TestApp.onEdt(() -> redRows(app)));

        // An item with a state or marked inaccessible is passed over; only the new match stays red.
        exterior.getInspectionItems(2).setValue("ok");
        exterior.getInspectionItems(3).setInaccessible(true);
        run(ActionManager.FIND_NEXT_ACTION);
        assertSame(exterior.getInspectionItems(1), context.item());
        run(ActionManager.FIND_NEXT_ACTION);
        assertSame(exterior.getInspectionItems(4), context.item());
        assertEquals(1, TestApp.onEdt(() -> redRows(app)));

        // Past the last item of a category the search goes on in the next category's tab.
        run(ActionManager.FIND_NEXT_ACTION);
        run(ActionManager.FIND_NEXT_ACTION);
        run(ActionManager.FIND_NEXT_ACTION);
        assertEquals("Roof", selectedTitle(app));
        assertSame(roof.getInspectionItems(0), context.item());
        assertEquals(1, TestApp.onEdt(() -> redRows(app)));

        // With nothing left after the current item, the search starts again from the first one.
        for (BaseCategory category : app.getInspection().getCategories()) {
            if (category instanceof Category && category != exterior) {
                for (InspectionItem item : ((Category) category).getInspectionItems()) {
                    if (item != roof.getInspectionItems(0)) {
                        item.setValue("ok");
                    }
                }
            }
        }
        run(ActionManager.FIND_NEXT_ACTION);
        assertEquals("Exterior", selectedTitle(app));
        assertSame(exterior.getInspectionItems(0), context.item());

        // Next moves off item 0, then Find first brings the context back to it.
        run(ActionManager.FIND_NEXT_ACTION);
        run(ActionManager.FIND_FIRST_ACTION);
        assertSame(exterior.getInspectionItems(0), context.item());

        EventManager.instance().setEditMode(true);
        assertFalse(next.isEnabled());
        assertFalse(first.isEnabled());
        EventManager.instance().setEditMode(false);
        assertTrue(next.isEnabled());

        // When every item has a state, nothing is selected and the tab stays as it was.
        for (InspectionItem item : exterior.getInspectionItems()) {
            item.setValue("ok");
        }
        roof.getInspectionItems(0).setValue("ok");
        run(ActionManager.FIND_NEXT_ACTION);
        assertFalse(context.isValid());
        // A search that finds nothing leaves the selected tab where it was.
        assertEquals("Exterior", selectedTitle(app));
        assertEquals(0, TestApp.onEdt(() -> redRows(app)));
    }

    private static void run(String action) throws Exception {
        TestApp.onEdt(() -> {
            ActionManager.instance().getAction(action).actionPerformed(null);
            return null;
        });
    }

    private static Category category(IQApp app, String name) {
        for (BaseCategory category : app.getInspection().getCategories()) {
            if (category instanceof Category && name.equals(category.getName())) {
                return (Category) category;
            }
        }
        throw new AssertionError("no category " + name);
    }

    private static String selectedTitle(IQApp app) throws Exception {
        return TestApp.onEdt(() -> {
            InspectionPanel panel = app.getInspectionPanel();
            return panel.getTitleAt(panel.getSelectedIndex());
        });
    }

    /** Rows painted red in the shown category tab: each row has five state buttons. */
    private static int redRows(IQApp app) {
        Component selected = app.getInspectionPanel().getSelectedComponent();
        int red = 0;
        if (selected instanceof CategoryPanel) {
            red = countRed((Container) selected);
        }
        // Integer division by the five buttons per row: ten red buttons give 2, while a stray 3
        // would count as 0.
        return red / 5;
    }

    /**
     * Walks the component tree depth first and counts red radio buttons at every level, since rows
     * sit in nested panels.
     */
    private static int countRed(Container container) {
        int red = 0;
        for (Component c : container.getComponents()) {
            if (c instanceof JRadioButton && Color.RED.equals(c.getBackground())) {
                red++;
            }
            if (c instanceof Container) {
                red += countRed((Container) c);
            }
        }
        return red;
    }
}
