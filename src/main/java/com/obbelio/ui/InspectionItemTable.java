/*
 * Lays out a category's inspection items as a grid where each row holds a label, a name field, an
 * inaccessible checkbox and one radio button per item state, under a header row of state
 * abbreviations. Choosing a value or ticking the checkbox writes it to the InspectionItem,
 * switches the category panel to its notes tab for that item and greys the row. One row at a time
 * can be highlighted in red as missed and is restored when that item is answered. Each row's
 * controls are kept in an ItemRow, keyed by item, that handles background saving and tooltip and
 * enable updates.
 */
package com.obbelio.ui;

import com.obbelio.data.Category;
import com.obbelio.data.InspectionItem;
import com.obbelio.data.ItemStates;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.hyperlinklibrary.HyperTextPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class InspectionItemTable extends InspectionItemTableBase {

    /** item complete background color */
    public static final Color ITEM_COMPLETE_BACKGROUND = Color.lightGray;

    public static final String LABEL_SUFFIX = ":";

    /**
     * Taken once at class load from a default JLabel's font, with the plain style.
     */
    private static final Font PLAIN_FONT = new JLabel().getFont().deriveFont( Font.PLAIN );

    private final Category mCategory;
    private final CategoryPanelBase mCategoryPanel;

    /**
     * One constraint per grid column: 0 label, 1 name, 2 glue, 3 inaccessible checkbox, 4 to 8
     * state buttons, and 9 trailing glue with the horizontal weight. Their gridy values advance
     * together, one row at a time.
     */
    private final GridBagConstraints[] mConstraints = new GridBagConstraints[10];
    private final HashMap<InspectionItem, ItemRow> itemRows;

    /**
     * Adds background save and restore for a row's buttons and its checkbox, so a red highlight
     * can be undone.
     */
    private static class ItemRow extends ItemRowBase {

        private Color savedBg[];
        public ItemRow(ButtonGroup buttonGroup, JCheckBox inaccessible) {
            super(buttonGroup, inaccessible);
        }

        public void restoreBackground() {
            if( savedBg != null ) {
                int i = 0;
                // Buttons are restored in group order from the first slots; any slot beyond the
                // saved length is skipped.
                for(Enumeration buttons=buttonGroup.getElements(); buttons.hasMoreElements(); ) {
                    JComponent jc = (JComponent)buttons.nextElement();
                    if( i < savedBg.length ) {
                        jc.setBackground(savedBg[i]);
                    }
                    i++;
                }
                // The slot after the buttons holds the checkbox's colour.
                if( i < savedBg.length ) inaccessible.setBackground(savedBg[i]);
            }
        }

        public void saveBackground() {
            // One slot per button plus one for the checkbox; for example, five buttons give six
            // slots. The array is reused unless it is too small.
            if( savedBg == null || savedBg.length < buttonGroup.getButtonCount()+1 )
                savedBg = new Color[buttonGroup.getButtonCount()+1];
            int i = 0;
            for(Enumeration buttons=buttonGroup.getElements(); buttons.hasMoreElements(); ) {
                JComponent jc = (JComponent)buttons.nextElement();
                savedBg[i] = jc.getBackground();
                i++;
            }
            savedBg[i] = inaccessible.getBackground();
        }

        public void setBackground(Color background) {
            for(Enumeration buttons=buttonGroup.getElements(); buttons.hasMoreElements(); ) {
                JComponent jc = (JComponent)buttons.nextElement();
                jc.setBackground(background);
            }
            inaccessible.setBackground(background);
        }
    }
    /**
     * The single row currently shown in red as missed, or null.
     */
    private InspectionItem highlightedItem = null;

    public InspectionItemTable(Category pCategory, CategoryPanelBase pCategoryPanel, ItemStates itemStates) {
        super(itemStates);
        mCategory = pCategory;
        mCategoryPanel = pCategoryPanel;
        itemRows = new HashMap<InspectionItem, ItemRow>();
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.black,1),
            BorderFactory.createEmptyBorder(0,3,0,0)));
        setBackground(Color.white);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        // Column 0 keeps its natural size.
        mConstraints[0] = (GridBagConstraints)c.clone();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx++;
        mConstraints[1] = (GridBagConstraints)c.clone();
        // The negative scaled internal padding shrinks the name cell's height.
        mConstraints[1].ipady = SettingsStorage.instance().scaled(-3);
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0;
        c.anchor = GridBagConstraints.CENTER;
        // Columns 2 to 9 share vertical fill and no horizontal weight; index 9 is then replaced so
        // only the last column takes spare width.
        for(int i=2; i<mConstraints.length; i++) {
            c.gridx++;
            mConstraints[i] = (GridBagConstraints)c.clone();
        }
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        mConstraints[9] = (GridBagConstraints)c.clone();

        makeInspectionItemHeader();
        // Moves all constraints past the header row before the first item row is added.
        incrementGridY();

        InspectionItem[] items = mCategory.getInspectionItems();
        for(int i=0; i<items.length; i++) {
            addInspectionItem( items[i] );
            incrementGridY();
        }
    }

    private void incrementGridY() {
        for(int i=0; i<mConstraints.length; i++) {
            mConstraints[i].gridy++;
        }
    }

    private void makeInspectionItemHeader() {
        add(new JLabel("", SwingConstants.CENTER), mConstraints[0]);
        add(new JLabel("Items", SwingConstants.CENTER), mConstraints[1]);
        add(Box.createHorizontalGlue(), mConstraints[2]);

        JLabel inaccessible = new JLabel("", SwingConstants.CENTER);

        // Slot 0 of headerLabels is the inaccessible column; state labels fill the slots from
        // VALUES_START.
        headerLabels[0] = inaccessible;

        GridBagConstraints c = (GridBagConstraints)mConstraints[3].clone();
        c.insets = new Insets(0,2,0,2);
        add(inaccessible, c);
        // State i goes in column i+3, so ItemStates.COUNT may be at most 7 to stay within the ten
        // constraints.
        for(int i=ItemStates.VALUES_START; i<ItemStates.COUNT; i++) {
            JLabel label = new JLabel("",SwingConstants.CENTER);
            c = (GridBagConstraints)mConstraints[i+3].clone();
            c.insets = new Insets(0,2,0,2);
            add(label, c);
            headerLabels[i] = label;
        }
        add(Box.createHorizontalGlue(), mConstraints[9]);
        // Only runs after every header slot has been filled, because updateHeaderLabels reads all
        // of them.
        updateHeaderLabels();
    }


    /**
     * @param pItem Inspection item to add.
     */
    public void addInspectionItem(final InspectionItem pItem) {
        JLabel label = new JLabel(pItem.getLabel() + LABEL_SUFFIX, SwingConstants.CENTER);
        // Uses the current gridy of the shared constraints; the constructor moves to the next row
        // after each call.
        add(label, mConstraints[0]);
        SettingsStorage ss = SettingsStorage.instance();
        final HyperTextPane nameTextPane = new HyperTextPane(pItem.getName(), false);
        nameTextPane.setToolTipText(pItem.getName());
        nameTextPane.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 7));
        nameTextPane.setFont(PLAIN_FONT);

        nameTextPane.setLineWrap(false);
        // This replaces the tooltip set a few lines above with the pane's unprocessed text.
        nameTextPane.setToolTipText(nameTextPane.getUnprocessedText());
        final JScrollPane nameScrollPane = new JScrollPane(nameTextPane);

        // Fixed scaled size with no horizontal scrollbar and no wrapping, so long names are
        // clipped; the caret at 0 keeps the start of the name in view.
        Dimension preferredSize = ss.scaledDimension(110, 20);
        nameScrollPane.setPreferredSize(preferredSize);
        nameScrollPane.setMaximumSize(preferredSize);

        nameScrollPane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        nameScrollPane.setBorder(BorderFactory.createEmptyBorder());
        nameTextPane.setCaretPosition( 0 );

        add(nameScrollPane, mConstraints[1]);
        add(Box.createHorizontalGlue(), mConstraints[2]);

        ButtonGroup buttonGroup = new ButtonGroup();

        JCheckBox inaccessible = new JCheckBox("", pItem.isInaccessible());
        final ItemRow comps = new ItemRow( buttonGroup, inaccessible );
        itemRows.put(pItem, comps);

        inaccessible.setHorizontalAlignment(SwingConstants.CENTER);
        inaccessible.setBackground(getBackground());
        // Ticking or unticking clears a red highlight, stores the flag, and opens the notes tab
        // for the item. The grey row colour is then saved, so a later highlight restores grey
        // rather than white.
        inaccessible.addActionListener(e -> {
            unhighlightMissedItem(pItem);
            pItem.setInaccessible(inaccessible.isSelected());
            mCategoryPanel.showTab(CategoryPanelBase.NOTES_INDEX);
            mCategoryPanel.setSelectedItem(pItem);
            comps.setBackground(ITEM_COMPLETE_BACKGROUND);
            comps.saveBackground();
            repaint();
        });

        // This fill setting stays on the shared constraint; the header's cell was cloned earlier
        // and is not affected.
        mConstraints[3].fill = GridBagConstraints.HORIZONTAL;
        add(inaccessible, mConstraints[3] );

        // A double-click clears the whole row's selection and sets the item's value to null, but
        // leaves the row's background as it is.
        MouseListener mouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if( e.getClickCount() == 2 ) {
                    buttonGroup.clearSelection();
                    unhighlightMissedItem(pItem);
                    pItem.setValue(null);
                }
            }
        };

        // Shared by all buttons in the row; the action command identifies which state value was
        // chosen.
        ActionListener valueUpdater = e -> {
            unhighlightMissedItem(pItem);
            pItem.setValue(e.getActionCommand());
            mCategoryPanel.showTab(CategoryPanelBase.NOTES_INDEX);
            mCategoryPanel.setSelectedItem(pItem);
            comps.setBackground(ITEM_COMPLETE_BACKGROUND);
            comps.saveBackground();
            repaint();
        };

        for(int i=ItemStates.VALUES_START; i<ItemStates.COUNT; i++) {

            // The item's value must be non-null here; the button starts selected when its state
            // name matches the value, ignoring case.
            JRadioButton button = new JRadioButton("",pItem.getValue().equalsIgnoreCase(ItemStates.VALUES[i]));
            button.setBackground(getBackground());
            button.setHorizontalAlignment(SwingConstants.CENTER);
            button.addActionListener(valueUpdater);
            button.setActionCommand(ItemStates.VALUES[i]);
            button.addMouseListener(mouseListener);
            buttonGroup.add(button);
            // Give the second value column a green background.
            if(i==ItemStates.OK){
                button.setBackground(StandardNotesPanel.LIGHT_GREEN_BACKGROUND);
            }
            mConstraints[i+3].fill = GridBagConstraints.BOTH;
            add(button, mConstraints[i+3]);
        }
        // Sets each control's tooltip and enables or disables it from the current states.
        comps.updateButtons(itemStates);
    }


    public void unhighlightMissedItem(InspectionItem item) {
        // Compares by identity, so only the exact item object that was highlighted is restored.
        if( highlightedItem != null && highlightedItem == item ) {
            ItemRow comps = itemRows.get(item);
            if( comps != null ) comps.restoreBackground();
            highlightedItem = null;
        }
    }

    public void highlightMissedItem(InspectionItem item) {
        // Any earlier highlight is restored first, so at most one row is red. If the item has no
        // row, the old highlight is still cleared and nothing new is highlighted.
        unhighlightMissedItem(highlightedItem);
        ItemRow comps = itemRows.get(item);
        if( comps != null ) {
            comps.saveBackground();
            comps.setBackground(Color.RED);
            highlightedItem = item;
            repaint();
        }
    }


    private void itemStatesUpdated() {
        updateHeaderLabels();
        // Refreshes header text and every row's tooltips and enabled state from the shared
        // ItemStates.
        for(ItemRow comps : itemRows.values()) {
            comps.updateButtons(itemStates);
        }
    }

}
