/*
 * Holds the ItemStates shared by an item table and its header labels, and gives rows their
 * tooltips and enabled state from those states. Index 0 describes the inaccessible checkbox and
 * later indexes describe the radio buttons in the order they were added.
 */
package com.obbelio.ui;

import com.obbelio.data.ItemStates;

import java.awt.GridBagLayout;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InspectionItemTableBase extends JPanel {

    /**
     * One label per state index; the subclass must fill every slot before updateHeaderLabels runs.
     */
    protected final JLabel[] headerLabels = new JLabel[ItemStates.COUNT];
    protected final ItemStates itemStates;

    public InspectionItemTableBase( ItemStates itemStates ) {
        super( new GridBagLayout() );
        this.itemStates = itemStates;
    }

    protected void updateHeaderLabels() {
        for(int i=0; i<ItemStates.COUNT; i++) {
            headerLabels[i].setText(itemStates.getAbbreviation(i));
            headerLabels[i].setToolTipText(itemStates.getDescription(i));
        }
    }

    protected static class ItemRowBase {

        protected ButtonGroup buttonGroup;
        protected JCheckBox inaccessible;

        public ItemRowBase(ButtonGroup buttonGroup, JCheckBox inaccessible) {
            this.buttonGroup = buttonGroup;
            this.inaccessible = inaccessible;
        }

        public ButtonGroup getButtonGroup() {
            return buttonGroup;
        }

        public JCheckBox getInaccessible() {
            return inaccessible;
        }

        /**
         * A control whose state has an empty abbreviation is disabled.
         */
        public void updateButtons(ItemStates itemStates) {
            inaccessible.setToolTipText(itemStates.getDescription(0));
            inaccessible.setEnabled(!itemStates.getAbbreviation(0).isEmpty());
            // Buttons are paired with state indexes 1, 2, and so on, in the order the group
            // returns them.
            int i = 1;
            for( Enumeration<AbstractButton> buttons=buttonGroup.getElements(); buttons.hasMoreElements(); ) {
                AbstractButton button = buttons.nextElement();
                button.setToolTipText(itemStates.getDescription(i));
                button.setEnabled(!itemStates.getAbbreviation(i).isEmpty());
                i++;
            }
        }
    }

}
