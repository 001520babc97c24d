package com.obbelio.ui;

import com.obbelio.data.SystemNote;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * This panel displays a bunch of check boxes generated from a bunch of system notes. It allows
 * the user to select the standard notes for each system. They can relate to anything -- repair
 * plans, maintainence notes, wiring, etc.
 */
public class SystemStandardNotesPanel extends JPanel
{
    //******************************************************************************************
    // Inner Classes
    //******************************************************************************************

    /**
     * The Class CheckBoxPanel.
     */
    private class CheckBoxPanel extends JPanel
    {
        /** The Constant DELIMITER. */
        public static final String DELIMITER = ",";
        /** The m system note. */
        private final SystemNote mSystemNote;

        /** The m check boxes. */
        private final JCheckBox[] mCheckBoxes;

        /** The m property change support. */
        private final SwingPropertyChangeSupport mPropertyChangeSupport;


        /**
         * Instantiates a new check box panel.
         *
         * @param pSystemNote the system note
         */
        public CheckBoxPanel(SystemNote pSystemNote)
        {
            // Zero rows lets GridLayout add rows as needed for three columns, so seven note items
            // give three rows, the last holding one box.
            super(new GridLayout(0, 3, 3, 3));

            mSystemNote = pSystemNote;
            mPropertyChangeSupport = new SwingPropertyChangeSupport(this);

            TitledBorder border = BorderFactory.createTitledBorder(mSystemNote.getName());
            setBorder(border);

            List<String> items = pSystemNote.getNoteItems();
            mCheckBoxes = new JCheckBox[items.size()];
            Iterator i = items.iterator();
            int index = 0;
            while (i.hasNext())
            {
                mCheckBoxes[index] = new JCheckBox(i.next().toString());
                final JCheckBox checkBox = mCheckBoxes[index];
                // Each listener captures its own box through the final local, so the event always
                // reports the box that was clicked.
                mCheckBoxes[index].addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent pEvent)
                    {
                        // The event is built after the click has already toggled the box, so the
                        // old value is the inverse of the current state. The property name is the
                        // item text and the source is the outer panel, so a listener tells items
                        // apart by name.
                        mPropertyChangeSupport.firePropertyChange(new PropertyChangeEvent(
                            SystemStandardNotesPanel.this, checkBox.getText(),
                            (checkBox.isSelected() ? Boolean.FALSE : Boolean.TRUE),
                            (checkBox.isSelected() ? Boolean.TRUE : Boolean.FALSE)));
                    }
                });
                add(mCheckBoxes[index]);
                index++;
            }

            // A note with no items would otherwise show only a titled border with nothing inside.
            if (mCheckBoxes.length == 0)
            {
                JLabel noNotes = new JLabel("[No Custom Notes]");
                noNotes.setForeground(Color.gray);
                add(noNotes);
            }

            // Initial selection comes from the note's stored text, not from any default.
            refreshCheckBoxes();
        }

        /**
         * Adds the property change listener.
         *
         * @param pChangeListener the listener
         */
        @Override
        public void addPropertyChangeListener(PropertyChangeListener pChangeListener)
        {
            // Listeners go to this panel's own support object, which is the only one the check box
            // actions fire on.
            mPropertyChangeSupport.addPropertyChangeListener(pChangeListener);
        }

        /**
         * Refresh check boxes.
         */
        public void refreshCheckBoxes()
        {
            // The stored note is a comma-separated list of selected item texts; each token is
            // trimmed, and a box is selected only on an exact, case-sensitive match. For example,
            // "Rust, Leak" selects the boxes "Rust" and "Leak". Empty tokens such as ",," are
            // skipped by StringTokenizer.
            Set<String> allNotes = new HashSet<String>();
            StringTokenizer tokenizer =
                new StringTokenizer(mSystemNote.getNote(), DELIMITER);
            while (tokenizer.hasMoreTokens())
            {
                allNotes.add(tokenizer.nextToken().trim());
            }

            for (int i = 0; i < mCheckBoxes.length; i++)
            {
                // setSelected does not fire an ActionEvent, so a refresh never notifies the
                // property change listeners.
                mCheckBoxes[i].setSelected(allNotes.contains(mCheckBoxes[i].getText()));
            }
        }

        /**
         * Gets the m check boxes.
         *
         * @return the m check boxes
         */
        public JCheckBox[] getmCheckBoxes()
        {
            return mCheckBoxes;
        }

    }

    //******************************************************************************************
    // Private Members
    //******************************************************************************************

    /** The Constant LIGHT_BLUE. */
    public static final Color LIGHT_BLUE = new Color(151, 171, 247);

    /** The m system notes. */
    private final SystemNote[] mSystemNotes;

    /** The m check box panels. */
    private final CheckBoxPanel[] mCheckBoxPanels;

    /** The m button panel. */
    private final JPanel mButtonPanel;

    //******************************************************************************************
    // Constructor and Helpers
    //******************************************************************************************

    /**
     * Instantiates a new system standard notes panel.
     *
     * @param pSystemNotes the system notes
     */
    public SystemStandardNotesPanel(SystemNote[] pSystemNotes)
    {
        super(new BorderLayout());

        mSystemNotes = pSystemNotes;
        mCheckBoxPanels = new CheckBoxPanel[mSystemNotes.length];
        mButtonPanel = new JPanel(new GridBagLayout());

        setBorder(BorderFactory.createLineBorder(Color.black));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1, 1, 1, 1);
        c.gridx = 0;
        // RELATIVE puts each note panel on the next row of the single column, in array order.
        c.gridy = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.weighty = 1.0;
        for (int i = 0; i < mSystemNotes.length; i++)
        {
            mCheckBoxPanels[i] = new CheckBoxPanel(mSystemNotes[i]);
            mButtonPanel.add(mCheckBoxPanels[i], c);
        }

        add(new JFastScrollPane(mButtonPanel), BorderLayout.CENTER);

        // Runs after all children are added, so every nested panel and check box gets the same
        // background.
        Util.setBackgroundRecursive(this, LIGHT_BLUE);
    }

    /**
     * Adds the property change listener.
     *
     * @param pNote the note whose check boxes are listened to
     * @param pChangeListener the change listener
     */
    public void addPropertyChangeListener(SystemNote pNote, PropertyChangeListener pChangeListener)
    {
        for (int i = 0; i < mSystemNotes.length; i++)
        {
            // Matches by identity, so only the exact instance given to the constructor counts. An
            // equal but distinct note adds no listener, and an instance listed twice gets it on
            // both panels.
            if (mSystemNotes[i] == pNote)
            {
                mCheckBoxPanels[i].addPropertyChangeListener(pChangeListener);
            }
        }
    }

    /**
     * Each check box stores the there state of a provided note itme. This method will refresh the
     * displayed check boxes based on the provided system notes.
     */
    public void refreshCheckBoxes()
    {
        // Re-reads every note's current text, so call it after notes are changed outside this
        // panel.
        for (int i = 0; i < mCheckBoxPanels.length; i++)
        {
            mCheckBoxPanels[i].refreshCheckBoxes();
        }
    }

}
