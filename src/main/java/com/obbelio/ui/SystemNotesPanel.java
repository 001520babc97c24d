/*
 * Edits a list of system notes, one row each: a label with the note's shortened name and its full
 * name as tooltip, next to a text field holding the note text. NoteUpdater copies every change to
 * a field's document whole into its SystemNote, so the notes track the fields.
 * attachToSystemStandardNotesPanel links check-box events from a SystemStandardNotesPanel to each
 * note. Ticking appends the note text as a comma-separated entry and unticking removes it, both
 * through setText, which in turn updates the SystemNote. The text fields also serve as this
 * container's spell-check targets.
 */
package com.obbelio.ui;

import com.obbelio.data.SystemNote;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class SystemNotesPanel
    extends JPanel
    implements CheckableContainer
{

    /**
     * Replaces its note with the whole document text on any change. setText on a field fires a
     * removal and then an insertion, so the note briefly holds the intermediate text before ending
     * with the full new value.
     */
    private class NoteUpdater
        implements DocumentListener
    {

        private final SystemNote mSystemNote;

        public NoteUpdater(SystemNote systemNote)
        {
            mSystemNote = systemNote;
        }

        @Override
        public void changedUpdate(DocumentEvent event)
        {
            updateNote(event);
        }

        @Override
        public void insertUpdate(DocumentEvent event)
        {
            updateNote(event);
        }

        @Override
        public void removeUpdate(DocumentEvent event)
        {
            updateNote(event);
        }

        public void updateNote(DocumentEvent event)
        {
            try
            {
                mSystemNote
                    .setNote(event.getDocument().getText(0,
                        event.getDocument().getLength()));
            }
            catch (BadLocationException e)
            {
            }
        }
    }

    private final JLabel[] mSystemLabels;
    private final JTextField[] mTextFields;
    private final SystemNote[] mSystemNotes;
    
    private final ArrayList<JTextComponent> checkableComponents = new ArrayList<JTextComponent>();

    public SystemNotesPanel(SystemNote[] systemNotes)
    {
        super(new GridBagLayout());

        mSystemNotes = systemNotes;
        mSystemLabels = new JLabel[mSystemNotes.length];
        mTextFields = new JTextField[mSystemNotes.length];

        for (int i = 0; i < mTextFields.length; i++)
        {
            SystemNote note = mSystemNotes[i];
            String shortName;

            // Names over ten characters are cut to their first nine: "Electrical" stays whole,
            // while "Electricals" shows as "Electrica"; the tooltip still carries the full name.
            if (note.getName().length() > 10)
            {
                shortName = note.getName().substring(0, 9);
            }
            else
            {
                shortName = note.getName();
            }

            mSystemLabels[i] = new JLabel(shortName, SwingConstants.LEFT);
            mSystemLabels[i].setToolTipText(note.getName());
            mSystemLabels[i].setBorder(BorderFactory.createEmptyBorder(0, 2, 0,
                4));
            mTextFields[i] = new JTextField(mSystemNotes[i].getNote());
            checkableComponents.add(mTextFields[i]);
            new TextSelectionListener(mTextFields[i]);
            mTextFields[i].getDocument().addDocumentListener(
                new NoteUpdater(note));
            // Each field has a left line, and every field but the last has a bottom line, drawing
            // separators between rows without doubling the panel's outer border.
            mTextFields[i].setBorder(BorderFactory
                .createMatteBorder(0, 1, i == mTextFields.length - 1 ? 0 : 1,
                    0, Color.black));
        }

        setBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createLineBorder(Color.black, 1), BorderFactory
            .createEmptyBorder(0, 3, 0, 0)));
        setBackground(Color.white);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.weighty = 0.0;
        c.weightx = 0.0;
        // With a fixed gridx, RELATIVE puts each component in the next free row of its column, so
        // the labels and the fields, added in separate loops, line up row by row.
        c.gridy = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        for (int i = 0; i < mSystemLabels.length; i++)
        {
            add(mSystemLabels[i], c);
        }

        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        for (int i = 0; i < mTextFields.length; i++)
        {
            add(mTextFields[i], c);
        }
    }

    public void attachToSystemStandardNotesPanel(
        SystemStandardNotesPanel notesPanel)
    {
        for (int i = 0; i < mSystemNotes.length; i++)
        {
            final SystemNote systemNote = mSystemNotes[i];
            final JTextField textField = mTextFields[i];
            // The listener expects the property name to be the note text and the new value to be a
            // Boolean selection.
            notesPanel.addPropertyChangeListener(mSystemNotes[i],
                new PropertyChangeListener()
                {

                    @Override
                    public void propertyChange(PropertyChangeEvent event)
                    {
                        Boolean selected = (Boolean)event.getNewValue();
                        String noteEventText = event.getPropertyName();
                        String note = systemNote.getNote();

                        if (selected.booleanValue())
                        {
                            // The separator is added only when the note isn't empty: "" plus
                            // "Leak" gives "Leak", and "Crack" plus "Leak" gives "Crack, Leak".
                            textField.setText(note
                                + ((note.length() == 0 ? "" : ", ") + noteEventText));
                        }
                        else
                        {
                            // Removes the last whole entry along with a following ", " when
                            // present, or else a preceding one. "A, B, C" minus "B" gives "A, C",
                            // and "A, B" minus "B" gives "A". Text not found as an entry leaves the
                            // note unchanged.
                            int index = note.lastIndexOf(noteEventText);
                            while (index > -1 && !((index == 0 || note.startsWith(", ", index - 2))
                                && (index + noteEventText.length() == note.length() || note.startsWith(", ", index + noteEventText.length()))))
                                index = note.lastIndexOf(noteEventText, index - 1);

                            if (index > -1)
                            {
                                // When ", " follows the entry, the entry and that separator are
                                // cut: in "A, B, C" minus "B" the index is 3 and characters 4 and
                                // 5 are ", ", giving "A, " plus "C".
                                if ((note.length() >= (index
                                    + noteEventText.length() + 2))
                                    && (note.charAt((index + noteEventText
                                        .length() + 0)) == ',')
                                    && (note.charAt((index + noteEventText
                                        .length() + 1)) == ' '))
                                {
                                    textField
                                        .setText(note.substring(0, index)
                                            + note
                                                .substring(index
                                                    + noteEventText.length() + 2,
                                                    note.length()));
                                }
                                else
                                {
                                    // Otherwise the entry is last, so the ", " before it is cut as
                                    // well: "A, B" minus "B" keeps substring(0, 1), giving "A"; a
                                    // note that is only the entry, at index 0, becomes empty.
                                    textField
                                        .setText(note.substring(0, index > 0 ? index - 2 : index)
                                            + note.substring(index
                                                + noteEventText.length(), note
                                                .length()));
                                }
                            }
                        }
                    }
                });
        }
    }

    @Override
    public void addToChecker(SpellChecker checker)
    {
        checker.addComponents(checkableComponents);
    }

    @Override
    public void removeFromChecker(SpellChecker checker)
    {
        checker.removeComponents(checkableComponents);
    }

    /**
     * A page check runs the same check over all the text fields.
     */
    @Override
    public boolean checkPage(SpellChecker checker)
    {
        return checkAll(checker);
    }

    @Override
    public boolean checkAll(SpellChecker checker)
    {
        return checker.checkComponents(checkableComponents);
    }
}
