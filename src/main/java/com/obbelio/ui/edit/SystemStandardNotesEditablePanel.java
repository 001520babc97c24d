/*
 * Shows a category's system notes as a vertical, scrollable stack of titled checkbox panels, one
 * per note, with each box checked when its text appears in the note's comma-separated value.
 * Clicks, and item-selected events from the attached SystemNotesEditablePanel, set the selected
 * panel and the pressed checkbox index. The add, remove, move and item-edit methods act on that
 * selection. They reshape the panel array and then rebuild every panel from the category's notes,
 * binding title listeners and the category panel's click listeners again.
 * attachToSystemNotesEditablePanel has to run before any rebuild, since rebuilding registers title
 * listeners on that panel.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.Category;
import com.obbelio.data.SystemNote;
import com.obbelio.ui.JFastScrollPane;
import com.obbelio.ui.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.text.BadLocationException;

public class SystemStandardNotesEditablePanel extends JPanel {
	
	
	public static final String CHECKBOX_SELECTED_PROPERTY = "checkbox_selected";
	/**
	 * Fires CHECKBOX_SELECTED with the selected note as event source when a panel is clicked or
	 * rebuilt after an item change; listeners join through addCheckBoxPositionChangeListener.
	 */
	private final SwingPropertyChangeSupport checkboxesPropertyChangeSupport;
	public static final Font TITLE_BORDER_FONT = new Font("Serif", Font.BOLD | Font.ITALIC, 12);
	public static final Font CHECKBOX_FONT = new Font("SansSerif", Font.PLAIN, 11);
	public static final Color LIGHT_BLUE = new Color(151, 171, 247);
	
	/**
	 * Panels in category note order; the array is grown or shrunk by one before each rebuild,
	 * which indexes it by the category's notes.
	 */
	private CheckBoxPanel[] mCheckBoxPanels;
	private CheckBoxPanel selectedCheckBoxPanel = null;
	/**
	 * Index of the pressed checkbox inside the selected panel, or -1 when none is pressed; editing
	 * and removing an item act only when it is at least 0.
	 */
	private int selectedCheckBox = -1;
	private final JPanel mButtonPanel;
	private SystemNotesEditablePanel systemNotesEditablePanel = null;
	/**
	 * Title listeners paired by index with the category's notes, kept so they can be removed from
	 * the notes panel before new ones are registered.
	 */
	private TitleUpdater[] titleUpdaters = null;
	private final CategoryEditablePanel categoryPanel;
	private final Category category;
	private final EnterCheckBoxNameDialog editCheckBoxDialog = new EnterCheckBoxNameDialog("Edit checkbox");

	public SystemStandardNotesEditablePanel(CategoryEditablePanel panel) {
		super(new BorderLayout());
		checkboxesPropertyChangeSupport = new SwingPropertyChangeSupport(this);
		this.categoryPanel = panel;
		// The category is read once, and every later rebuild takes its notes from this same
		// object.
		category = categoryPanel.getCategory();
		mCheckBoxPanels = new CheckBoxPanel[category.getSystemNotes().length];
		mButtonPanel = new JPanel(new GridBagLayout());
		titleUpdaters = new TitleUpdater[category.getSystemNotes().length];
		
		this.setBorder(BorderFactory.createLineBorder(Color.black));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 1, 1, 1);
		c.gridx = 0;
		// RELATIVE rows in a single column stack the panels top to bottom, each stretched to the
		// full width.
		c.gridy = GridBagConstraints.RELATIVE;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		
		for (int i = 0; i < category.getSystemNotes().length; ++i) {
			mCheckBoxPanels[i] = new SystemStandardNotesEditablePanel.CheckBoxPanel(category.getSystemNotes()[i]);
			mButtonPanel.add(mCheckBoxPanels[i], c);
		}
		
		add(new JFastScrollPane(mButtonPanel), BorderLayout.CENTER);
		Util.setBackgroundRecursive(this, LIGHT_BLUE);
	}
	 
	/**
	 * Compares notes by identity and forwards the listener to every panel holding that exact note,
	 * so it hears that panel's checkbox text changes and toggles.
	 */
	public void addPropertyChangeListener(SystemNote pNote, PropertyChangeListener pChangeListener) {
		for (int i = 0; i < category.getSystemNotes().length; ++i) {	
			if (category.getSystemNotes()[i] == pNote) {
				mCheckBoxPanels[i].addPropertyChangeListener(pChangeListener);
			}
		}
	}
	
	public void removePropertyChangeListener(SystemNote pNote, PropertyChangeListener pChangeListener) {
		for (int i = 0; i < category.getSystemNotes().length; ++i) {	
			if (category.getSystemNotes()[i] == pNote) {
				mCheckBoxPanels[i].removePropertyChangeListener(pChangeListener);
			}
		}
	}
	 
	public void attachToSystemNotesEditablePanel(SystemNotesEditablePanel pNotesPanel) {
		systemNotesEditablePanel = pNotesPanel;
		// The note is cast from the event source before the property name is checked, so every
		// event from that panel must carry a SystemNote as its source.
		systemNotesEditablePanel.addItemPositionChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent pEvent) {
				SystemNote note = (SystemNote) pEvent.getSource(); 
				if (pEvent.getPropertyName().equals(SystemNotesEditablePanel.ITEM_MOVED_UP_PROPERTY)) {
					System.out.println("item up property change");
					// Moves act on the currently selected panel, not on the note carried by the
					// event.
					moveCheckBoxUpDown(true);
				} else if (pEvent.getPropertyName().equals(SystemNotesEditablePanel.ITEM_MOVED_DOWN_PROPERTY)) {
					System.out.println("item down property change");
					moveCheckBoxUpDown(false);
				} else if (pEvent.getPropertyName().equals(SystemNotesEditablePanel.ITEM_ADDED_PROPERTY)) {
					System.out.println("item added property change");
					addCheckBoxPanel(note);
				} else if (pEvent.getPropertyName().equals(SystemNotesEditablePanel.ITEM_REMOVED_PROPERTY)) {
					System.out.println("item removed property change");
					removeCheckBoxPanel();
				} else if (pEvent.getPropertyName().equals(SystemNotesEditablePanel.ITEM_SELECTED_PROPERTY)) {
					// The old selection is unhighlighted before the new one is set, and the loop
					// stops at the first panel holding this exact note. A box pressed in another
					// panel is no longer the selected box.
					for (int i = 0; i < mCheckBoxPanels.length; ++i) {
						if (mCheckBoxPanels[i].getNote() == note) {
							if (mCheckBoxPanels[i] != selectedCheckBoxPanel) {
								selectedCheckBox = -1;
								highlightCheckbox(null);
							}
							hightlightCheckBoxPanel(selectedCheckBoxPanel, false);
							selectedCheckBoxPanel = mCheckBoxPanels[i];
							hightlightCheckBoxPanel(selectedCheckBoxPanel, true);
							return;
						}
					}
				}
			}
		});
		updateTitleUpdaters();
	}
	
	// listener that sets the border title of a checkbox panel from the label text of its note
	private final class TitleUpdater implements DocumentListener {
		
		CheckBoxPanel checkbox;
		
		public TitleUpdater(CheckBoxPanel checkbox) {
			this.checkbox = checkbox;
		}
		
		@Override
		public void insertUpdate(DocumentEvent e) {
			setBorderTitle(e);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			setBorderTitle(e);			
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			setBorderTitle(e);			
		}

		/**
		 * Reads the whole document text and replaces the border with a new titled border; if
		 * reading fails, the exception is swallowed and the old title stays.
		 */
		private void setBorderTitle(DocumentEvent documentEvent) {
			try {
				final String s = documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength());
				checkbox.setBorder(new TitledBorder(s));
				checkbox.validate();
				checkbox.repaint();
			} catch (BadLocationException e) { }
		}
		
	}
	
	/**
	 * Unregisters old title listeners, pairing them by index with the current notes up to the
	 * shorter length, then registers a fresh listener per note bound to the panel at the same
	 * index. Example: 3 old listeners and 4 notes remove 3 and add 4. It reads
	 * systemNotesEditablePanel, so the attach call has to come first.
	 */
	private void updateTitleUpdaters() {
		if (null != titleUpdaters) {
			int minLength = (category.getSystemNotes().length < titleUpdaters.length) ? category.getSystemNotes().length : titleUpdaters.length;
			for (int i = 0; i < minLength; ++i) {
				systemNotesEditablePanel.removeLabelChangeListener(category.getSystemNotes()[i], titleUpdaters[i]);			
			}
		}
		
		titleUpdaters = new TitleUpdater[category.getSystemNotes().length];
		for (int i = 0; i < category.getSystemNotes().length; ++i) {
			final SystemNote systemNote = category.getSystemNotes()[i];
			final CheckBoxPanel checkbox = mCheckBoxPanels[i];
			titleUpdaters[i] = new TitleUpdater(checkbox);
			systemNotesEditablePanel.addLabelChangeListener(systemNote, titleUpdaters[i]);
		}
	}
	
	private JCheckBox lastHighlightedCheckBox = null;
	
	/**
	 * Only paints the given box; clearing happens by recoloring the whole panel, and null just
	 * forgets the last box.
	 */
	private void highlightCheckbox(JCheckBox box) {
		if (box != null) {
			Util.setBackgroundRecursive(box, Color.LIGHT_GRAY.darker());
		}
		lastHighlightedCheckBox = box;
	}
	
	private void hightlightCheckBoxPanel(CheckBoxPanel item, boolean isSelected) {
		if (item != null) {
			if (isSelected == true) {
				Util.setBackgroundRecursive(item, Color.LIGHT_GRAY);
			} else {
				Util.setBackgroundRecursive(item, LIGHT_BLUE);
			}
			// Recoloring the panel recursively also repaints the pressed checkbox, so its darker
			// highlight is applied again afterwards.
			highlightCheckbox(lastHighlightedCheckBox);
		}
	}

	/**
	 * Linear search by identity; returns -1 for null or for a panel no longer in the array.
	 */
	private int getSelectedIndex(CheckBoxPanel panel) {
		if (null != panel) {
			for (int i = 0; i < mCheckBoxPanels.length; ++i) {
				if (mCheckBoxPanels[i] == panel) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Builds an array one longer with the new panel at index and later panels shifted up by one.
	 * Example: [a, b, c] with index 1 gives [a, new, b, c]; an index equal to the length appends.
	 */
	private void insertDataEntry(SystemNote note, int index) {
		final CheckBoxPanel newCheckBoxPanel = new CheckBoxPanel(note);
		CheckBoxPanel[] newPanels = new CheckBoxPanel[mCheckBoxPanels.length + 1];
		for (int i = 0; i < index; ++i) {
			newPanels[i] = mCheckBoxPanels[i];
		}
		newPanels[index] = newCheckBoxPanel;
		int j = index + 1;
		for (int i = index; i < mCheckBoxPanels.length; ++i) {
			newPanels[j++] = mCheckBoxPanels[i];
		}
		mCheckBoxPanels = newPanels;
	}
		
	public void addCheckBoxPanel(final SystemNote note) {
		// if nothing is selected, insert at end
		// if something is selected, insert above it
		final int index = (null != selectedCheckBoxPanel) ? getSelectedIndex(selectedCheckBoxPanel) : mCheckBoxPanels.length;
		// The panel is built on a clone of the note, but the rebuild that follows replaces every
		// panel with one made from the category's own notes.
		final SystemNote clonedNote = (SystemNote) note.clone();
		insertDataEntry(clonedNote, index);	
		updateNotesUI();
	}
	
	/**
	 * Builds an array one shorter without the entry at index; a negative index leaves the array
	 * unchanged.
	 */
	private void removeDataEntry(int index) {
		if (index >= 0) {
			CheckBoxPanel[] newPanels = new CheckBoxPanel[mCheckBoxPanels.length - 1];
			for (int i = 0; i < index; ++i) {
				newPanels[i] = mCheckBoxPanels[i];
			}
			for (int i = index + 1; i < mCheckBoxPanels.length; ++i) {
				newPanels[i - 1] = mCheckBoxPanels[i];
			}
			mCheckBoxPanels = newPanels;
		}
	}
	
	/**
	 * Moves the selection to a neighbour before removing: the previous panel when one exists,
	 * otherwise the next. Returns that neighbour's position in the array before removal, or -1
	 * when nothing was selected or the only panel was removed. Example: of 3 panels, removing
	 * index 2 selects and returns 1; removing index 0 selects the old index 1 and returns 1.
	 */
	public int removeCheckBoxPanel() {
		int nextIndex = -1;
		if (null != selectedCheckBoxPanel) {
			int index = getSelectedIndex(selectedCheckBoxPanel);
			if (mCheckBoxPanels.length > 1 && index <= mCheckBoxPanels.length - 1 && index > 0) {
				selectedCheckBoxPanel = mCheckBoxPanels[index - 1];
				nextIndex = index - 1;
			} 
			else if (mCheckBoxPanels.length > 1 && index == 0) {
				selectedCheckBoxPanel = mCheckBoxPanels[index + 1];
				nextIndex = index + 1;
			}
			else if (mCheckBoxPanels.length == 1 && index == 0) {
				selectedCheckBoxPanel = null;
			}
			removeDataEntry(index);
			if (mCheckBoxPanels.length == 0) {
				selectedCheckBoxPanel = null;				
			}
			updateNotesUI();
		}
		return nextIndex;
	}
	
	/**
	 * Swaps the selected panel with its upper or lower neighbour and rebuilds; at the top for up,
	 * at the bottom for down, or with no selection, nothing changes.
	 */
	public void moveCheckBoxUpDown(boolean isUp) {
		if (null != selectedCheckBoxPanel) {
			if (isUp) {
				for (int i = 0; i < mCheckBoxPanels.length; ++i) {
					if (mCheckBoxPanels[i] == selectedCheckBoxPanel) {
						if (i < 1) {
							return;
						}
						CheckBoxPanel item = mCheckBoxPanels[i - 1];
						mCheckBoxPanels[i - 1] = selectedCheckBoxPanel;
						mCheckBoxPanels[i] = item;
						updateNotesUI();
						return;
					}
				}
			} else {
				for (int i = 0; i < mCheckBoxPanels.length; ++i) {
					if (mCheckBoxPanels[i] == selectedCheckBoxPanel) {
						if (i >= mCheckBoxPanels.length - 1) {
							return;
						}
						CheckBoxPanel item = mCheckBoxPanels[i + 1];
						mCheckBoxPanels[i + 1] = selectedCheckBoxPanel;
						mCheckBoxPanels[i] = item;
						updateNotesUI();
						return;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the selected panel so its checkboxes follow changed note items: a copy is inserted
	 * above it, the original is selected and removed, and the copy ends up selected at the
	 * original index. Example: with c selected in [a, b, c, d], the array becomes [a, b, c', c,
	 * d], then [a, b, c', d] with c' selected. Needs a selected panel and an attached notes panel.
	 */
	private void refreshCheckBoxPanel() {
		int index = getSelectedIndex(selectedCheckBoxPanel);
		addCheckBoxPanel(selectedCheckBoxPanel.getNote());
		selectedCheckBoxPanel = mCheckBoxPanels[index + 1];
		removeCheckBoxPanel();
		selectedCheckBoxPanel = mCheckBoxPanels[index];
		systemNotesEditablePanel.updateCheckBoxUpdater();
		hightlightCheckBoxPanel(selectedCheckBoxPanel, true);
		// Listeners learn that the selected panel object changed even though no click happened.
		checkboxesPropertyChangeSupport.firePropertyChange(new PropertyChangeEvent(selectedCheckBoxPanel.getNote(), CHECKBOX_SELECTED_PROPERTY, null, null));		
	}
	
	public void addCheckBoxItem(String cbName) {
		if (null != selectedCheckBoxPanel) {
			SystemNote note = selectedCheckBoxPanel.getNote();
			List<String> noteItems = note.getNoteItems();
			// Mutates the list returned by the note and relies on the rebuild to create the
			// matching checkbox.
			noteItems.add(cbName);
			
			refreshCheckBoxPanel();
		}
	}
	
	public void editCheckBoxItem() {
		if (null != selectedCheckBoxPanel && selectedCheckBox >= 0) {
			editCheckBoxDialog.setCheckBoxName(selectedCheckBoxPanel.getNote().getNoteItem(selectedCheckBox));
			editCheckBoxDialog.display();
			if (editCheckBoxDialog.isOk()) {
				String newName = editCheckBoxDialog.getCheckBoxName();
				// Edits in place without a rebuild; setting the text fires the checkbox's text
				// property event, which its panel forwards to the note listeners.
				selectedCheckBoxPanel.getNote().setNoteItem(selectedCheckBox, newName);
				selectedCheckBoxPanel.mCheckBoxes[selectedCheckBox].setText(newName);
			}
		}
	}
	
	public void removeCheckBoxItem() {
		if (null != selectedCheckBoxPanel && selectedCheckBox >= 0) {
			SystemNote note = selectedCheckBoxPanel.getNote();
			List<String> noteItems = note.getNoteItems();
			// selectedCheckBox is an int, so this removes by position, not by value.
			noteItems.remove(selectedCheckBox);
			
			refreshCheckBoxPanel();
		}
	}
	
	public String getCheckBoxName(Point p) {
		if(null != selectedCheckBoxPanel) {
			// The point is passed unchanged to each checkbox's contains test, which uses that
			// checkbox's own coordinates.
			int index = selectedCheckBoxPanel.getCheckBoxIndex(p);
			if (index >= 0) {
				return selectedCheckBoxPanel.getNote().getNoteItem(index);
			}
		}
		return null;
	}
	
	private void updateNotesUI() {
		// Only the scroll pane is removed; a new one wraps the same button panel further down.
		for (Component comp : this.getComponents()) {
			if (comp instanceof JFastScrollPane) {
				remove(comp);
			}
		}
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 1, 1, 1);
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		
		mButtonPanel.removeAll();
		
		// Panels are created again from the category for each of its notes, so the array must be
		// at least as long as that list. Existing panel objects are replaced, and a selected one
		// by the new panel in its place.
		for (int i = 0; i < category.getSystemNotes().length; ++i) {
			final CheckBoxPanel newPanel = new SystemStandardNotesEditablePanel.CheckBoxPanel(category.getSystemNotes()[i]);
			if (mCheckBoxPanels[i] == selectedCheckBoxPanel) {
				selectedCheckBoxPanel = newPanel;
			}
			mCheckBoxPanels[i] = newPanel;
			mButtonPanel.add(mCheckBoxPanels[i], c);
		}
		// The checkboxes are new as well, so none of them is the pressed one.
		selectedCheckBox = -1;
		
		add(new JFastScrollPane(mButtonPanel), BorderLayout.CENTER);
		Util.setBackgroundRecursive(this, LIGHT_BLUE);
		// The panels are new objects, so title listeners and the category panel's click listeners
		// have to be bound to them again.
		updateTitleUpdaters();
		categoryPanel.updateClickListeners();
		// validate lays out the changed children before repaint shows them.
		validate();
		repaint();
	}
	
	/**
	 * Re-reads each note's value so checkbox states follow it without rebuilding any panel.
	 */
	public void refreshCheckBoxes() {
		for (int i = 0; i < mCheckBoxPanels.length; ++i)  {
			mCheckBoxPanels[i].refreshCheckBoxes();
		}
	}
	
	public void addCheckBoxPositionChangeListener(PropertyChangeListener listener) {
		checkboxesPropertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	/** This class represents a panel containing checkboxes. */
	private class CheckBoxPanel extends JPanel
	{
		public final SystemNote getNote() {
			return mSystemNote;
		}
		
		private final SystemNote mSystemNote;
		/**
		 * Checkboxes in the order of the note's items, so an index here is an index into the item
		 * list used by edit, remove and name lookup.
		 */
		private final JCheckBox[] mCheckBoxes;
		
		/**
		 * Relays each checkbox's text changes and toggles to the listeners added through this
		 * panel.
		 */
		private final SwingPropertyChangeSupport mPropertyChangeSupport;
		
		/** The delimeter character for putting multiple strings in a field. */
		public static final String DELIMITER = ",";
		
		public CheckBoxPanel(SystemNote pSystemNote)
		{
			// Three columns, with as many rows as the items need, 3 pixels apart.
			super(new GridLayout(0, 3, 3, 3));
			mSystemNote = pSystemNote;
			
			mPropertyChangeSupport = new SwingPropertyChangeSupport(this); // This is the item that passes on changes to the JCheckBox to other proesses
			
			TitledBorder border = BorderFactory.createTitledBorder(mSystemNote.getName());
			setBorder(border);
			
			final List<String> items = pSystemNote.getNoteItems();
			mCheckBoxes = new JCheckBox[items.size()]; // JCheckBox represents a checkbox field
			
			// An iterator to go through & display all selctable items inside the checkbox panel
			final Iterator<String> i = items.iterator();
			int index = 0;
			while (i.hasNext()) {
				mCheckBoxes[index] = new JCheckBox(i.next().toString());
				final JCheckBox checkBox = mCheckBoxes[index];
				checkBox.addPropertyChangeListener(new PropertyChangeListener()
						{
							public void propertyChange(final PropertyChangeEvent evt)
							{
								if (evt.getPropertyName().equals(JCheckBox.TEXT_CHANGED_PROPERTY)) {
									mPropertyChangeSupport.firePropertyChange(evt);
								}
							}
						});
				checkBox.addActionListener(new ActionListener()
						{
							public void actionPerformed(final ActionEvent pEvent)
							{
								// The property name is the checkbox text, and the values are the
								// selection before and after the toggle, the old one taken as the
								// opposite of the current state; the event source is the outer
								// panel.
								mPropertyChangeSupport.firePropertyChange(new PropertyChangeEvent(SystemStandardNotesEditablePanel.this, checkBox.getText(),
										(checkBox.isSelected() ? Boolean.FALSE :
											Boolean.TRUE), (checkBox.isSelected() ? Boolean.TRUE :
												Boolean.FALSE)));
							}
						});
				final int boxIndex = index;
				checkBox.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						// Records which box was pressed; the panel-wide listener below also hears
						// this press.
						highlightCheckbox(checkBox);
						selectedCheckBox = boxIndex;
					}
				});
				add(mCheckBoxes[index]);
				++index;
			}
			
			// A note with no items shows a gray placeholder label instead of checkboxes.
			if (mCheckBoxes.length == 0) {
				final JLabel noNotes = new JLabel("[No Custom Notes]");
				noNotes.setForeground(Color.gray);
				add(noNotes);
			}
			
			refreshCheckBoxes();
			
			// The order matters here: this panel is highlighted first, then the previous panel is
			// cleared only if it is a different one, and the checkbox index is reset unless the
			// press was on one of this panel's checkboxes, whose own listener has just set it.
			Util.addMouseListenerRecursive(this, new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					hightlightCheckBoxPanel(CheckBoxPanel.this, true);
					if (CheckBoxPanel.this != selectedCheckBoxPanel) {
						if (!(e.getSource() instanceof JCheckBox)) {
							selectedCheckBox = -1;
							highlightCheckbox(null);
						}
						hightlightCheckBoxPanel(selectedCheckBoxPanel, false);
					}
					selectedCheckBoxPanel = CheckBoxPanel.this;
					checkboxesPropertyChangeSupport.firePropertyChange(new PropertyChangeEvent(selectedCheckBoxPanel.getNote(), CHECKBOX_SELECTED_PROPERTY, null, null));
				}
			});
		}
		
		public int getCheckBoxIndex(Point p) {
			for (int i = 0; i < mCheckBoxes.length; ++i) {
				JCheckBox box = mCheckBoxes[i];
				if (box.contains(p)) {
					return i;
				}
			}
			return -1;
		}
		 
		@Override
		public void addPropertyChangeListener(final PropertyChangeListener pChangeListener) {
			mPropertyChangeSupport.addPropertyChangeListener(pChangeListener);
		}
		
		@Override
		public void removePropertyChangeListener(final PropertyChangeListener pChangeListener) {
			mPropertyChangeSupport.removePropertyChangeListener(pChangeListener);
		}
		
		/**
		 * Splits the note's value at commas, trims each token, and checks exactly the boxes whose
		 * text equals a token. Example: the value "a, b" gives {"a", "b"}, so box "b" is checked
		 * and box "c" unchecked; repeated tokens collapse in the set.
		 */
		public void refreshCheckBoxes() {
			HashSet<String> allNotes = new HashSet<String>();
			final StringTokenizer tokenizer = new StringTokenizer(mSystemNote.getNote(), DELIMITER);
			while (tokenizer.hasMoreTokens()) {
				allNotes.add(tokenizer.nextToken().trim());
			}
			for (int i = 0; i < mCheckBoxes.length; ++i) {
				mCheckBoxes[i].setSelected(allNotes.contains(mCheckBoxes[i].getText()));
			}
		}
		
		
	}
	
	
}
