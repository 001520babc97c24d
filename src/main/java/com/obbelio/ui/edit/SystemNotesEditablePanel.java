/*
 * Edits the system notes of one category as a vertical list of rows, each pairing a name field
 * with a value field whose typing is copied straight into its SystemNote. The items array and the
 * category's system notes array are kept in the same order: add, duplicate, remove and move change
 * both at the same index, then rebuild the rows, rebind the check box listeners and fire property
 * change events whose source is the affected note. Selection is a single shared row, changed by
 * mouse presses, by these edits, or by check box selection events from an attached standard notes
 * panel, whose check box toggles and label edits rewrite the matching value field.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.Category;
import com.obbelio.data.SettingsStorage;
import com.obbelio.data.SystemNote;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.TextSelectionListener;
import com.obbelio.ui.Util;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellChecker;
import com.obbelio.utils.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Used to edit system notes, which consist of a label (e.g. hpi) and a value (text)
 */
public class SystemNotesEditablePanel extends JPanel implements CheckableContainer {
    private int NOTE_COUNTER = 1;
    /**
     * Base font for the name fields, scaled through the settings each time a row is created.
     */
    private static final Font MONOSPACED_FONT = new Font("Monospaced", Font.BOLD, 12);

    /**
     * Rows in display order; index i is kept showing category.getSystemNotes()[i], which
     * updateCheckBoxUpdater and the label listener methods rely on.
     */
    private Item[] items;
    /**
     * The one highlighted row, or null when nothing is selected; shared by the mouse handler, the
     * edit methods and the standard notes listener.
     */
    private Item selectedItem = null;

    private final Category category;
    private final CategoryEditablePanel categoryPanel;
    /**
     * Carries the ITEM_* events; every event's source is a SystemNote and both old and new values
     * are null.
     */
    private final SwingPropertyChangeSupport itemsPropertyChangeSupport;
    private SystemStandardNotesEditablePanel systemStandardNotesEditablePanel;

    /**
     * One listener per note, in notes order, registered on the standard notes panel; kept so the
     * next rebuild can unregister each one under its own note before creating new ones.
     */
    private CheckBoxUpdater[] checkBoxUpdaters = null;
    private final ArrayList<JTextComponent> checkableComponents = new ArrayList<JTextComponent>();

    /**
     * Checker the panel is currently registered with, or null; insertDataEntry and removeDataEntry
     * use it so rows added or removed later join or leave the same checker.
     */
    private SpellChecker currentChecker;

    /**
     * Property names of the events delivered to listeners added with
     * addItemPositionChangeListener.
     */
    public static final String ITEM_MOVED_UP_PROPERTY = "item_moved_up";
    public static final String ITEM_MOVED_DOWN_PROPERTY = "item_moved_down";
    public static final String ITEM_REMOVED_PROPERTY = "item_removed";
    public static final String ITEM_ADDED_PROPERTY = "item_added";
    public static final String ITEM_SELECTED_PROPERTY = "item_selected";


    /**
     * Returns the category's notes, in the same order as the rows.
     */
    public SystemNote[] getNotes() {
        return category.getSystemNotes();
    }

    /**
     * One row: a fixed width name field and a stretching value field, each copying its whole text
     * into the note on every document change.
     */
    public final class Item extends JPanel implements CheckableContainer {
        private final JTextField systemLabel;
        private final JTextField labelValue;
        private final SystemNote note;

        public final JTextField getValueField() {
            return labelValue;
        }

        public final JTextField getSystemLabel() {
            return systemLabel;
        }

        public final SystemNote getNote() {
            return note;
        }

