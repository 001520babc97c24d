/*
 * Builds the Swing table for editing one category's inspection items. It is a vertical box with a
 * header row at index 0, followed by one ItemRow per item: an editable letter label, an editable
 * name, an inaccessible checkbox and one radio button per item state. Edits go straight back into
 * the InspectionItem through document and action listeners, and name edits also refresh the note
 * editor kept in the category panel's editor map. The selected row, held in selectedPane, drives
 * adding, removing, moving and focus, and after each structural change setLabels reassigns letters
 * by position.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.Category;
import com.obbelio.data.InspectionItem;
import com.obbelio.data.ItemStates;
import com.obbelio.ui.InspectionItemTableBase;
import com.obbelio.ui.Util;
import com.obbelio.ui.controls.JTextPaneLight;
import com.obbelio.ui.hyperlinklibrary.HyperTextPane;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The table where the items of a category are edited.
 */
public class InspectionItemEditableTable extends InspectionItemTableBase implements CheckableContainer{

	/**
	 * Background color of the selected item row.
	 */
	public final static Color ITEM_COMPLETE_BACKGROUND = Color.lightGray;

	/**
	 * The suffix of a label.
	 */
	public static final String LABEL_SUFFIX = ":";
	

	/**
	 * Plain variant of the default label font, applied to every name pane.
	 */
	private final static Font PLAIN_FONT = new JLabel().getFont().deriveFont(Font.PLAIN);
	
	/**
	 * The category for this table.
	 */
	private final Category mCategory;

	/**
	 * Owning panel. It receives selection changes, supplies the note editor map and is asked to
	 * refresh click listeners after an add.
	 */
	private final CategoryEditablePanel mCategoryPanel;
	
	/**
	 * The constraints used to place each item in a row.
	 */
	private final GridBagConstraints[] mConstraints = new GridBagConstraints[10];

