package com.obbelio.ui.edit;

import com.obbelio.data.BaseInspectionItem;
import com.obbelio.data.InspectionItem;
import com.obbelio.data.PhotoCaptionItem;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.IStandardNotesPanel;
import com.obbelio.ui.image.ImageEditorTab;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellChecker;
import com.obbelio.utils.DocumentPdfWrapFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.text.AbstractDocument;

/**
 * Keeps three sequences in the same order: the notes array, the checkbox rows in mNotesBox and the
 * inspection item's note items. Every add, delete or move updates all three, so changing only one
 * leaves indexes pointing at the wrong note.
 */
public class StandardNotesEditablePanel extends JPanel implements CheckableContainer, IStandardNotesPanel {

	public final static String DELIMITER = ";";

	// These prefixes are the prefix of the main label for the standard notes panel
	public final static String INSPECTION_ITEM_TITLE_PREFIX = "Custom Notes for Item - ";
	public final static String PHOTO_CAPTION_ITEM_PREFIX = "Photo Titles for Category - ";
	public static final String LABEL_SUFFIX = ":";
	public static final Color LIGHT_GREEN_BACKGROUND = new Color(193, 255, 192);

	private final String prefix;
	private Color mBackground;
	private final JLabel mTitle;
	private final Box mNotesBox;
	private final ArrayList<MultilineCheckBoxEditable> mCheckBoxes;
	private final JLabel mNoNotesLabel;
	private final BaseInspectionItem mInspectionItem;
	private final SwingPropertyChangeSupport mPropertyChangeSupport;
	public MultilineCheckBoxEditable.MultilineLabel selectedNote = null;
	public MultilineCheckBoxEditable[] notes;
	private SpellChecker currentChecker;
	public CategoryEditablePanel mCategoryPanel;

