/*
 * Edits the texts of every item state in a grid: each state gets a row with an abbreviation field,
 * a description field, a PDF abbreviation field, a PDF description field and a Reset button. Two
 * more fields below hold the PDF safety and unsat summary descriptions. The constructor allocates
 * the field arrays before init builds and places every component, so init must run after them.
 * load copies an ItemStates into the fields, and save writes them back and marks it dirty. The
 * reset buttons only refill fields from ItemStates.getDefault(), so nothing reaches the model
 * until save is called.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.ItemStates;
import com.obbelio.data.SettingsStorage;
import com.obbelio.utils.SingleLineDocumentLimitedFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

/**
 * Panel for editing item states.
 */
public class EditItemStatesPanel extends JPanel
{
    /**
     * Each array holds one component per state index, filled by init; load, save and reset use the
     * same index.
     */
    private JTextField[] abbreviations;
    private JTextField[] descriptions;
    private JTextField[] pdfAbbreviations;
    private JTextField[] pdfDescriptions;    
    private JTextField pdfSafetySummaryDescription;
    private JTextField pdfUnsatSummaryDescription;    
    private JButton[] resetButtons;
    
    /**
     * Per-state limits given to the document filters on the PDF abbreviation and PDF description
     * fields; the row loop reads entry i for every state, so each array needs at least
     * ItemStates.COUNT entries.
     */
    private int[] pdfAbbrevLimits = {4, 4, 4, 6, 6, 6};
    private int[] pdfDefLimits =    {37, 37, 37, 45, 45, 45};

    /**
     * Standard constructor
     */
    public EditItemStatesPanel()
    {
        // Let superclass initialize
        super();

        // Initialize arrays
        this.abbreviations = new JTextField[ItemStates.COUNT];
        this.descriptions = new JTextField[ItemStates.COUNT];
        this.pdfAbbreviations = new JTextField[ItemStates.COUNT];
        this.pdfDescriptions = new JTextField[ItemStates.COUNT];    
        // The summary fields are created here rather than in init, which only places them and
        // attaches their reset listeners.
        this.pdfSafetySummaryDescription = new JTextField();
        this.pdfUnsatSummaryDescription = new JTextField();
        this.resetButtons = new JButton[ItemStates.COUNT];

        // Build GUI
        this.init();
    }

    /**
     * Restores the default texts of the given state.
     *
     * @param state State index
     */
    private void reset(int state)
    {
        // Only the four per-state fields are refilled; the two summary fields are restored by the
        // extra listeners on the SAFETY and UNSAT Reset buttons and by Reset all.
        this.abbreviations[state].setText(ItemStates.getDefault().getAbbreviation(state));
        this.descriptions[state].setText(ItemStates.getDefault().getDescription(state));
        this.pdfAbbreviations[state].setText(ItemStates.getDefault().getPdfAbbreviation(state));
        this.pdfDescriptions[state].setText(ItemStates.getDefault().getPdfDescription(state));
    }