	/**
	 * The panel containing all the items for the category.
	 */
	private JComponent itemPanel = new Box(BoxLayout.Y_AXIS);

	
	/**
	 * Creates a new <code>InspectionItemEditableTable</code> for the
	 * given <code>Category</code>.
	 */
	public InspectionItemEditableTable(Category pCategory, CategoryEditablePanel pCategoryPanel, ItemStates itemStates) {
		super(itemStates);
		
		mCategory = pCategory;
		mCategoryPanel = pCategoryPanel;
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black,1),BorderFactory.createEmptyBorder(0,3,0,0)));
		this.setBackground(Color.white);
		// Column 0 keeps its natural width and column 1 fills horizontally. Columns 2 to 8 sit
		// centered at natural size. Column 9 is overwritten after the loop, so it fills and takes
		// all spare width with weightx 1.0.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		mConstraints[0] = (GridBagConstraints)c.clone();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx++;
		mConstraints[1] = (GridBagConstraints)c.clone();
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.CENTER;
		for (int i = 2; i < mConstraints.length; ++i) {
			c.gridx++;
			mConstraints[i] = (GridBagConstraints)c.clone();
		}
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		mConstraints[9] = (GridBagConstraints)c.clone();
		// The header must be the first child of itemPanel, because getSelectedIndex, setLabels and
		// the move and remove code treat index 0 as the header and rows as starting at 1.
		makeInspectionItemHeader();
		incrementGridY();		
		InspectionItem[] items = mCategory.getInspectionItems();
		for (int i = 0; i < items.length; ++i) {
			addInspectionItem(items[i]);
			incrementGridY();
		}		

		this.add(itemPanel);
		// Runs last so every row and every header label already exists when the spacer struts are
		// sized.
		itemStatesUpdated();
	}

	public JComponent getItemPanel() {
		return itemPanel;
	}
	/**
	 * Returns the <code>Category</code> for this
	 * <code>InspectionItemEditableTable</code>.
	 *
	 * @return the <code>Category</code>
	 */
	public Category getCategory() {
		return mCategory;
	}

	/**
	 * Increments the y coordinate for the next row.
	 */
	public void incrementGridY() {
		for (int i = 0; i < mConstraints.length; ++i) {
			mConstraints[i].gridy++;
		}
	}

	/**
	 * Decrements the y coordinate for the next row.
	 */
	public void decrementGridY() {
		for (int i = 0; i < mConstraints.length; ++i) {
			mConstraints[i].gridy--;
		}
	}

	/**
	 * Adds the item header.
	 */
	public void makeInspectionItemHeader() {
		// Layout is a 20 pixel indent, the "Items" caption, then the inaccessible column's label
		// in headerLabels[0]. Each state from VALUES_START gets a label at the same index as that
		// state. The labels are created empty here, and later their widths set the spacing of
		// every row.
		JComponent header = new Box(BoxLayout.X_AXIS);
		header.add(Box.createHorizontalStrut(20));
		header.add(new JLabel("Items"));
		header.add(Box.createHorizontalGlue());
		header.add(Box.createHorizontalStrut(55));
		JLabel inaccessible = new JLabel();
		headerLabels[0] = inaccessible;
		header.add(Box.createHorizontalGlue());
		header.add(inaccessible);
		for (int i = ItemStates.VALUES_START; i < ItemStates.COUNT; i++) {
			header.add(Box.createHorizontalStrut(5));
			JLabel label = new JLabel();
			headerLabels[i] = label;
			header.add(Box.createHorizontalGlue());
			header.add(label);
		}
		itemPanel.add(header);
	}

	/**
	 * Listens for changes to the item label.
	 */
	private static final class LabelWrapperUpdater implements DocumentListener {

		/**
		 * The wrapper.
		 */
		LabelWrapper wrapper;

		/**
		 * Creates a new <code>LabelWrapperUpdater</code> for the given wrapper.
		 */
		LabelWrapperUpdater(LabelWrapper wrapper) {
			// The wrapper both supplies the item and takes the tooltip, so the label text, the
			// item and the tooltip stay equal after every edit.
			this.wrapper = wrapper;
		}

		/**
		 * Sets the label in the item.
		 */
		void setLabel() {
			// Runs on every insert, remove or attribute change and rewrites the whole current
			// text, not just the changed part. A programmatic setText, such as the one in
			// setLabels, also lands here.
			InspectionItem item = wrapper.getItem();
			item.setLabel(wrapper.getText());
			wrapper.setToolTipText(wrapper.getText());
		}

		/**
		 * Changes when the document gets text added.
		 */
		public void insertUpdate(DocumentEvent e) {
			setLabel();
		}

		/**
		 * Changes when the document gets text removed.
		 */
		public void removeUpdate(DocumentEvent e) {
			setLabel();
		}

		/**
		 * Changes when the document gets text modified.
		 */
		public void changedUpdate(DocumentEvent e) {
			setLabel();
		}
	}

	/**
	 * Updates the name in the item.
	 */
	private static final class NameWrapperUpdater implements DocumentListener {

		/**
		 * The wrapper.
		 */
		NameWrapper wrapper;

		/**
		 * Creates a new <code>NameWrapperUpdater</code> for the given wrapper.
		 */
		NameWrapperUpdater(NameWrapper wrapper) {
			this.wrapper = wrapper;
		}

		/**
		 * Sets the name in the item.
		 */
		void setName() {
			// Same write-back as the label updater, but for the name. ItemRow adds a second
			// listener, ItemUpdater, to the same document to refresh the note editor.
			InspectionItem item = wrapper.getItem();
			item.setName(wrapper.getText());
			wrapper.setToolTipText(wrapper.getText());
		}

		/**
		 * Changes when the document gets text added.
		 */
		public void insertUpdate(DocumentEvent e) {
			setName();
		}

		/**
		 * Changes when the document gets text removed.
		 */
		public void removeUpdate(DocumentEvent e) {
			setName();
		}

		/**
		 * Changes when the document gets text modified.
		 */
		public void changedUpdate(DocumentEvent e) {
			setName();
		}
		
	}

	/**
	 * Shows the label of an item. Allows for changing the label.
	 */
	private static final class LabelWrapper extends JTextPaneLight {

		private InspectionItem item;

		/**
		 * Creates a new <code>LabelWrapper</code> for the given item.
		 */
		public LabelWrapper(InspectionItem item) {
			// The text is set before the listener is attached, so the initial value does not echo
			// back into the item. No document event fires before item is assigned, so the updater
			// never sees a null item.
			this.setMargin(new Insets(0,0,0,0));
			this.setText(item.getLabel());
			this.getDocument().addDocumentListener(new LabelWrapperUpdater(this));
			this.item = item;
		}

		public InspectionItem getItem()
		{
			return item;
		}
		
		
	}

	/**
	 * Shows the name of an item. Allows for changing the name.
	 */
	private static final class NameWrapper extends HyperTextPane {

		/**
		 * The item this wrapper is holding.
		 */
		private InspectionItem item;
		
		/**
		 * Creates a new <code>NameWrapper</code> for the given item.
		 */
		public NameWrapper(InspectionItem item) {
			// Same order as LabelWrapper: text and tooltip come first, then the listener, so
			// construction does not write the name back into the item.
			this.setMargin(new Insets(0,0,0,0));
			Util.setTextPaneFont(this,PLAIN_FONT);
			this.setText(item.getName());
			this.setToolTipText(item.getName());
			this.setBorder(BorderFactory.createEmptyBorder(0,7,0,7));
			this.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			this.getDocument().addDocumentListener(new NameWrapperUpdater(this));
			this.item = item;
		}

		public InspectionItem getItem()
		{
			return item;
		}
	}

	/**
	 * Adds a single row for the given item at the end of the table.
	 */
	public void addInspectionItem(InspectionItem pItem) {
		
		// itemRows is what spell checking walks. If a checker is already attached, the new row
		// joins it at once.
		ItemRow row = new ItemRow(pItem);
		itemPanel.add(row);
		itemRows.add(row);
		if (currentChecker != null) row.addToChecker(currentChecker);
	}


	public void removeSelectedPane(JComponent component) {
		// Taken before removal, so this is the removed row's old position.
		int index = getSelectedIndex();
		itemPanel.remove(component);
		itemRows.remove(component);
		if (currentChecker != null && component instanceof CheckableContainer) ((CheckableContainer)component).removeFromChecker(currentChecker);
		// The next selection is the row just above when there is one (old index 3 selects the row
		// now at 2). Otherwise it is the row that slid into the freed slot, as when removing the
		// row at index 1. The header at index 0 is never chosen.
		if (index > 1) {
			hightlightItem((JComponent) itemPanel.getComponent(index - 1), true);
			selectedPane =  (JComponent)itemPanel.getComponent(index - 1);
		} else if (itemPanel.getComponentCount() > 1 && index < itemPanel.getComponentCount()) {
			hightlightItem((JComponent) itemPanel.getComponent(index), true);
			selectedPane =  (JComponent)itemPanel.getComponent(index);
		} 
		// Letters follow position, so every row below the removed one moves back by one letter.
		setLabels();
		((NameWrapper) selectedPane.getComponent(1)).requestFocus();
	}


	/**
	 * Starts as an empty box that is never put in itemPanel, so getSelectedIndex returns -1 until
	 * a row is chosen. Code reading child 1 of it needs a real row selected.
	 */
	private JComponent selectedPane = new Box(BoxLayout.X_AXIS);

	public JComponent getSelectedPane() {
		return selectedPane;
	}

	public int getSelectedIndex() {
		// This is the position in itemPanel, so the first row is 1 and the header is 0.
		for (int i = 0; i < itemPanel.getComponentCount(); i++) {
			if (itemPanel.getComponent(i).equals(selectedPane)) return i;
		}
		return -1;
	}

	public void hightlightItem(JComponent item, boolean isSelected){
		// Null is ignored. Selecting paints the row and all its children light gray. Deselecting
		// paints white, except child 6, which gets the light green background. Child indices stay
		// fixed because itemStatesUpdated replaces struts in place.
		if (item != null) {
			item.setBackground(isSelected ? ITEM_COMPLETE_BACKGROUND : Color.WHITE);
			for(int i = 0; i < item.getComponentCount(); i++) {
				if (isSelected) {
					item.getComponent(i).setBackground(ITEM_COMPLETE_BACKGROUND);
				} else {
					item.getComponent(i).setBackground((i == 6 ? StandardNotesEditablePanel.LIGHT_GREEN_BACKGROUND: Color.white));
				}
			}
		}
	}

	public void addItem(InspectionItem item) {

		addInspectionItem(item);
		// addInspectionItem appended the row, so it is the last child.
		JComponent newItem = (JComponent) itemPanel.getComponent(itemPanel.getComponentCount() - 1);
		int i = getSelectedIndex();
		// With a row selected, the new row takes that slot and pushes the selected row down. For
		// example, with rows A, B, C and B selected at 2, the new row goes to 2, B moves to 3, and
		// the new row becomes the selection. Only itemPanel is reordered; itemRows keeps insertion
		// order.
		if (i >= 1) {
			itemPanel.remove(newItem);
			itemPanel.add(newItem, i);
			hightlightItem(selectedPane, false);
			hightlightItem(newItem, true);
			selectedPane = newItem;
		}
		// With nothing selected, the new row stays at the end and becomes the selection.
		if (i == -1) {
			hightlightItem(newItem, true);
			selectedPane = newItem;
		}
		// In the example above, relettering gives the new row B, the old B becomes C and the old C
		// becomes D.
		setLabels();
		add(itemPanel);
		mCategoryPanel.updateClickListeners();
		((NameWrapper) selectedPane.getComponent(1)).requestFocus();
	}

	public void setLabels() {
		// Row i gets getLetter(i). setText fires LabelWrapperUpdater, which writes the letter into
		// the item's label and tooltip, and updateEditor then refreshes that item's note editor.
		// Every child after the header must be a Box whose child 0 is a LabelWrapper.
		Component[] items = itemPanel.getComponents();

		String letter = null;
		for (int i = 1; i < itemPanel.getComponentCount(); i++) {
			Box box = (Box) items[i];
			LabelWrapper label = (LabelWrapper)box.getComponent(0);
			letter = getLetter(i);
			label.setText(letter);
			InspectionItem item = label.getItem();
			updateEditor(item);
		}
	}

	public void swapItems(JPanel panel, int index, JComponent component) {
		panel.remove(component);
	}

	public void moveItemUpDown(JComponent component, boolean up) {
		// Stays 0 when component is not a child of itemPanel.
		int index = 0;
		Vector itemsPanelStorage = new Vector();
		for (int i = 0; i < itemPanel.getComponentCount(); i++) {
			itemsPanelStorage.add(itemPanel.getComponent(i));
			if (itemPanel.getComponent(i).equals(component))
			{
				index = i;
			}
		}
		// Index 1 is the first row, so it cannot move above the header, and the last row cannot
		// move down.
		if (up && index > 1) {

			swapItemsInStorage(itemsPanelStorage, index - 1, component);
		}
		if (!up && index < itemPanel.getComponentCount() - 1) {
			swapItemsInStorage(itemsPanelStorage, index + 1, component);
		}

		// The panel is rebuilt from the reordered copy. All children are removed, the border and
		// background are set again, children are re-added in the new order, and itemRows is
		// rebuilt in that same order.
		this.removeAll();
		itemPanel.removeAll();
		itemRows.clear();
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black,1),BorderFactory.createEmptyBorder(0,3,0,0)));
		this.setBackground(Color.white);

		for (int i = 0; i < itemsPanelStorage.size(); i++) {
			Component comp = (Component)itemsPanelStorage.get(i); 
			itemPanel.add(comp);
			if (comp instanceof ItemRow) itemRows.add((ItemRow)comp); 
		}
		// Two swapped rows also swap letters.
		setLabels();
		add(itemPanel);
		((NameWrapper) selectedPane.getComponent(1)).requestFocus();
	}

	public void swapItemsInStorage(Vector storage, int index, JComponent component) {
		// Removing first shortens the list, so inserting at index + 1 lands after the old
		// neighbour. For example, [H, A, B, C] moving A down becomes [H, B, C], and inserting at 2
		// gives [H, B, A, C].
		storage.removeElement(component);
		storage.insertElementAt(component, index);

	}

	public InspectionItem getSelectedItem() {
		// Child 1 of a row is its NameWrapper.
		return ((NameWrapper)selectedPane.getComponent(1)).getItem();
	}
	/**
	 * Gets the letter in the indexed position.
	 */
	public String getLetter(int index) {
		// The loop steps index + 1 times starting from '?'. It reaches 'A' at index 1 and 'Z' at
		// index 26, then wraps to 'A' and counts a round: 27 gives "A1", 52 gives "Z1" and 53
		// gives "A2". Index 0 yields '@', but setLabels starts at 1, so the header never gets a
		// letter.
		StringBuffer buf = new StringBuffer();
		char letter = '?';
		int num = 0;
		for (int i = 0; i <= index; ++i) {
			if (letter >= 'Z') {
				letter = 'A';
				num++;
			} else {
				letter++;
			}
		}
		buf.append(letter);
		if (num > 0) {
			buf.append(Integer.toString(num));
		}
		return buf.toString();
	}
	
	private class ItemUpdater implements DocumentListener
	{
		private final InspectionItem item;
		private final NameWrapper nameWrapper;
		
		public ItemUpdater(InspectionItem item, NameWrapper nameWrapper)
		{
			this.item = item;
			this.nameWrapper = nameWrapper;
		}
		
		
		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
		 */
		public void insertUpdate(DocumentEvent event) {
			setItemName(event);
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
		 */
		public void removeUpdate(DocumentEvent event) {
			setItemName(event);
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
		 */
		public void changedUpdate(DocumentEvent event) {
			setItemName(event);
		}
		
		private void setItemName(DocumentEvent event)
		{
			// Runs on every name edit. The editor is found through
			// mCategory.getInspectionItem(item), and the entry keyed by the item's name string is
			// removed. The new name is then written into the item and the editor gets the
			// unprocessed text for its system notes label. Finally the editor is refreshed and
			// stored under the item object.
			Map editorMap = mCategoryPanel.getInspectionItemNoteEditorPanel().getEditorMap();
			InspectionItemNoteEditorEditablePanel.InspectionItemNoteEditor editor = (InspectionItemNoteEditorEditablePanel.InspectionItemNoteEditor)editorMap.get(mCategory.getInspectionItem(item));
			editorMap.remove(item.getName());
			item.setName(nameWrapper.getText());
			editor.updateSystemNotesLabel(nameWrapper.getUnprocessedText());
			editor.updateEditor(item);
			editorMap.put(item, editor);
		}
	}

	/**
	 * Updates the note editors for the given items, skipping the first one.
	 */
	public void updateEditors(InspectionItem[] items) {
		// Starts at 1, so items[0] is never refreshed.
		for (int i = 1; i < items.length; ++i) {
			updateEditor(items[i]);
		}
	}

	/**
	 * Updates the note editor of an item, if it has one.
	 */
	public void updateEditor(InspectionItem item) {
		// Items with no editor in the map are skipped. A found editor is refreshed and put back
		// under the same item.
		Map editorMap = mCategoryPanel.getInspectionItemNoteEditorPanel().getEditorMap();
		InspectionItemNoteEditorEditablePanel.InspectionItemNoteEditor editor = (InspectionItemNoteEditorEditablePanel.InspectionItemNoteEditor)editorMap.get(item);
		if (editor != null) {
			editor.updateEditor(item);
			editorMap.put(item,editor);
		}

	}
	/**
	 * The checker registered through addToChecker, or null. addInspectionItem and
	 * removeSelectedPane use it so rows added or removed later stay in step with it.
	 */
	private SpellChecker currentChecker;
	private ArrayList<ItemRow> itemRows = new ArrayList<ItemRow>();

	
	public void addToChecker(SpellChecker checker) {
		// Registers each existing row's label and name panes, then keeps the checker so rows added
		// later join it too.
		Iterator<ItemRow> iter = itemRows.iterator();
		while (iter.hasNext()) {
			ItemRow row = iter.next();
			row.addToChecker(checker);
		}
		currentChecker = checker;
	}

	public void removeFromChecker(SpellChecker checker) {
		// Each row is unregistered and the checker is forgotten, so rows added later are not
		// registered.
		Iterator<ItemRow> iter = itemRows.iterator();
		while (iter.hasNext()) {
			ItemRow row = iter.next();
			row.removeFromChecker(checker);
		}
		currentChecker = null;
	}

	public boolean checkPage(SpellChecker checker) {
		return checkAll(checker);
	}

	public boolean checkAll(SpellChecker checker) {
		// Rows are checked in itemRows order, and the method returns false at the first row that
		// fails. An empty table returns true.
		Iterator<ItemRow> iter = itemRows.iterator();
		while (iter.hasNext()) {
			ItemRow row = iter.next();
			if (!row.checkAll(checker)) return false;
		}
		return true;
	}

	/**
	 * Child index of each state control inside a row, shared by all tables. Entry [0] is the
	 * inaccessible checkbox and entry [i] is the radio button for state i. Only the first ItemRow
	 * ever built fills it, so all later rows rely on adding their children in the same order.
	 */
	private static int[] itemRowStatePositions = null;
	
	private class ItemRow extends Box implements CheckableContainer {

		private LabelWrapper label;
		private NameWrapper name;
		private final ItemRowBase base;
		
		
		public ItemRow(final InspectionItem pItem) {
			super(BoxLayout.X_AXIS);
			boolean statePositionsInitialized = itemRowStatePositions != null;
			if (!statePositionsInitialized) itemRowStatePositions = new int[ItemStates.COUNT];
			// Create the wrappers and the buttons for the item.
			
			label = new LabelWrapper(pItem);
			name = new NameWrapper(pItem);
			// ItemRowBase holds the button group and the inaccessible checkbox, whose starting
			// state comes from the item.
			base = new ItemRowBase(new ButtonGroup(), new JCheckBox("", pItem.isInaccessible()));
			ButtonGroup buttonGroup = base.getButtonGroup();
			final JCheckBox inaccessible = base.getInaccessible();
			inaccessible.setHorizontalAlignment(JLabel.CENTER);
			inaccessible.setBackground(this.getBackground());
			// Toggling writes the flag to the item and makes this row the selection.
			inaccessible.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pEvent) {
					pItem.setInaccessible(inaccessible.isSelected());
					select();
				}
			});
			// Listen for double-clicks so we can clear the selection.
			MouseListener mouseListener = new MouseAdapter() {
				// A double click on any state button clears the group and sets the item's value to
				// null, leaving no state chosen.
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						buttonGroup.clearSelection();
						pItem.setValue(null);
					}
				}
			};
			// Listen for clicks and update the item value.
			ActionListener valueUpdater = new ActionListener() {
				public void actionPerformed(ActionEvent pEvent) {
					// The action command is the state's ItemStates.VALUES string, and that string
					// is what the item stores.
					pItem.setValue(pEvent.getActionCommand());
					select();
				}
			};
			// Add the wrappers and the buttons.
			add(label);
			add(name);
			// Recorded before adding, so it equals the checkbox's index, which is 2 after the
			// label and name.
			if (!statePositionsInitialized) itemRowStatePositions[0] = getComponentCount();
			add(inaccessible);
			// Each control is followed by a zero-width strut that itemStatesUpdated later swaps
			// for a sized one.
			add(Box.createHorizontalStrut(0));
			for (int i = ItemStates.VALUES_START; i < ItemStates.COUNT; i++) {
				// A button starts selected when the item's value matches its state string,
				// ignoring case, so the value must be non-null here.
				JRadioButton button = new JRadioButton("", pItem.getValue().equalsIgnoreCase(ItemStates.VALUES[i]));
				button.setBackground(this.getBackground());
				button.setHorizontalAlignment(JLabel.CENTER);
				button.addActionListener(valueUpdater);
				button.setActionCommand(ItemStates.VALUES[i]);
				button.addMouseListener(mouseListener);
				buttonGroup.add(button);
				if (i == ItemStates.OK) {
					button.setBackground(StandardNotesEditablePanel.LIGHT_GREEN_BACKGROUND);
				}
				if (!statePositionsInitialized) itemRowStatePositions[i] = getComponentCount();
				add(button);
				add(Box.createHorizontalStrut(0));
			}
			// Pressing in the name pane selects the row. ItemUpdater keeps the note editor in step
			// with name edits.
			name.addMouseListener(new MouseAdapter(){public void mousePressed(MouseEvent event){select();}});
			name.getDocument().addDocumentListener(new ItemUpdater(pItem, name));
		}
		
		/**
		 * Selects the item of this row and highlights the row.
		 */
		private void select()
		{
			// The category panel is told on every call. Highlighting changes only when a different
			// row is chosen: this row is lit before the previous one is cleared.
			mCategoryPanel.setSelectedItem(name.getItem());
			if (selectedPane != this) {
				hightlightItem(this, true);
				hightlightItem(selectedPane, false);
				selectedPane = this;
			}
		}
		
		public void addToChecker(SpellChecker checker) {
			// Only the label and name panes take part in spell checking.
			checker.addComponent(label);
			checker.addComponent(name);
		}

		public void removeFromChecker(SpellChecker checker) {
			checker.removeComponent(label);
			checker.removeComponent(name);
		}

		public boolean checkPage(SpellChecker checker) {
			return checkAll(checker);
		}

		public boolean checkAll(SpellChecker checker) {
			// The name is checked only if the label passed.
			return checker.checkComponent(label)
					&& checker.checkComponent(name);
		}
		
		public void itemStatesUpdated()
		{
			for (int i = 0; i < ItemStates.COUNT; i++) {
				// Pads each control to its header label: the strut after it becomes label width
				// minus control width plus 3 pixels, clamped at 0. For example, a 40 pixel label
				// over a 21 pixel button gives a 22 pixel strut. The strut is replaced at the same
				// index, so child positions never change.
				int pos = itemRowStatePositions[i];
				int width = headerLabels[i].getPreferredSize().width - getComponent(pos).getPreferredSize().width + 3;
				if (width < 0) width = 0;
				remove(pos + 1);
				JComponent strut = (JComponent)Box.createHorizontalStrut(width);
				strut.setOpaque(true);
				add(strut, pos + 1);
			}
			base.updateButtons(itemStates);
		}
	}
	
	public void itemStatesUpdated() {
		// Header labels are refreshed first because each row measures them. invalidate and
		// validate then lay itemPanel out again with the new strut widths.
		updateHeaderLabels();
		for (ItemRow row : itemRows) {
			row.itemStatesUpdated();
		}
		itemPanel.invalidate();
		itemPanel.validate();
	}
}
