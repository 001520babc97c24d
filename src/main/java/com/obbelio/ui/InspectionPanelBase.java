package com.obbelio.ui;

import com.obbelio.data.Inspection;
import com.obbelio.ui.controls.JEnhancedTabbedPane;
import com.obbelio.ui.image.ImageEditorTab;
import com.obbelio.ui.spellcheck.CheckableContainer;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Common part of the read-only and the editable inspection panels: one tab per category, one
 * image editor shared by all of them, and the inner tab last chosen in a category panel.
 */
public abstract class InspectionPanelBase extends JEnhancedTabbedPane implements CheckableContainer {
    protected final Inspection inspection;
    /**
     * The only image editor of this panel. Each panel moves it into its own photo tab when that
     * tab is shown.
     */
    protected final ImageEditorTab imageEditorTab;
    /**
     * Inner tab of the category panels: CategoryPanelBase.NOTES_INDEX, SYSTEM_SPEED_NOTES_INDEX
     * or EDITOR_INDEX. The Information panel stores 2 for its editor tab and 0 for its notes.
     */
    protected int _categoryTab;

    public InspectionPanelBase(Inspection pInspection) {
        // The leading tab index is read and set through the scroll tab support, which exists only
        // in SCROLL_TAB_LAYOUT.
        super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        this.inspection = pInspection;
        this.imageEditorTab = new ImageEditorTab();
    }

    public Inspection getInspection() {
        return this.inspection;
    }

    public int getCategoryTab() {
        return this._categoryTab;
    }

    public void setCategoryTab(int categoryTab) {
        this._categoryTab = categoryTab;
    }

    public ImageEditorTab getImageEditorTab() {
        return this.imageEditorTab;
    }

    /**
     * Selects the nearest tab before or after the selected one that holds an image editor and
     * opens its photos. Nothing happens when there is no such tab in that direction.
     */
    public void nextCategoryImageEditor(boolean forward) {
        int step = forward ? 1 : -1;
        for (int index = getSelectedIndex() + step; index >= 0 && index < getTabCount(); index += step) {
            Component component = getComponentAt(index);
            if (component instanceof ImageEditorHoldingPanel) {
                setSelectedIndex(index);
                ((ImageEditorHoldingPanel) component).showEditorTab();
                return;
            }
        }
    }
}
