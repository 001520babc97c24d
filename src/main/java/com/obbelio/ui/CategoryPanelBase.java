/*
 * Holds what every category panel shares: the category, the owning inspection panel, the image
 * editor tab passed in, and the split pane and tab pane that subclasses build in init. It moves
 * the image editor tab in and out of this panel's photo holder and swaps the left side of the
 * split pane between the item list and the editor's thumbnails.
 */
package com.obbelio.ui;

import com.obbelio.data.Category;
import com.obbelio.data.InspectionItem;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.controls.JEnhancedTabbedPane;
import com.obbelio.ui.image.ImageEditorTab;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public abstract class CategoryPanelBase<T extends InspectionPanelBase> extends JPanel implements CheckableContainer, ImageEditorHoldingPanel {
    protected final Category mCategory;
    protected final T _inspectionPanel;

    protected ImageEditorTab _imageEditorTab;
    protected JPanel _imageEditorPanel;
    protected JSplitPane mSplitPane;
    protected JEnhancedTabbedPane mTabbedPane;
    /**
     * Tab positions; subclasses must add their tabs in this order so showTab, showEditorTab and
     * showReportTab pick the right tab.
     */
    public static final int NOTES_INDEX = 0;
    public static final int SYSTEM_SPEED_NOTES_INDEX = 1;
    public static final int EDITOR_INDEX = 2;
    /**
     * Set once init has built the components; volatile so a value written on one thread is seen on
     * others.
     */
    protected volatile boolean _isInit = false;

    /** If there is a spellchecker that needs to be added to this panel but hasn't been added due to lazy initialization,
     * store the old SpellChecker so that it can be added on panel initialization
     */
    protected volatile SpellChecker _spellChecker = null;
    public String getName() {
        return mCategory.getName();
    }

    public Category getCategory() {
        return mCategory;
    }

    public CategoryPanelBase(final T inspectionPanel, final Category pCategory, final ImageEditorTab anImageEditorTab) {
        super(new BorderLayout());
        _inspectionPanel = inspectionPanel;
        _imageEditorTab = anImageEditorTab;
        mCategory = pCategory;
    }

    protected void cleanEditorTab() {
        // A Swing component has a single parent, so the editor tab is first removed from wherever
        // it currently sits; when it is detached this does nothing.
        Container parent = _imageEditorTab.getParent();
        if(parent != null) {
            parent.remove(_imageEditorTab);
        }
    }

    protected void updateEditorTab() {
        // Detaches first, then adds the editor to this panel's photo holder, points it at this
        // panel and shows its thumbnails on the left; the holder must have been created by init.
        cleanEditorTab();
        _imageEditorPanel.add(_imageEditorTab, BorderLayout.CENTER);
        _imageEditorTab.setParentPanel(this);
        showItems(false);
        updateUI();
    }

    public void showItems(boolean doShow) {
        // Runs init so the split pane exists even when this is the first call into the panel.
        init();
        if (doShow) {
            mSplitPane.setLeftComponent(getItemPanel());
        } else {
            mSplitPane.setLeftComponent(_imageEditorTab.getThumbnailPanel());
        }
        // The divider is put back to the scaled 277 after each swap, the same position init uses.
        mSplitPane.setDividerLocation(SettingsStorage.instance().scaled(277));
        updateUI();
    }

    @Override
    public void showEditorTab() {
        showTab(EDITOR_INDEX);
    }

    @Override
    public void showReportTab() {
        showTab(NOTES_INDEX);
    }

    @Override
    public String getCategoryCaption() {
        return getCategory().getName();
    }

    public abstract void highlightMissedItem(InspectionItem item);
    public abstract void unhighlightMissedItem(InspectionItem item);
    protected abstract void init();
    public abstract void showTab(int index);
    public abstract void setSelectedItem(InspectionItem item);
    @Override
    public abstract void addToChecker(SpellChecker pChecker);
    @Override
    public abstract void removeFromChecker(SpellChecker pChecker);
    @Override
    public abstract boolean checkPage(SpellChecker pChecker);
    @Override
    public abstract boolean checkAll(SpellChecker pChecker);
    @Override
    public abstract JPanel getPhotoInspectionNotesPanel();
    public abstract JFastScrollPane getItemPanel();
}
