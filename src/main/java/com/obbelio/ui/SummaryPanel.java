/*
 * Shows one summary category as a scrolling three-column grid of the inspection's summary items:
 * tab name, item name with its links as HTML, and the item's note in a HyperTextPane. The
 * constructors only store the state index and the category, and nothing is shown until activate
 * builds the content. Each later call to activate rebuilds it for the inspection passed in.
 */
package com.obbelio.ui;

import com.obbelio.data.BaseCategory;
import com.obbelio.data.Inspection;
import com.obbelio.data.ItemStates;
import com.obbelio.data.SafetyCategory;
import com.obbelio.data.SettingsStorage;
import com.obbelio.data.UnsatCategory;
import com.obbelio.ui.hyperlinklibrary.HyperTextPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SummaryPanel
    extends JPanel
{
    /**
     * Index into ItemStates.VALUES that activate uses to select which summary items are listed; it
     * must lie within that array.
     */
    private int type;
    private BaseCategory category;

    public SummaryPanel(int type, SafetyCategory safetyCategory)
    {
        super(new BorderLayout());
        this.type = type;
        this.category = safetyCategory;
    }

    public SummaryPanel(int type, UnsatCategory unsatCategory)
    {
        super(new BorderLayout());
        this.type = type;
        this.category = unsatCategory;
    }

    public int getType()
    {
        return type;
    }

    public BaseCategory getCategory()
    {
        return category;
    }

    /**
     * Returns the category's name rather than a component name set with setName.
     */
    @Override
    public String getName()
    {
        return this.category.getName();
    }

    public void activate(Inspection inspection)
    {
        // Clearing first keeps repeated activate calls from stacking content; the panel stays
        // hidden until the rebuild is finished.
        this.removeAll();
        this.setVisible(false);

        JPanel panelItems = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.gridy = 0;
        // Each summary item fills one grid row, with gridy advanced at the end of the loop.
        for(Inspection.SummaryItem summaryItem : inspection.getSummary(ItemStates.VALUES[this.type]))
        {
            c.gridx = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.NONE;
            panelItems.add(new JLabel(summaryItem.tabName), c);

            c.gridx = 1;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.NONE;
            panelItems.add(new JLabel("<html>" + summaryItem.item.getNameWithLinksAsA() + "</html>"), c);

            c.gridx = 2;
            c.gridwidth = 1;
            c.gridheight = 1;
            // Only the note column takes extra width and stretches to fill it; the first two
            // columns keep their preferred widths.
            c.weightx = 1.0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            HyperTextPane textNote = new HyperTextPane(summaryItem.item.getNote(), false);
            panelItems.add(textNote, c);

            c.gridy++;
        }

        // The preferred size is 500x500 scaled, made taller when the rows need more, so the
        // scroll pane can reach every row.
        JPanel panelTemp = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension size = SettingsStorage.instance().scaledDimension(500, 500);
                size.height = Math.max(size.height, super.getPreferredSize().height);
                return size;
            }
        };
        // Placing the grid at NORTH keeps the rows at the top instead of stretching them over the
        // 500x500 scaled area. The scroll pane handles overflow.
        panelTemp.add(panelItems, BorderLayout.NORTH);
        panelTemp.setMaximumSize(SettingsStorage.instance().scaledDimension(500, 500));

        // The scroll pane lets rows taller than the visible area be scrolled.
        add(new JFastScrollPane(panelTemp), BorderLayout.CENTER);

        this.updateUI();
        this.setVisible(true);
    }
}