        public Item(SystemNote note) {
            super(new GridBagLayout());

            this.note = note;

            // Nine columns wide; caret at 0 keeps the start of a long name visible, and the
            // tooltip shows the name the row was built with.
            systemLabel = new JTextField(note.getName(), 9);
            systemLabel.setHorizontalAlignment(JTextField.LEFT);
            systemLabel.setCaretPosition(0);
            systemLabel.setFont(
                    SettingsStorage.instance().scaledFont(MONOSPACED_FONT)
            );
            systemLabel.setToolTipText(note.getName());
            systemLabel.setBorder(
                    BorderFactory.createEmptyBorder(0, 2, 0, 4)
            );
            systemLabel.getDocument()
                    .addDocumentListener(new LabelUpdater(note));

            labelValue = new JTextField(note.getNote(), 12);
            new TextSelectionListener(labelValue);
            labelValue.setBorder(
                    BorderFactory.createMatteBorder(
                            0,
                            1/*left*/,
                            1/*bottom*/,
                            0,
                            Color.black
                    )
            );
            labelValue.getDocument().addDocumentListener(new NoteUpdater(note));

            GridBagConstraints c = new GridBagConstraints();

            c.gridx = 0;
            c.weighty = 0;
            c.weightx = 0;
            c.gridy = GridBagConstraints.RELATIVE;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            add(systemLabel, c);

            c.gridx = 1;
            // Only the value column gets weightx, so widening the row stretches the value field
            // while the name keeps its nine column width.
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            add(labelValue, c);

            // On press, highlights this row, clears the old highlight unless it is this row, makes
            // this row the selection and fires ITEM_SELECTED, even when it was already selected.
            Util
                    .addMouseListenerRecursive(
                            Item.this, new MouseAdapter() {
                                public void mousePressed(MouseEvent e) {
                                    hightlightItem(Item.this, true);
                                    if (Item.this != selectedItem) {
                                        hightlightItem(selectedItem, false);
                                    }
                                    selectedItem = Item.this;
                                    itemsPropertyChangeSupport.firePropertyChange(
                                            new PropertyChangeEvent(
                                                    selectedItem.getNote(),
                                                    ITEM_SELECTED_PROPERTY,
                                                    null, null
                                            )
                                    );
                                }
                            }

                    );
        }

        /**
         * Registers the name field with the checker; removeFromChecker undoes exactly this
         * registration.
         */
        public void addToChecker(final SpellChecker checker) {
            checker.addComponent(systemLabel);
        }

        public void removeFromChecker(final SpellChecker checker) {
            checker.removeComponent(systemLabel);
        }

        public boolean checkPage(SpellChecker checker) {
            return checkAll(checker);
        }

        /**
         * Short-circuits: the value field is checked only when the name field check returns true.
         */
        public boolean checkAll(SpellChecker checker) {
            return
                    checker.checkComponent(systemLabel)
                            && checker.checkComponent(labelValue);
        }
    }

    /**
     * Rebuilds the layout from the items array and must follow any change to it. Removes only Item
     * children, re-adds rows in array order, then refreshes the category panel's click listeners,
     * the check box updaters and the application view.
     */
    private void updateNotesUI() {
        // remove all existing items
        Component[] comps = getComponents();

        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            if (comp instanceof Item) {
                remove(comp);
            }
        }

        // reattach them in the correct order
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 1.0;
        c.weightx = 1.0;

        for (int j = 0; j < items.length; j++) {
            // Incremented before use, so rows land at gridy 1 to n; only their relative order
            // matters.
            c.gridy++;
            add(items[j], c);
        }

        this.categoryPanel.updateClickListeners();
        // Uses the standard notes panel without a null check, so attachToSystemStandardNotesPanel
        // has to have run before any rebuild.
        this.updateCheckBoxUpdater();

