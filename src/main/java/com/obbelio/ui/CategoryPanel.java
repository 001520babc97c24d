/*
 * Builds and runs the inspection view for one category: a split pane with the item table and speed
 * notes on the left, and tabs for notes, system speed notes and photos on the right. The
 * constructor does no layout; init builds the components on first use, and entry points that need
 * them, such as showTab and the inherited showItems, call it first. Switching to the photo tab
 * mounts the image editor and puts its thumbnails on the left, while other tabs unmount it and
 * restore the item list. A spell checker handed over before init is kept and attached at the end
 * of init.
 */
package com.obbelio.ui;

import com.obbelio.data.Category;
import com.obbelio.data.ImageManager;
import com.obbelio.data.InspectionItem;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.controls.JEnhancedTabbedPane;
import com.obbelio.ui.image.ImageEditorTab;
import com.obbelio.ui.spellcheck.SpellCheckUtils;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CategoryPanel extends CategoryPanelBase<InspectionPanel> {
    private static final Log logger = LogFactory.getLog(CategoryPanel.class);

    private InspectionItemTable mInspectionItemTable;

    private InspectionItemNoteEditorPanel mInspectionItemNoteEditorPanel;
    private SystemNotesPanel mSystemNotesPanel;
    private SystemStandardNotesPanel mSystemStandardNotesPanel;

    private JScrollPane itemNodeEditorScrollPane;
    private JFastScrollPane itemPanelScroll;
    private InspectionItem selectedItem;

    /**
     * Built from the category's photo caption item during init and only handed out through
     * getPhotoInspectionNotesPanel; it is not placed in this panel's own layout.
     */
    private StandardNotesPanel photoCaptionNotes;



    public CategoryPanel(InspectionPanel inspectionPanel,
                         Category pCategory,
                         ImageEditorTab imageEditorTab) {
        super(inspectionPanel, pCategory, imageEditorTab);
    }

    @Override
    protected synchronized void init() {
        // Synchronized and guarded by the flag, so repeated or concurrent calls build the
        // components once and later calls return at once.
        if (_isInit) {
            return;
        }

        final long start = System.currentTimeMillis();

        if (logger.isTraceEnabled()) {
            logger.trace("Start init of " + mCategory.getName());
        }

        // The table is given the inspection's item states, so the owning inspection panel must
        // already hold an inspection when init first runs.
        mInspectionItemTable = new InspectionItemTable(mCategory, this, _inspectionPanel.getInspection().getItemStates());
        mInspectionItemNoteEditorPanel = new InspectionItemNoteEditorPanel(mCategory);
        mSystemNotesPanel = new SystemNotesPanel(mCategory.getSystemNotes());
        mSystemStandardNotesPanel = new SystemStandardNotesPanel(mCategory.getSystemNotes());
        mSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        // Links the speed notes on the left with the System Speed Notes tab, both built from the
        // same category system notes.
        mSystemNotesPanel.attachToSystemStandardNotesPanel(mSystemStandardNotesPanel);
        setBackground(Color.white);
        photoCaptionNotes = new StandardNotesPanel(mCategory.getPhotoCaptionItem());
        JPanel itemPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Rows stack in one column: the item table, a glue row with weighty 1.0 that takes the
        // spare height, then the label and the speed notes, with weighty 0.01 carried over to the
        // last row as well.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        itemPanel.add(mInspectionItemTable, c);
        c.gridy++;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.VERTICAL;
        itemPanel.add(Box.createVerticalGlue(), c);
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0.01;
        itemPanel.add(new JLabel("Speed Notes", JLabel.LEFT), c);
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        itemPanel.add(mSystemNotesPanel, c);
        // Keeps the scroll pane from squeezing the item column below the table's preferred size.
        itemPanel.setMinimumSize(mInspectionItemTable.getPreferredSize());
        itemPanelScroll = new JFastScrollPane(itemPanel);
        mSplitPane.setLeftComponent(itemPanelScroll);

        // Tabs are added in the order Notes, System Speed Notes, Photos/Library, which must match
        // NOTES_INDEX, SYSTEM_SPEED_NOTES_INDEX and EDITOR_INDEX (0, 1, 2).
        mTabbedPane = new JEnhancedTabbedPane(JTabbedPane.TOP);
        itemNodeEditorScrollPane = new JFastScrollPane(mInspectionItemNoteEditorPanel);
        mTabbedPane.add("Notes", itemNodeEditorScrollPane);

        // Revalidation on a wrap setting change is queued on the Swing event thread whichever
        // thread fires the event.
        EventManager.instance().addPropertyChangeListener("text.wrap.enabled", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        mInspectionItemNoteEditorPanel.revalidate();
                    }
                });
            }
        });

        mTabbedPane.addTab("System Speed Notes", mSystemStandardNotesPanel);
        // Empty holder; updateEditorTab places the image editor tab into it when the photo tab is
        // chosen.
        _imageEditorPanel = new JPanel(new BorderLayout());
        mTabbedPane.addTab("Photos/Library", _imageEditorPanel);

        ImageManager.checkImageCategory(mCategory.getName());

        mTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                // The index is reported to the inspection panel before the editor is mounted or
                // removed.
                int index = ((JTabbedPane) evt.getSource()).getSelectedIndex();
                _inspectionPanel.setCategoryTab(index);
                // The photo tab mounts the image editor and swaps the left side to its thumbnails.
                // Any other tab detaches the editor and restores the item list.
                if (index == EDITOR_INDEX) {
                    updateEditorTab();
                } else {
                    cleanEditorTab();
                    showItems(true);
                }
            }
        });

        mSplitPane.setRightComponent(mTabbedPane);
        mSplitPane.setOneTouchExpandable(true);
        mSplitPane.setContinuousLayout(true);

        // Divider at 277 scaled by the display setting; showItems sets the same position again
        // whenever the left side is swapped.
        mSplitPane.setDividerLocation(SettingsStorage.instance().scaled(277));
        add(mSplitPane, BorderLayout.CENTER);

        // Clicking the item table opens the Notes tab; the system notes listener is added to every
        // nested child so a click anywhere inside it opens the speed notes tab.
        mInspectionItemTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent pEvent) {
                showTab(NOTES_INDEX);
            }
        });

        Util.addMouseListenerRecursive(mSystemNotesPanel, new MouseAdapter() {
            public void mouseClicked(MouseEvent pEvent) {
                showTab(SYSTEM_SPEED_NOTES_INDEX);
            }
        });

        // The flag is set before the pending checker is attached, so addToChecker takes its
        // attaching branch instead of storing the checker again.
        _isInit = true;

        if (_spellChecker != null)
            addToChecker(_spellChecker);

        if (logger.isTraceEnabled()) {
            logger.trace(String.format("Finish init of %s in %d ms", mCategory.getName(),
                    System.currentTimeMillis() - start));
        }
    }

    @Override
    public void highlightMissedItem(InspectionItem item) {
        mInspectionItemTable.highlightMissedItem(item);
    }

    @Override
    public void unhighlightMissedItem(InspectionItem item) {
        mInspectionItemTable.unhighlightMissedItem(item);
    }

    @Override
    public void showTab(int index) {
        // Builds the panel if needed so the tab pane exists before it is selected.
        init();
        if (index == EDITOR_INDEX) {
            updateEditorTab();
        } else {
            cleanEditorTab();
        }
        _inspectionPanel.setCategoryTab(index);
        mTabbedPane.setSelectedIndex(index);
    }

    @Override
    public void setSelectedItem(InspectionItem pItem) {
        selectedItem = pItem;
        // Editors of the previous item are hidden before the chosen item's editors are shown.
        mInspectionItemNoteEditorPanel.hideUnusedNoteEditors();
        mInspectionItemNoteEditorPanel.showNotesForItem(pItem);
    }



    /**
     * Use this to register this panel with a SpellChecker
     *
     * @param pChecker SpellChecker to register Notes panel with
     */
    @Override
    public void addToChecker(SpellChecker pChecker) {
        // Before init the note panels do not exist, so the checker is only remembered and init
        // attaches it at its end.
        if (!_isInit) {
            _spellChecker = pChecker;
            return;

        }
        mInspectionItemNoteEditorPanel.addToChecker(pChecker);
        mSystemNotesPanel.addToChecker(pChecker);
    }

    @Override
    public void removeFromChecker(SpellChecker pChecker) {
        // Before init nothing has been attached, so there is nothing to remove.
        if (!_isInit)
            return;

        mInspectionItemNoteEditorPanel.removeFromChecker(pChecker);
        mSystemNotesPanel.removeFromChecker(pChecker);
    }

    @Override
    public boolean checkPage(SpellChecker pChecker) {
        // Checks only the selected tab, while checkAll walks every tab of the same pane; both rely
        // on init having built the pane.
        return SpellCheckUtils.checkSelectedTab(mTabbedPane, pChecker);
    }

    @Override
    public boolean checkAll(SpellChecker pChecker) {
        return SpellCheckUtils.checkAllTabs(mTabbedPane, pChecker);
    }

    @Override
    public JPanel getPhotoInspectionNotesPanel() {
        return photoCaptionNotes;
    }

    @Override
    public JFastScrollPane getItemPanel() {
        return itemPanelScroll;
    }
}