	public StandardNotesEditablePanel(BaseInspectionItem pInspectionItem, CategoryEditablePanel pCategoryPanel) {
		super(new BorderLayout());
		// The title prefix is fixed here by item type and is used by every later getTitle call.
		if (pInspectionItem instanceof PhotoCaptionItem) {
			prefix = PHOTO_CAPTION_ITEM_PREFIX;
		} else {
			prefix = INSPECTION_ITEM_TITLE_PREFIX;
		}
		mInspectionItem = pInspectionItem;
		mBackground = LIGHT_GREEN_BACKGROUND;
		notes = new MultilineCheckBoxEditable[5];
		mTitle = new JLabel("Custom Notes", SwingConstants.CENTER);
		mNotesBox = Box.createVerticalBox();
		mCheckBoxes = new ArrayList<MultilineCheckBoxEditable>(15);
		mCategoryPanel = pCategoryPanel;
		// Five checkboxes are made up front; showStandardNotes then replaces the five-slot notes
		// array with one sized to the item's note count.
		for (int i = 0; i < 5; i++) {
			mCheckBoxes.add(makeCheckBox(false, ""));
		}
		mNoNotesLabel = new JLabel("There are no notes defined for this item.");
		mPropertyChangeSupport = new SwingPropertyChangeSupport(this);

		mTitle.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		mNotesBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 8, 4, 8), BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));
		setBackground(mBackground);
		setBorder(BorderFactory.createLineBorder(Color.black, 1));
		mNoNotesLabel.setForeground(Color.gray);
		mNoNotesLabel.setBackground(mBackground);

		add(mTitle, BorderLayout.NORTH);
		add(mNotesBox, BorderLayout.CENTER);

		// Must stay last, since it reads prefix, mInspectionItem, mNotesBox and mNoNotesLabel, all
		// set above.
		showStandardNotesForItem(mInspectionItem);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pChangeListener) {
		// Listeners go to this panel's own support object, so they receive only the checkbox
		// toggle events fired in makeCheckBox, not JComponent bound-property changes.
		mPropertyChangeSupport.addPropertyChangeListener(pChangeListener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener pChangeListener) {
		mPropertyChangeSupport.removePropertyChangeListener(pChangeListener);
	}

	@Override
	public void refreshCheckBoxes() {
		refreshCheckBoxes(mInspectionItem.getNote());
	}

	@Override
	public void refreshCheckBoxes(String pNote) {
		for (MultilineCheckBoxEditable checkbox : mCheckBoxes) {
			// A box is ticked when its text occurs anywhere in the item's note as a substring, so
			// a short note whose text is part of a longer ticked note is ticked too.
			checkbox.getCheckBox().setSelected(mInspectionItem.getNote().indexOf(checkbox.getText()) > -1);
		}
	}

	@Override
	public void showStandardNotesForItem(BaseInspectionItem pItem) {
		changeBackground(LIGHT_GREEN_BACKGROUND);
		showStandardNotes(getTitle(pItem.getLabel(), pItem.getNameWithLinksAsA()), true);
	}

	public void updateTitle(InspectionItem pItem) {
		mTitle.setText(getTitle(pItem.getLabel(), pItem.getNameWithLinksAsA()));
	}

	public void hideStandardNotes() {
		// Empty label and name still give a title with the prefix, and false leaves the box
		// showing only the no-notes label.
		changeBackground(LIGHT_GREEN_BACKGROUND);
		showStandardNotes(getTitle("", ""), false);
	}

	private String getTitle(String pLabel, String pName) {
		// The html wrapper makes the JLabel render the text as HTML. Example: label "A1" and name
		// "Roof" give "<html>Custom Notes for Item - 'A1: Roof'</html>"; an empty label drops the
		// "A1: " part. pLabel must not be null.
		StringBuilder title = new StringBuilder("<html>");
		title.append(prefix);

		title.append("'");
		if (pLabel.length() > 0) {
			title.append(pLabel);
			title.append(LABEL_SUFFIX);
			title.append(" ");
		}

		title.append(pName);
		title.append("'");
		title.append("</html>");
		return title.toString();
	}

	private void showStandardNotes(String pTitle, boolean pToShow) {
		// Filled with the item's notes even when pToShow is false, so it always matches the
		// model; pToShow decides only whether the box shows them.
		notes = new MultilineCheckBoxEditable[mInspectionItem.getNoteItems().size()];
		// The rows are made anew below, so no old row stays selected, and the new rows' text
		// listeners have no selection to look up in the half-filled array.
		selectedNote = null;
		mTitle.setText(pTitle);
		mNotesBox.removeAll();
		int j = 0;
		if (mInspectionItem.getNoteItems().size() > 0) {
			int index = 0;
			for (String note : mInspectionItem.getNoteItems()) {
				MultilineCheckBoxEditable checkBox = getCheckBox(index++);
				MultilineCheckBoxEditable.MultilineLabel label = checkBox.getLabel();
				if (mInspectionItem instanceof PhotoCaptionItem) {
					AbstractDocument doc = (AbstractDocument) label.getDocument();
					doc.setDocumentFilter(new DocumentPdfWrapFilter(label, 2, ImageEditorTab.CAPTION_MAX_WIDTH));
				}
				// Pressing a note turns it grey and restores the previous selection to light
				// green; selectedNote is what add, delete, move and text edits act on.
				label.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent me) {
						if (null != selectedNote) {
							selectedNote.setBackground(LIGHT_GREEN_BACKGROUND);
						}
						label.setBackground(Color.lightGray);
						selectedNote = label;
					}
				});
				checkBox.setText(note);

				checkBox.setToolTipText(note);
				checkBox.setBackground(mBackground);
				notes[j] = checkBox;
				j++;
				if (pToShow) {
					mNotesBox.add(checkBox);
				}
			}
		}
		// The placeholder appears only when no checkbox row was added, so the box is never left
		// empty.
		if (mNotesBox.getComponentCount() == 0) {
			mNotesBox.add(mNoNotesLabel);
		}

		revalidate();
	}


	/**
	 * Scan the entire notes and make the label of each note component
	 * editable
	 */
	public void makeEditable() {
		MultilineCheckBoxEditable mc = null;
		// Only checkbox rows are made editable; the placeholder label is skipped.
		for (int i = 0; i < mNotesBox.getComponentCount(); i++) {
			if (mNotesBox.getComponent(i) instanceof MultilineCheckBoxEditable) {
				mc = (MultilineCheckBoxEditable) mNotesBox.getComponent(i);
				if (mc != null) {
					mc.getLabel().setEditable(true);
				}
			}
		}
	}//end makeEditable()

	/**
	 * Insert the given note at the specified index
	 *
	 * @param note  The note to insert
	 * @param index The index where the note is to be inserted
	 */
	private void insertDataEntry(MultilineCheckBoxEditable note, int index) {
		//Data model is backed by an array
		//Strategy: create a new array with one additional space
		//copy the old elements one by one and insert the new element to obtain the new array
		MultilineCheckBoxEditable[] newnotes = new MultilineCheckBoxEditable[notes.length + 1];

		// Copies notes before index, puts the new note at index, then shifts the rest up by one.
		// Example: length 3, index 1 gives [n0, new, n1, n2]. index may equal notes.length to
		// append. The item's note list and the spell checker get the same insertion so all stay
		// aligned.
		int j = 0;
		for (int i = 0; i < index; i++) {
			newnotes[i] = notes[i];
		}

		newnotes[index] = note;
		j = index + 1;
		for (int i = index; i < notes.length; i++) {
			newnotes[j++] = notes[i];
		}
		mInspectionItem.addNoteItem(index, note.getLabel().getText());
		notes = newnotes;
		if (currentChecker != null) {
			currentChecker.addComponent(note.getLabel());
		}
	}//end insertDataEntry()


	/**
	 * Get the index of the currently selected note
	 *
	 * @param selectedNote the currently selected note to look for
	 * @return The index (starting from 0) of the currently selected note
	 */
	private int getSelectedIndex(MultilineCheckBoxEditable.MultilineLabel selectedNote) {
		// Matches by identity with the label object, not by text, so two notes with equal text are
		// told apart. Returns -1 for null or a label not in notes.
		if (null != selectedNote) {
			for (int i = 0; i < notes.length; i++) {
				if (notes[i].getLabel() == selectedNote) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Add note to the panel; Insert occurs at the position of the currently
	 * selected note or at the end if no note is currently selected
	 */
	public void addNote(boolean duplicate) {
		// Inserts before the selected note, or appends when nothing is selected; a selection not
		// found in notes gives -1, which the else branch below also appends.
		final int index = null != selectedNote ? getSelectedIndex(selectedNote) : notes.length;

		// The placeholder is taken out only for a new blank note; duplicating while only the
		// placeholder is shown makes no note, so it stays.
		if (mNotesBox.getComponentCount() > 0) {
			Object firstComponent = mNotesBox.getComponent(0);
			if (firstComponent instanceof JLabel
					&& (!duplicate)) {
				mNotesBox.remove(mNoNotesLabel);
			}
		}
		MultilineCheckBoxEditable newNote;

		// A duplicate copies the selected note's tick state and text; with no selection, or no
		// note row first in the box, duplicate creates nothing.
		if (duplicate && mNotesBox.getComponentCount() > 0 && null != selectedNote) {
			Object firstComponent = mNotesBox.getComponent(0);
			if (firstComponent instanceof MultilineCheckBoxEditable) {
				newNote = makeCheckBox(notes[index].getCheckBox().isSelected(),
						notes[index].getLabel().getText());
			} else {
				newNote = null;
			}
		} else if (duplicate) {
			newNote = null;
		} else {
			newNote = makeCheckBox(false, "");
		}

		if (newNote != null) {//make sure note != null
			newNote.setEditable(true);
			newNote.getLabel().addMouseListener(new MouseListener() {

				@Override
				public void mousePressed(MouseEvent me) {
					if (null != selectedNote) {
						selectedNote.setBackground(LIGHT_GREEN_BACKGROUND);
					}
					newNote.getLabel().setBackground(Color.lightGray);
					selectedNote = newNote.getLabel();
				}

				@Override
				public void mouseClicked(MouseEvent me) {
				}

				@Override
				public void mouseReleased(MouseEvent me) {
				}

				@Override
				public void mouseEntered(MouseEvent me) {
				}

				@Override
				public void mouseExited(MouseEvent me) {
				}
			});

			// The new note takes the selected position, so the old selection shifts to index + 1
			// and is reset to light green while the new one is highlighted. Example: selected at 2
			// of 4, the new note goes to 2 and the old one to 3.
			if (index > -1) {//case: need to insert at given index
				insertDataEntry(newNote, index);
				selectedNote = notes[index].getLabel();

				if (index < notes.length - 1) {
					notes[index + 1].getLabel().setBackground(LIGHT_GREEN_BACKGROUND);
				}

				notes[index].getLabel().setBackground(Color.lightGray);

			} else { //add at end
				// Here index is -1; notes.length is read before insertDataEntry grows the array,
				// so this appends.
				insertDataEntry(newNote, notes.length);
				newNote.getLabel().setBackground(Color.lightGray);
				selectedNote = newNote.getLabel();
			}
			updateNotesUI();
			repaint();
			IQApp.instance().refresh();			
			// Both branches above set selectedNote, so it is non-null here.
			selectedNote.requestFocus();
		}//end if note != null

	}


	/**
	 * Update the list of notes displayed after adding or deleting or update a
	 * note
	 */
	private void updateNotesUI() {
		// Only checkbox rows are removed, so a placeholder label stays; all rows are then added
		// back in notes order, making the view match the array.
		Component[] comps = mNotesBox.getComponents();
		for (int i = 0; i < comps.length; i++) {//remove all notes from panel
			Component comp = comps[i];
			if (comp instanceof MultilineCheckBoxEditable) {
				mNotesBox.remove(comp);
			}
		}

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 1.0; //request any extra vertical space
		c.weightx = 1.0;
		//add all notes again to the panel
		for (int j = 0; j < notes.length; j++) {
			mNotesBox.add(notes[j]);
		}
		if (mCategoryPanel != null) {
			// Runs after the rows are replaced so the category panel acts on the new components.
			mCategoryPanel.updateClickListeners();
		}

		validate();
		repaint();

	}

	/**
	 * Delete the selected note from the panel
	 */
	public void deleteNote() {
		// Deletes from the model first, then rebuilds the box from the remaining checkbox rows.
		// Selection moves to the note above the deleted one, or to the one that slid into its
		// place when the first note was deleted. Example: deleting index 0 of 3 selects the former
		// index 1.
		MultilineCheckBoxEditable mc = null;
		Vector checkboxStorage = new Vector();

		//Get index of note to be deleted; with no note selected nothing is deleted
		int index = null != selectedNote ? getSelectedIndex(selectedNote) : -1;

		//delete note from data model
		removeDataEntry(index);

		//Look for the corresponding checkbox component from the view
		for (int i = 0; i < mNotesBox.getComponentCount(); i++) {
			Object o = mNotesBox.getComponent(i);
			if (o instanceof MultilineCheckBoxEditable) {
				checkboxStorage.add(mNotesBox.getComponent(i));
				if (((MultilineCheckBoxEditable) o).getLabel().equals(selectedNote)) {
					mc = (MultilineCheckBoxEditable) o;
				}
			}
		}
		checkboxStorage.remove(mc);
		mCheckBoxes.remove(mc);
		mNotesBox.removeAll();
		for (int i = 0; i < checkboxStorage.size(); i++) {
			mNotesBox.add((Component) checkboxStorage.get(i));
		}

		if (index > 0) {//set new selected note after deleting
			((MultilineCheckBoxEditable) checkboxStorage.get(index - 1)).getLabel().setBackground(Color.lightGray);
			selectedNote = ((MultilineCheckBoxEditable) checkboxStorage.get(index - 1)).getLabel();
		} else {
			if (checkboxStorage.size() > 0 && index == 0) {
				((MultilineCheckBoxEditable) checkboxStorage.get(index)).getLabel().setBackground(Color.lightGray);
				selectedNote = ((MultilineCheckBoxEditable) checkboxStorage.get(index)).getLabel();
			}
		}
		// An empty box gets the placeholder back, the same rule as in showStandardNotes.
		if (mNotesBox.getComponentCount() == 0) {//no more notes to display
			mNotesBox.add(mNoNotesLabel);
		}
		// With no constraint BorderLayout places the box in CENTER, where it already sits.
		add(mNotesBox);
		revalidate();		
		if (selectedNote != null) {
			selectedNote.requestFocus();
		}

	}//end deleteNote()


	/**
	 * Remove the note at the specified index from the data model
	 *
	 * @param index The index starting from 0 of the note to be removed
	 */
	private void removeDataEntry(int index) {
		// A negative index or an empty array leaves everything unchanged. The spell checker drops
		// the label before the array loses it, and the item's note list loses the same index,
		// keeping both aligned.
		if (index >= 0) {//i.e index is valid
			if (notes.length > 0) {
				if (currentChecker != null) {
					currentChecker.removeComponent(notes[index].getLabel());
				}
				//similar strategy as insertion
				MultilineCheckBoxEditable[] newitems = new MultilineCheckBoxEditable[notes.length - 1];
				for (int i = 0; i < index; i++) {
					newitems[i] = notes[i];
				}

				for (int i = index + 1; i < notes.length; i++) {
					newitems[i - 1] = notes[i];
				}
				mInspectionItem.removeNote(index);
				notes = newitems;
			}
		}//valid index
	}

	/**
	 * Move a note up or down
	 *
	 * @param up should the note be moved up?
	 */
	public void moveNoteUpDown(boolean up) {
		// Moves the selected note one step by reordering three things together: the item's note
		// list, the notes array and the box's components. A move past either end changes nothing,
		// but the box is still rebuilt.
		MultilineCheckBoxEditable mc = null;
		Vector checkboxStorage = new Vector();
		int index = 0;

		//Get all checkboxes ...
		for (int i = 0; i < mNotesBox.getComponentCount(); i++) {
			Object o = mNotesBox.getComponent(i);
			checkboxStorage.add(mNotesBox.getComponent(i));
			//..but keep note of the checkbox to move
			if (o instanceof MultilineCheckBoxEditable) {
				if (((MultilineCheckBoxEditable) o).getLabel().equals(selectedNote)) {
					mc = (MultilineCheckBoxEditable) o;
				}
			}
		}

		//get index of note to move
		index = checkboxStorage.indexOf(mc);

		// Runs before the bounds checks below and applies its own check against the item's note
		// count.
		updateDataEntry(index, up);

		if (up) {
			// Example: index 2 moving up swaps notes[1] and notes[2] and moves the component from
			// 2 to 1.
			if (mc != null && index > 0) {
				selectedNote = mc.getLabel();
				updateNotes(index, index - 1, mc);
				swapItemsInStorage(checkboxStorage, index - 1, mc);
			}
		}

		if (!up) {
			if (mc != null && index < mNotesBox.getComponentCount() - 1) {
				selectedNote = mc.getLabel();
				updateNotes(index, index + 1, mc);
				swapItemsInStorage(checkboxStorage, index + 1, mc);
			}
		}

		//Remove all defined components and add in the new ordre
		//that reflects the move up or down of the note in question
		mNotesBox.removeAll();
		for (int i = 0; i < checkboxStorage.size(); i++) {
			mNotesBox.add((JComponent) checkboxStorage.get(i));
		}
		add(mNotesBox);
		revalidate();
		if (selectedNote != null) {
			selectedNote.requestFocus();
		}

	}

	/**
	 * Change the ordre of the note in the data model. If <code>up</code> is
	 * true, the note is moved up. The index parameter specifies which index to
	 * operate on.
	 *
	 * @param index The index number of the note, starting at 0.
	 * @param up    if true it means move up else move down
	 */
	private void updateDataEntry(int index, boolean up) {
		if (index > -1) {
			String note = mInspectionItem.getNoteItem(index);
			if (up && index > 0) {
				mInspectionItem.removeNote(index);
				mInspectionItem.addNoteItem(index - 1, note);
			}
			if (!up && index < mInspectionItem.getNoteItems().size() - 1) {
				mInspectionItem.removeNote(index);
				mInspectionItem.addNoteItem(index + 1, note);
			}
		}
	}

	public JComponent getNoteBox() {
		return mNotesBox;
	}

	/**
	 * Move a component to a new position in the vector
	 *
	 * @param vec The vector containing components. Operation takes place on
	 *            that vector
	 * @param t   The new position of the component
	 * @param c   The component to move
	 */
	public void swapItemsInStorage(Vector vec, int t, JComponent c) {
		// Removal then insertion moves c to position t; for adjacent positions that is a swap.
		// Example: [A, B, C] with c = C and t = 1 gives [A, C, B].
		vec.removeElement(c);
		vec.insertElementAt(c, t);
	}

	public void updateNotes(int selectedIndex, int newIndex, MultilineCheckBoxEditable note) {
		// Swaps two entries in a copy and then replaces the array, so code still holding the old
		// array sees no change.
		MultilineCheckBoxEditable[] newnotes = new MultilineCheckBoxEditable[notes.length];
		for (int j = 0; j < notes.length; j++) {
			newnotes[j] = notes[j];
		}
		newnotes[selectedIndex] = notes[newIndex];
		newnotes[newIndex] = notes[selectedIndex];
		notes = newnotes;
	}

	private void changeBackground(Color pNewBackground) {
		// Compares with the panel's current colour so an unchanged background skips the three
		// setBackground calls.
		Color currentBackground = getBackground();
		if (!currentBackground.equals(pNewBackground)) {
			mBackground = pNewBackground;
			setBackground(mBackground);
			mNoNotesLabel.setBackground(mBackground);
			mNotesBox.setBackground(mBackground);
		}
	}

	private MultilineCheckBoxEditable getCheckBox(int pIndex) {
		MultilineCheckBoxEditable checkBox;

		if (mCheckBoxes.size() < pIndex) {
			checkBox = mCheckBoxes.get(pIndex);
		} else {
			checkBox = makeCheckBox(false, "");
			mCheckBoxes.add(pIndex, checkBox);
		}
		return checkBox;
	}

	private MultilineCheckBoxEditable makeCheckBox(boolean isSelected, String label) {
		final MultilineCheckBoxEditable checkBox = new MultilineCheckBoxEditable(label);

		checkBox.getCheckBox().setSelected(isSelected);

		checkBox.setBackground(mBackground);
		if (isSelected) {
			// A box created already ticked announces itself at once, with the note text as
			// property name, old FALSE and new TRUE.
			mPropertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, checkBox.getText(), !checkBox.getCheckBox().isSelected() ? Boolean.TRUE : Boolean.FALSE, checkBox.getCheckBox().isSelected() ? Boolean.TRUE : Boolean.FALSE));
		}
		//notify listeners when the checkbox is toggled
		checkBox.getCheckBox().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent pEvent) {
				// Runs after the toggle, so isSelected already holds the new state and the old
				// value is its negation.
				mPropertyChangeSupport.firePropertyChange(new PropertyChangeEvent(StandardNotesEditablePanel.this, checkBox.getText(), !checkBox.getCheckBox().isSelected() ? Boolean.TRUE : Boolean.FALSE, checkBox.getCheckBox().isSelected() ? Boolean.TRUE : Boolean.FALSE));
			}
		});
		//adding filter to the data
		if (mInspectionItem instanceof PhotoCaptionItem) {
			// Only photo caption notes get the DocumentPdfWrapFilter.
			AbstractDocument doc = (AbstractDocument) checkBox.getLabel().getDocument();
			doc.setDocumentFilter(new DocumentPdfWrapFilter(checkBox.getLabel(), 2, ImageEditorTab.CAPTION_MAX_WIDTH));
		}

		checkBox.getLabel().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent event) {
				setItemName(event);
			}

			@Override
			public void insertUpdate(DocumentEvent event) {
				setItemName(event);
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				setItemName(event);
			}

			private void setItemName(DocumentEvent event) {
				// Writes this label's text at the index of the selected note, not of this box, so
				// edits rely on the label being edited also being the one selected by a mouse
				// press. An index of -1 writes nothing.
				int selectedIndex = getSelectedIndex(selectedNote);

				if (selectedIndex >= 0) {
					mInspectionItem.setNoteItem(selectedIndex, checkBox.getLabel().getText());
				}

			}
		});

		return checkBox;
	}


	public void updateSystemNotesLabel(String itemName) {
		mTitle.setText(itemName);
	}

	@Override
	public void addToChecker(SpellChecker checker) {
		// Remembering the checker lets insertDataEntry and removeDataEntry keep it in step with
		// later adds and deletes.
		for (int i = 0; i < notes.length; i++) {
			MultilineCheckBoxEditable.MultilineLabel comp = notes[i].getLabel();
			checker.addComponent(comp);
		}
		currentChecker = checker;
	}

	@Override
	public void removeFromChecker(SpellChecker checker) {
		for (int i = 0; i < notes.length; i++) {
			MultilineCheckBoxEditable.MultilineLabel comp = notes[i].getLabel();
			checker.removeComponent(comp);
		}
		// With null, later inserts and deletes no longer touch the checker.
		currentChecker = null;
	}

	@Override
	public boolean checkPage(SpellChecker checker) {
		return checkAll(checker);
	}

	@Override
	public boolean checkAll(SpellChecker checker) {
		// Stops at the first label the checker reports false for; later labels are not checked.
		for (int i = 0; i < notes.length; i++) {
			MultilineCheckBoxEditable.MultilineLabel comp = notes[i].getLabel();
			boolean ok = checker.checkComponent(comp);
			if (!ok) {
				return false;
			}
		}
		return true;
	}

}//end class