        IQApp.instance().refresh();
    }

    /**
     * Swaps the selected row with its neighbour above (isUp) or below, in both items and the
     * category notes, so the two arrays stay aligned. For [A, B, C] with B selected, moving up
     * gives [B, A, C] and fires ITEM_MOVED_UP then ITEM_SELECTED, both sourced from B. At the top
     * or bottom edge nothing changes and no event fires, but focus still moves to the selected
     * name field.
     */
    public void moveNoteUpDown(boolean isUp) {
        if (null != selectedItem) {

            if (isUp) {
                for (int i = 0; i < items.length; i++) {
                    if (items[i] == selectedItem) {
                        if (i >= 1) {
                            Item item = this.items[i - 1];

                            // swap the order of items in our cache
                            this.items[i - 1] = selectedItem;
                            this.items[i] = item;

                            // also swap order in the system notes array
                            SystemNote note = this.category.getSystemNotes(i - 1);
                            this.category.setSystemNotes(i - 1, selectedItem.getNote());
                            this.category.setSystemNotes(i, note);

                            this.itemsPropertyChangeSupport.firePropertyChange(
                                    new PropertyChangeEvent(
                                            selectedItem.getNote(),
                                            ITEM_MOVED_UP_PROPERTY,
                                            null, null
                                    )
                            );

                            this.itemsPropertyChangeSupport.firePropertyChange(
                                    new PropertyChangeEvent(
                                            selectedItem.getNote(),
                                            ITEM_SELECTED_PROPERTY,
                                            null, null
                                    )
                            );
                            updateNotesUI();
                        }
                        // Stop at the selected row whether or not it moved.
                        break;
                    }
                }
            } else {
                for (int i = 0; i < items.length; i++) {
                    if (items[i] == selectedItem) {
                        if (i < items.length - 1) {
                            Item item = items[i + 1];

                            // swap the order of items in our cache
                            items[i + 1] = selectedItem;
                            items[i] = item;

                            // also swap order in the system notes array
                            SystemNote note = this.category.getSystemNotes(i + 1);
                            this.category.setSystemNotes(i + 1, selectedItem.getNote());
                            this.category.setSystemNotes(i, note);

                            this.itemsPropertyChangeSupport.firePropertyChange(
                                    new PropertyChangeEvent(
                                            selectedItem.getNote(),
                                            ITEM_MOVED_DOWN_PROPERTY,
                                            null, null
                                    )
                            );
                            this.itemsPropertyChangeSupport.firePropertyChange(
                                    new PropertyChangeEvent(
                                            selectedItem.getNote(),
                                            ITEM_SELECTED_PROPERTY,
                                            null, null
                                    )
                            );
                            updateNotesUI();
                        }
                        // Required here: after the swap the selected row sits at i + 1, so without
                        // this break the loop would meet it again and keep moving it down to the
                        // bottom.
                        break;
                    }
                }
            }

            selectedItem.systemLabel.requestFocus();
        }
    }

    /**
     * Returns the position of selectedItem, not of the argument, which only guards against null;
     * every caller passes selectedItem. Returns -1 when nothing matches.
     */
    private int getSelectedIndex(Item item) {
        if (null != item) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == selectedItem) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Puts a new row for note at index, shifting later rows down one, and inserts the note into
     * the category at the same index. For [A, B] and index 1 the result is [A, N, B]; index equal
     * to items.length appends. The layout is not touched; callers rebuild with updateNotesUI.
     */
    private void insertDataEntry(SystemNote note, int index) {
        Item newItem = new Item(note);

        // Registers the new row with the active checker, matching the rows registered in
        // addToChecker.
        if (currentChecker != null) {
            newItem.addToChecker(currentChecker);
        }

        Item[] newItems = new Item[items.length + 1];

        // copy the first part
        for (int i = 0; i < index; i++) {
            newItems[i] = items[i];
        }

        // insert the new item
        newItems[index] = newItem;

        // and the second part
        for (int i = index, j = index + 1; i < items.length; i++) {
            newItems[j++] = items[i];
        }

        items = newItems;
        category.addSystemNote(index, note);
    }

    /**
     * Adds an empty note above the selected row, or at the end when nothing is selected, and
     * selects it. With [A, B, C] and B selected, index is 1, the list becomes [A, N, B, C], and B,
     * now at index 2, loses its highlight.
     */
    public void addNote() {
        SystemNote newNote = new SystemNote();

        int index = null != selectedItem ? getSelectedIndex(selectedItem) : items.length;
        insertDataEntry(newNote, index);
        selectedItem = items[index];
        // The row just pushed down was the old selection; when the note was appended there is no
        // such row.
        if (index < items.length - 1) {
            hightlightItem(items[index + 1], false);
        }
        hightlightItem(items[index], true);

        // the added must fire before the selection changed
        itemsPropertyChangeSupport.firePropertyChange(
                new PropertyChangeEvent(
                        newNote, ITEM_ADDED_PROPERTY,
                        null, null
                )
        );

        this.itemsPropertyChangeSupport.firePropertyChange(
                new PropertyChangeEvent(
                        newNote, ITEM_SELECTED_PROPERTY,
                        null, null
                )
        );

        updateNotesUI();

        // now focus on the text field label
        selectedItem.systemLabel.requestFocus();
    }

    /**
     * Drops the row at index from items and the note at the same index from the category; a
     * negative index, as getSelectedIndex returns on no match, leaves both unchanged.
     */
    private void removeDataEntry(int index) {
        if (index >= 0) {
            if (currentChecker != null) {
                items[index].removeFromChecker(currentChecker);
            }

            // build the new item array, and fill it with all the items
            // except the one that is being removed
            Item newItems[] = new Item[items.length - 1];
            for (int i = 0; i < index; i++) {
                newItems[i] = items[i];
            }

            for (int i = index + 1; i < items.length; i++) {
                newItems[i - 1] = items[i];
            }

            items = newItems;
            category.removeSystemNote(index);
        }
    }

    /**
     * Removes the selected row after picking the next selection: the row above it, the row below
     * when it is first, or none when it is the only row. Events fire as ITEM_SELECTED and
     * ITEM_REMOVED for the removed note, then ITEM_SELECTED for the new selection if any. With [A,
     * B, C] and A selected, B becomes the selection and the list becomes [B, C].
     */
    public void removeNote() {
        if (null != selectedItem) {
            int index = getSelectedIndex(selectedItem);
            SystemNote selectedNote = selectedItem.getNote();

            // first set the next selected item
            if (items.length > 1 && index <= items.length - 1 && index > 0) {
                // select the previous item if the removed one is not the first
                selectedItem = items[index - 1];
                hightlightItem(items[index - 1], true);
            } else if (items.length > 1 && index == 0) {
                selectedItem = items[index + 1];
                hightlightItem(items[index + 1], true);
            } else if (items.length == 1 && index == 0) {
                selectedItem = null;
            }

            // The index was taken before this call; afterwards items is one shorter.
            removeDataEntry(index);

            itemsPropertyChangeSupport.firePropertyChange(
                    new PropertyChangeEvent(
                            selectedNote, ITEM_SELECTED_PROPERTY,
                            null, null
                    )
            );

            itemsPropertyChangeSupport.firePropertyChange(
                    new PropertyChangeEvent(
                            selectedNote, ITEM_REMOVED_PROPERTY,
                            null, null
                    )
            );

            // Fires only when another row remains to be selected.
            if (null != selectedItem) {
                itemsPropertyChangeSupport.firePropertyChange(
                        new PropertyChangeEvent(
                                selectedItem.getNote(), ITEM_SELECTED_PROPERTY,
                                null, null
                        )
                );
            }

            updateNotesUI();

            if (null != selectedItem) {
                selectedItem.systemLabel.requestFocus();
            }
        }
    }

    /**
     * Builds one row per note of the panel's category in notes order. gridy starts at RELATIVE
     * (-1) and is incremented before each add, so rows go at 0, 1 and on. No check box updaters
     * exist until attachToSystemStandardNotesPanel runs.
     */
    public SystemNotesEditablePanel(CategoryEditablePanel panel) {
        super(new GridBagLayout());
        itemsPropertyChangeSupport = new SwingPropertyChangeSupport(this);

        this.categoryPanel = panel;
        this.category = panel.getCategory();

        items = new Item[category.getSystemNotes().length];

        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 1.0;
        c.weightx = 1.0;

        int i;
        for (i = 0; i < category.getSystemNotes().length; i++) {
            SystemNote note = category.getSystemNotes()[i];
            Item item = new Item(note);
            items[i] = item;
            c.gridy++;
            add(items[i], c);
        }

        setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(Color.black, 1),
                        BorderFactory.createEmptyBorder(0, 3, 0, 0)
                )
        );
        setBackground(Color.white);
    }

    /**
     * Paints a row and its children light gray when selected, white otherwise; null does nothing,
     * so callers can pass selectedItem even when it is unset.
     */
    public void hightlightItem(JComponent item, boolean isSelected) {
        if (item != null) {
            if (isSelected) {
                Util.setBackgroundRecursive(item, Color.LIGHT_GRAY);
            } else {
                Util.setBackgroundRecursive(item, Color.WHITE);
            }
        }
    }

    /**
     * Adds listener to the name field of each row whose note is the same object as note, matched
     * by identity; with no match nothing happens.
     */
    public void addLabelChangeListener(SystemNote note, DocumentListener listener) {
        // Holds only when assertions are enabled; the loop relies on items and notes having the
        // same length and order.
        assert items.length == category.getSystemNotes().length;

        for (int i = 0; i < items.length; i++) {
            if (category.getSystemNotes()[i] == note) {
                items[i].getSystemLabel().getDocument().addDocumentListener(listener);
            }
        }
    }

    /**
     * Undoes addLabelChangeListener for the same note and listener.
     */
    public void removeLabelChangeListener(SystemNote note, DocumentListener listener) {
        assert items.length == category.getSystemNotes().length;

        for (int i = 0; i < items.length; i++) {
            if (category.getSystemNotes()[i] == note) {
                items[i].getSystemLabel().getDocument().removeDocumentListener(listener);
            }
        }
    }

    /**
     * The listener receives every ITEM_* event, not only moves, because it is registered for all
     * property names.
     */
    public void addItemPositionChangeListener(PropertyChangeListener listener) {
        itemsPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Stores the standard notes panel and follows its check box selections: when a
     * CHECKBOX_SELECTED_PROPERTY event names a note shown here, that row becomes the highlighted
     * selection without firing ITEM_SELECTED. Then binds one check box updater per note.
     */
    public void attachToSystemStandardNotesPanel(
            SystemStandardNotesEditablePanel pNotesPanel) {
        systemStandardNotesEditablePanel = pNotesPanel;
        systemStandardNotesEditablePanel.addCheckBoxPositionChangeListener(
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent event) {
                        // The source is cast before the property name is checked, so every event
                        // from that panel must carry a SystemNote as source.
                        SystemNote note = (SystemNote) event.getSource();
                        if (event.getPropertyName().equals(SystemStandardNotesEditablePanel.CHECKBOX_SELECTED_PROPERTY)) {
                            for (int i = 0; i < items.length; i++) {
                                if (items[i].getNote() == note) {
                                    hightlightItem(selectedItem, false);
                                    selectedItem = items[i];
                                    hightlightItem(selectedItem, true);
                                    break;
                                }
                            }

                        }
                    }
                }
        );
        this.updateCheckBoxUpdater();

    }

    /**
     * Replaces the check box listeners with one per current note, each bound to the value field of
     * the row at the same index, so items and notes must be in matching order when this runs.
     */
    public void updateCheckBoxUpdater() {
        if (null != checkBoxUpdaters) {
            // After an add, move or remove, the notes are no longer in the order the old updaters
            // were registered in, so each old updater is unregistered under its own note.
            for (int i = 0; i < checkBoxUpdaters.length; i++) {
                systemStandardNotesEditablePanel.removePropertyChangeListener(
                        checkBoxUpdaters[i].note, checkBoxUpdaters[i]
                );
            }
        }
        checkBoxUpdaters = new CheckBoxUpdater[category.getSystemNotes().length];
        for (int i = 0; i < category.getSystemNotes().length; i++) {
            SystemNote systemNote = category.getSystemNotes()[i];
            checkBoxUpdaters[i] =
                    new CheckBoxUpdater(systemNote, items[i].getValueField());
            systemStandardNotesEditablePanel.addPropertyChangeListener(
                    systemNote, checkBoxUpdaters[i]
            );
        }
    }

    public void addToChecker(SpellChecker checker) {
        for (int i = 0; i < items.length; i++) {
            items[i].addToChecker(checker);
        }
        // Remembered so rows inserted later are registered with the same checker.
        currentChecker = checker;
    }

    public void removeFromChecker(SpellChecker checker) {
        for (int i = 0; i < items.length; i++) {
            items[i].removeFromChecker(checker);
        }
        // Cleared so later inserts and removals no longer touch the checker.
        currentChecker = null;
    }

    public boolean checkPage(SpellChecker checker) {
        return checkAll(checker);
    }

    /**
     * Checks rows top to bottom and stops at the first that returns false; an empty panel returns
     * true.
     */
    public boolean checkAll(SpellChecker checker) {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].checkAll(checker)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Rewrites one note's value field when the standard notes panel reports a change for that
     * note. setText fires the row's NoteUpdater, which stores the new text in the note.
     */
    private final static class CheckBoxUpdater
            implements PropertyChangeListener {
        private final SystemNote note;
        private final JTextField valueField;

        public CheckBoxUpdater(SystemNote note, JTextField valueField) {
            this.note = note;
            this.valueField = valueField;
        }

        public void propertyChange(PropertyChangeEvent pEvent) {
            // A check box source reports a label edit: only while that box is selected and the
            // property is TEXT_CHANGED_PROPERTY, the last whole-word match of the old label is
            // replaced by the new one. In "fever, cough" renaming "cough" (at 7) to "dry cough"
            // gives "fever, dry cough".
            if (pEvent.getSource() instanceof JCheckBox) {
                if (((JCheckBox) pEvent.getSource()).isSelected() &&
                        pEvent.getPropertyName().equals(JCheckBox.TEXT_CHANGED_PROPERTY)) {

                    String oldText = (String) pEvent.getOldValue();
                    String newText = (String) pEvent.getNewValue();
                    String noteText = note.getNote();

                    // find the last occurrence of the old text as a word
                    int index = StringUtils.lastIndexOfWord(noteText, oldText);
                    if (index >= 0) {
                        valueField.setText(
                                noteText.substring(0, index)
                                        + newText
                                        + noteText.substring(index + oldText.length()));
                    }
                }

            } else {
                // Any other source uses the property name as the text and the Boolean new value as
                // the selected state; a null new value fails on unboxing.
                Boolean selected = (Boolean) pEvent.getNewValue();
                String noteEventText = pEvent.getPropertyName();
                String noteText = note.getNote();

                // selected or unselected
                if (selected) {
                    // Appends the text, adding ", " only when the note already has text: ""
                    // becomes "cough", "fever" becomes "fever, cough".
                    valueField.setText(noteText
                            + (noteText.length() == 0 ? "" : ", ")
                            + noteEventText);
                } else {
                    // try first removing a comma before it followed by space
                    // otherwise just remove the text
                    int index = StringUtils.lastIndexOfWord(noteText, noteEventText);
                    if (index > -1) {
                        if (index >= 2 && noteText.substring(index - 2, index).equals(", ")) {
                            valueField.setText(
                                    noteText.substring(0, index - 2) +
                                            noteText.substring(index + noteEventText.length(), noteText.length())
                            );
                        } else {
                            valueField.setText(
                                    noteText.substring(0, index) +
                                            noteText.substring(index + noteEventText.length(), noteText.length())
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the note's name equal to the whole name field text after every insert, remove or
     * attribute change.
     */
    private final static class LabelUpdater implements DocumentListener {
        private final SystemNote note;

        public LabelUpdater(SystemNote note) {
            this.note = note;
        }

        public void insertUpdate(DocumentEvent e) {
            setNoteLabel(e);
        }

        public void removeUpdate(DocumentEvent e) {
            setNoteLabel(e);
        }

        public void changedUpdate(DocumentEvent e) {
            setNoteLabel(e);
        }

        private void setNoteLabel(DocumentEvent event) {
            try {
                note.setName(
                        event.getDocument().getText(
                                0, event.getDocument().getLength()
                        )
                );
            } catch (BadLocationException e) {
                // this can't happen!
            }
        }
    }

    /**
     * Same as LabelUpdater for the note text, fed by the value field, including text written by
     * CheckBoxUpdater.
     */
    private final static class NoteUpdater implements DocumentListener {
        private final SystemNote note;


        public NoteUpdater(SystemNote note) {
            this.note = note;
        }

        public void changedUpdate(DocumentEvent pEvent) {
            updateNote(pEvent);
        }

        public void insertUpdate(DocumentEvent pEvent) {
            updateNote(pEvent);
        }

        public void removeUpdate(DocumentEvent pEvent) {
            updateNote(pEvent);
        }

        public void updateNote(DocumentEvent pEvent) {
            try {
                note.setNote(pEvent.getDocument().getText(0, pEvent.getDocument().getLength()));
            } catch (BadLocationException e) {
                // this cannot happen
            }
        }
    }

    /**
     * Inserts a clone of the selected note directly above it and selects the clone, with the same
     * events, rebuild and focus steps as addNote; returns at once when nothing is selected. With
     * [A, B] and B selected, the result is [A, B', B] with B' selected.
     */
    public void duplicateNote() {
        if (null == selectedItem) {
            return;
        }

        int index = null != selectedItem ? getSelectedIndex(selectedItem) : items.length;

        // insert the duplicate note at the position of the current one
        SystemNote dup = (SystemNote) selectedItem.getNote().clone();
        // Same insertion as addNote, so the clone lands at the original's index and the original
        // moves down one.
        insertDataEntry(dup, index);

        selectedItem = items[index];
        if (index < items.length - 1) {
            hightlightItem(items[index + 1], false);
        }

        hightlightItem(items[index], true);

        // the added must fire before the selection changed
        itemsPropertyChangeSupport.firePropertyChange(
                new PropertyChangeEvent(
                        dup, ITEM_ADDED_PROPERTY,
                        null, null
                )
        );

        this.itemsPropertyChangeSupport.firePropertyChange(
                new PropertyChangeEvent(
                        dup, ITEM_SELECTED_PROPERTY,
                        null, null
                )
        );

        updateNotesUI();

        // now focus on the text field label
        selectedItem.systemLabel.requestFocus();
    }
}