    /**
     * Builds GUI
     */
    private void init()
    {
        // Set layout manager
        this.setLayout(new GridBagLayout());

        // Get reference to settings storage
        SettingsStorage ss = SettingsStorage.instance();

        // Table Header Labels
        JLabel[] labels = {new JLabel("Abbreviation"), new JLabel("Description"), new JLabel("PDF Abbreviation"),
                new JLabel("PDF Description")};
        // Header labels fill row 0 in columns 0 to 3, the same columns the field rows use.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 10, 0, 0);
        for (int i = 0; i < labels.length; i++)
        {
            this.add(labels[i], gbc);
            gbc.gridx++;
        }

        // Reset all
        JButton resetAll = new JButton("Reset all");
        resetAll.setText("Reset all");
        // reset(i) only sets field texts and does not fire the per-state buttons' listeners, so
        // the summary fields are refilled here explicitly.
        resetAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                for (int i = 0; i < ItemStates.COUNT; i++)
                {
                    EditItemStatesPanel.this.reset(i);
                }

                // Safety summary
                EditItemStatesPanel.this.pdfSafetySummaryDescription.setText(ItemStates.getDefault()
                        .getPdfSafetySummaryDescription());
                // Unsat summary
                EditItemStatesPanel.this.pdfUnsatSummaryDescription.setText(ItemStates.getDefault()
                        .getPdfUnsatSummaryDescription());
           }
        });
        // After the header loop gridx is 4, so Reset all sits in row 0 above the column of per-row
        // Reset buttons, with the same horizontal fill and right margin.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 10, 0, 10);
        this.add(resetAll, gbc);

        // State rows
        for (int i = 0; i < ItemStates.COUNT; i++)
        {
            // A fresh constraints object per row clears the fill and inset changes made for the
            // previous row's Reset button.
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            // State i occupies row 3i+1 (rows 1, 4, 7, 10, 13, 16). The two rows after it stay
            // free, and states 4 and 5 use them for their summary caption and field.
            gbc.gridy = i * 3 + 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(5, 10, 0, 0);

            // Fields
            this.abbreviations[i] = new JTextField();
            this.descriptions[i] = new JTextField();
            this.pdfAbbreviations[i] = new JTextField();
            this.pdfDescriptions[i] = new JTextField();           
            this.resetButtons[i] = new JButton("Reset");

            // Abbreviation
            this.abbreviations[i].setMinimumSize(ss.scaledDimension(40, 20));
            this.abbreviations[i].setPreferredSize(ss.scaledDimension(40, 20));
            this.add(this.abbreviations[i], gbc);
            gbc.gridx++;

            // Description
            this.descriptions[i].setMinimumSize(ss.scaledDimension(200, 20));
            this.descriptions[i].setPreferredSize(ss.scaledDimension(200, 20));
            this.add(this.descriptions[i], gbc);
            gbc.gridx++;

            // PDF Abbreviation
            this.pdfAbbreviations[i].setMinimumSize(ss.scaledDimension(80, 20));
            // Minimum and preferred sizes match so the field keeps its scaled width; the filter
            // set next takes pdfAbbrevLimits[i], so for example state 3 gets a limit of 6.
            this.pdfAbbreviations[i].setPreferredSize(ss.scaledDimension(80, 20));            
            ((AbstractDocument) this.pdfAbbreviations[i].getDocument()).setDocumentFilter(new SingleLineDocumentLimitedFilter(
                    pdfAbbrevLimits[i]));
            this.add(this.pdfAbbreviations[i], gbc);
            gbc.gridx++;

            // PDF Description
            this.pdfDescriptions[i].setMinimumSize(ss.scaledDimension(200, 20));
            // This filter takes its limit from pdfDefLimits, so state 0 gets 37 and state 5 gets
            // 45.
            this.pdfDescriptions[i].setPreferredSize(ss.scaledDimension(200, 20));
            ((AbstractDocument) this.pdfDescriptions[i].getDocument()).setDocumentFilter(new SingleLineDocumentLimitedFilter(
                    pdfDefLimits[i]));            
            this.add(this.pdfDescriptions[i], gbc);
            gbc.gridx++;

            // Reset
            final int state = i;
            // The listener uses the copy in state, because the loop variable i keeps changing
            // after the listener is created.
            this.resetButtons[i].addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    EditItemStatesPanel.this.reset(state);
                }
            });
            // GridBagLayout stores a copy of the constraints on each add, so changing gbc here
            // affects only the Reset button; the right inset of 10 matches Reset all.
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.right = 10;
            this.add(this.resetButtons[i], gbc);
        }
        GridBagConstraints resetGbc = new GridBagConstraints();
        resetGbc.gridx = 4;
        resetGbc.anchor = GridBagConstraints.WEST;
        resetGbc.fill = GridBagConstraints.HORIZONTAL;
        resetGbc.insets = new Insets(5, 10, 0, 10);
        
        // gbc still carries the last row's horizontal fill; starting from 16, the increments below
        // put the safety caption in row 17 and its field in row 18.
        gbc.gridy = 16;
        
        // This is PDF Safety Summary Description        
        JLabel label = new JLabel("PDF Safety Summary Description: ");        
        gbc.gridx = 0;
        // Spanning four columns stretches the summary caption and field under all four text
        // columns, leaving column 4 for the Reset buttons.
        gbc.gridwidth = 4;        
        gbc.insets = new Insets(5, 10, 0, 0);        
        gbc.gridy++;
        this.add(label, gbc);
        gbc.gridy++;
        
        // Text field
        this.add(this.pdfSafetySummaryDescription, gbc);
        // This Reset button now has two listeners: the one from the row loop refills the state's
        // own fields, and this one restores the safety summary.
        this.resetButtons[ItemStates.SAFETY].addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                EditItemStatesPanel.this.pdfSafetySummaryDescription.setText(ItemStates.getDefault()
                        .getPdfSafetySummaryDescription());

            }
        });
        resetGbc.gridy = gbc.gridy;

        // This is PDF Unsat Description
        gbc.gridy = 13;
        // gbc.gridy was just set to 13, so the increments place this caption in row 14 and its
        // field in row 15, reusing the four-column span.
        label = new JLabel("PDF Unsat Summary Description: ");
        gbc.gridy++;
        this.add(label, gbc);
        gbc.gridy++;
        
        // Text field
        this.add(this.pdfUnsatSummaryDescription, gbc);
        // As with SAFETY, this button's second listener restores the unsat summary alongside the
        // per-state reset.
        this.resetButtons[ItemStates.UNSAT].addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                EditItemStatesPanel.this.pdfUnsatSummaryDescription.setText(ItemStates.getDefault()
                        .getPdfUnsatSummaryDescription());
            }
        });
        resetGbc.gridy = gbc.gridy;

    }

    /**
     * Load item states information into fields.
     *
     * @param itemStates Item state information to edit
     */
    public void load(ItemStates itemStates)
    {
        // Populate fields
        for (int i = 0; i < ItemStates.COUNT; i++)
        {
            // Fields are filled by state index, the same order save reads them back in.
            this.abbreviations[i].setText(itemStates.getAbbreviation(i));
            this.descriptions[i].setText(itemStates.getDescription(i));
            this.pdfAbbreviations[i].setText(itemStates.getPdfAbbreviation(i));
            this.pdfDescriptions[i].setText(itemStates.getPdfDescription(i));
        }

        this.pdfSafetySummaryDescription.setText(itemStates.getPdfSafetySummaryDescription());
        this.pdfUnsatSummaryDescription.setText(itemStates.getPdfUnsatSummaryDescription());

    }

    /**
     * Saves panel contents to given item state information.
     *
     * @param itemStates Item state information to save to
     */
    public void save(ItemStates itemStates)
    {
        // Save changes
        for (int i = 0; i < ItemStates.COUNT; i++)
        {
            itemStates.setAbbreviation(i, this.abbreviations[i].getText());
            itemStates.setDescription(i, this.descriptions[i].getText());
            itemStates.setPdfAbbreviation(i, this.pdfAbbreviations[i].getText());
            itemStates.setPdfDescription(i, this.pdfDescriptions[i].getText());
        }
        // The dirty flag is set even when no text changed.
        itemStates.setPdfSafetySummaryDescription(this.pdfSafetySummaryDescription.getText());
        itemStates.setPdfUnsatSummaryDescription(this.pdfUnsatSummaryDescription.getText());
        // Set dirty flag
        itemStates.setDirty(true);
    }

}
