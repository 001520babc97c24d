/*
 * Shows one note editor for each inspection item of a category, stacked in a GridBagLayout above a
 * stretching filler, and keeps each item's note in step with what is typed. Each inner
 * InspectionItemNoteEditor pairs a label, a HyperTextPane and a StandardNotesEditablePanel of
 * ready-made notes; ticking or unticking a ready-made note edits the text, and every text change
 * is written back to the InspectionItem. When a text pane gains focus, all ready-made note panels
 * close, and then that item's panel opens and is scrolled into view. The outer map from item to
 * editor drives adding, removing, hiding and spell checking.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.Category;
import com.obbelio.data.InspectionItem;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.InspectionItemNoteEditorPanel;
import com.obbelio.ui.TextSelectionListener;
import com.obbelio.ui.hyperlinklibrary.HyperTextPane;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class InspectionItemNoteEditorEditablePanel extends JPanel implements CheckableContainer
{
	private static final Font MONOSPACED_FONT = new Font("Monospaced", Font.BOLD, 12);

	/**
	 * Non-static inner class: it reads the outer mCategoryPanel and calls the outer
	 * hideAllSpeedNotes and showNotesForItem, so each instance belongs to one outer panel.
	 */
	public class InspectionItemNoteEditor extends JPanel implements CheckableContainer
    {
        private final InspectionItem mInspectionItem;
        private final HyperTextPane mTextArea;
        private final StandardNotesEditablePanel mStandardNotesPanel;
        private final JPanel mNotesHolder;
        private JLabel title;

        public InspectionItem getItem() { return mInspectionItem; }

        public InspectionItemNoteEditor(final InspectionItem pInspectionItem)
        {
            super(new BorderLayout());
            SettingsStorage ss = SettingsStorage.instance();
            mInspectionItem = pInspectionItem;
            mTextArea = new HyperTextPane();

            mTextArea.setText(mInspectionItem.getNote());
            mTextArea.setMaximumPreferredWidth(200);
            new TextSelectionListener(mTextArea);

            mNotesHolder = new JPanel(new BorderLayout());
            // mCategoryPanel belongs to the outer panel, whose constructor assigns it before
            // creating any editor, so it is already set here.
            mStandardNotesPanel = new StandardNotesEditablePanel(mInspectionItem, mCategoryPanel);

            // The left edge is left off because the title label to the west draws a full box of
            // its own.
            mTextArea.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.black));
            setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            setBackground(Color.white);
            // Every insert, removal or attribute change copies the whole text into the item, so
            // the item also receives text set by the standard-notes listener below.
            mTextArea.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent pEvent)
                {
                    updateNote();
                }
                public void removeUpdate(DocumentEvent pEvent)
                {
                    updateNote();
                }
                public void changedUpdate(DocumentEvent pEvent)
                {
                    updateNote();
                }
            });

            mTextArea.addFocusListener(new FocusListener()   {
            	// Order matters: closing every editor's ready-made notes first leaves only this
            	// item's panel open after the two show calls.
            	public void focusGained(FocusEvent pEvent)      {

                    hideAllSpeedNotes();  
                    showStandardNotes();
                    showNotesForItem( mInspectionItem );
                }
                public void focusLost(FocusEvent pEvent)  {
                    // The notes stay open when focus moves to a component inside this editor, such
                    // as its ready-made notes panel, or when no component owns focus; otherwise
                    // they close.
                    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    if (focusOwner != null &&  !SwingUtilities.isDescendingFrom(focusOwner, InspectionItemNoteEditor.this)) {
                        hideStandardNotes();
                    }
                }
            });

            // The property name carries the standard note text, the new value whether it was selected
            mStandardNotesPanel.addPropertyChangeListener(new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent pEvent)
                {
                    Boolean selected = (Boolean)pEvent.getNewValue();
                    String noteEventText = pEvent.getPropertyName();
                    String note = mInspectionItem.getNote();
                    if(selected)  {
                        // Merging is done by InspectionItemNoteEditorPanel.mergeNotes; setting the
                        // text fires the document listener, which stores the result in the item.
                        mTextArea.setText(InspectionItemNoteEditorPanel.mergeNotes(note, noteEventText));
                    } else  {
                        // Only the last occurrence is cut out, and nothing changes if the text is
                        // absent; for example, removing "A." from "A. B. A." finds index 6 and
                        // leaves "A. B. ".
                        int index = note.lastIndexOf(noteEventText);
                        if(index > -1)
                            mTextArea.setText(note.substring(0, index) + note.substring(index+noteEventText.length(), note.length()) );
                    }
                }
            });

            title = new JLabel( mInspectionItem.getLabel() + ":", JLabel.CENTER );
            title.setFont( ss.scaledFont( MONOSPACED_FONT ) );

            title.setToolTipText("Note for Inspection Item '" +mInspectionItem.getName() + "'");
            title.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black),BorderFactory.createEmptyBorder(0,3,0,0)));
            title.setBackground(Color.white);
            title.setOpaque(true);
            mNotesHolder.setBackground(Color.white);
            mNotesHolder.setBorder(BorderFactory.createEmptyBorder(3,0,0,0));
            mNotesHolder.add(mStandardNotesPanel, BorderLayout.SOUTH);

            add( title,        BorderLayout.WEST  );
            add( mTextArea,    BorderLayout.CENTER );
            add( mNotesHolder, BorderLayout.SOUTH  );
            // Each editor starts with its ready-made notes closed until its text pane gains focus.
            hideStandardNotes();
        }

        public JPanel getNotesHolder()
        {
            return mNotesHolder;
        }

        public StandardNotesEditablePanel getStandardNotesPanel()
        {
            return mStandardNotesPanel;
        }

        public JTextPane getTextArea()
        {
            return mTextArea;
        }

        public void showStandardNotes()
        {
            if(!mNotesHolder.isVisible())
                mNotesHolder.setVisible( true );
            mStandardNotesPanel.refreshCheckBoxes();
        }

        public void hideStandardNotes()
        {
        	if(mNotesHolder.isVisible())
                mNotesHolder.setVisible(false);
        }

        private void updateNote()
        {
            mInspectionItem.setNote(mTextArea.getText());
        }
        public void updateSystemNotesLabel(final String itemName)
        {
            mStandardNotesPanel.updateSystemNotesLabel(itemName);
        }
        public void updateEditor(InspectionItem pItem) {
            // The label is rebuilt from this editor's own item, while the standard notes title is
            // updated from the item passed in.
            title.setText( mInspectionItem.getLabel()+":" );
            mStandardNotesPanel.updateTitle(pItem);
        }

        public InspectionItem getInspectionItem() {
            return mInspectionItem;
        }

        public void addToChecker(SpellChecker checker) {
            checker.addComponent(getTextArea());
            mStandardNotesPanel.addToChecker(checker);
        }
        public void removeFromChecker(SpellChecker checker) {
            checker.removeComponent(getTextArea());
            mStandardNotesPanel.removeFromChecker(checker);
        }
        public boolean checkPage(SpellChecker checker)  { return this.checkAll(checker);  }
        /**
         * && stops early: the ready-made notes are checked only if the text pane check returns
         * true.
         */
        public boolean checkAll(SpellChecker checker)   { return checker.checkComponent(getTextArea()) && mStandardNotesPanel.checkPage(checker);  }
    }

	private static final Dimension MINIMUM_SIZE = new Dimension(100, 20);

	/**
	 * Raw map from InspectionItem to its InspectionItemNoteEditor; LinkedHashMap keeps insertion
	 * order, which is the order editors were added to the grid and the order checkAll walks them.
	 */
	private final Map mInspectionItemEditorMap = new LinkedHashMap();

	private InspectionItemNoteEditor mEditor;
	private Category mCategory;
	private final GridBagConstraints editorConstraints;
	private final GridBagConstraints fillerConstraints;
	/**
	 * Kept as the last component with weighty 1 so it takes all spare height, while the editors,
	 * with weighty 0, stay packed at the top.
	 */
	private final Box.Filler filler;
    private CategoryEditablePanel mCategoryPanel;
    
    public InspectionItemNoteEditorEditablePanel(final Category pCategory, final CategoryEditablePanel pCategoryPanel)
	{
		super(new GridBagLayout());
		mCategory = pCategory;
		// Must be assigned before the loop below, because each editor's constructor reads this
		// field.
		mCategoryPanel = pCategoryPanel;
		editorConstraints = new GridBagConstraints();
		editorConstraints.gridx = 0;
		editorConstraints.anchor = GridBagConstraints.NORTH;
		// RELATIVE gridy puts each added component on the row below the previous one, so rows
		// follow the order of the add calls.
		editorConstraints.gridy = GridBagConstraints.RELATIVE;
		editorConstraints.fill = GridBagConstraints.BOTH;
		editorConstraints.weightx = 1.0d;
		editorConstraints.weighty = 0.0d;
		final InspectionItem[] items = pCategory.getInspectionItems();
		
		for (int i = 0; i < items.length; i++)
		{
			InspectionItemNoteEditor editor = new InspectionItemNoteEditor(items[i]);
			mInspectionItemEditorMap.put(items[i], editor);
			add(editor, editorConstraints);
			// The first editor is shown even with an empty note, so one editor is visible whenever
			// the category has items; the others appear only if they already hold text.
			editor.setVisible( i==0 || items[i].getNote().length() > 0 );
		}

		setBackground(Color.white);
		fillerConstraints = (GridBagConstraints) editorConstraints.clone();
		fillerConstraints.weighty = 1.0d;
		filler = new Box.Filler(new Dimension(), new Dimension(),
				new Dimension(0, Integer.MAX_VALUE));
		add(filler, fillerConstraints);
	}

	
	public Map getEditorMap()           { return mInspectionItemEditorMap; }

	public void removeEditor(final InspectionItem item)
	{
		// The filler is removed and added again so it stays the last row after the editor change.
		remove(filler);
		final InspectionItemNoteEditor editor = (InspectionItemNoteEditor) mInspectionItemEditorMap.get(item);
		mInspectionItemEditorMap.remove(item);
		// If the item has no editor, the map removal has no effect and nothing is removed from the
		// panel.
		if (editor != null)
			remove(editor);
		add(filler, fillerConstraints);
	}

	public void addEditor(final InspectionItem item)
	{
		remove(filler);
		final InspectionItemNoteEditor editor = new InspectionItemNoteEditor(item);
		mInspectionItemEditorMap.put(item, editor);
		add(editor, editorConstraints);
		// Unlike in the constructor, a new editor with an empty note starts hidden.
		editor.setVisible( item.getNote().length() > 0 );
		add(filler, fillerConstraints);
	}

	public Dimension getMinimumSize() { return MINIMUM_SIZE; }
    
	public void hideUnusedNoteEditors()
	{
		Iterator i = mInspectionItemEditorMap.values().iterator();
		while (i.hasNext())
		{
			InspectionItemNoteEditor editor = (InspectionItemNoteEditor) i.next();
			// Editors with empty text are hidden, and every editor, visible or not, has its
			// ready-made notes closed.
			if(editor.getTextArea().getText().length() == 0)
				editor.setVisible(false);
            editor.hideStandardNotes();
        }
    }

    public void showNotesForItem(final InspectionItem pItem)
    {
        final InspectionItemNoteEditor editor = (InspectionItemNoteEditor)mInspectionItemEditorMap.get(pItem);
        if(null != editor)
        {
            if(!editor.isVisible())
                editor.setVisible(true);
            editor.showStandardNotes();
            // Records the current editor; checkPage and checkAll spell-check through this field,
            // which stays null until this method first finds an editor.
            mEditor = editor;
            editor.getStandardNotesPanel().makeEditable();

            // The scroll runs in a later event; the cast requires this panel to be the direct view
            // of a JViewport, and the view is moved so the editor's top-left corner sits at the
            // top of the visible area.
            SwingUtilities.invokeLater(new Runnable()
            {   public void run()
              {
                  JViewport viewport = (JViewport)getParent();
                  viewport.setViewPosition(viewport.toViewCoordinates(editor.getLocation()));
              }
            });
        }
    }
    
    private void hideAllSpeedNotes()
    {
        Iterator i = mInspectionItemEditorMap.values().iterator();
        while (i.hasNext())
        {
            InspectionItemNoteEditor editor = (InspectionItemNoteEditor)i.next();
            editor.hideStandardNotes();
        }
    }

    public InspectionItemNoteEditor getEditor() { return mEditor; }

    public void addToChecker(SpellChecker checker)
    {
        for (Iterator i = mInspectionItemEditorMap.values().iterator(); i.hasNext();)
            ((InspectionItemNoteEditor) i.next()).addToChecker(checker);
    }

    public void removeFromChecker(SpellChecker checker) {
        for (Iterator i = mInspectionItemEditorMap.values().iterator(); i.hasNext();)
            ((InspectionItemNoteEditor) i.next()).removeFromChecker(checker);
    }
    /**
     * Requires showNotesForItem to have run at least once, since mEditor starts null.
     */
    public boolean checkPage(SpellChecker checker)      { return mEditor.checkPage(checker); }
    public boolean checkAll(SpellChecker checker)
    {
        // Each item in turn becomes the current editor, which also opens it and schedules a
        // scroll, and is then checked; the first failed check returns false and leaves that editor
        // current.
        for (Iterator i = mInspectionItemEditorMap.keySet().iterator(); i.hasNext();)
        {
            showNotesForItem((InspectionItem)i.next());
           if (!mEditor.checkPage(checker))  {
                return false;
            }
        }
        return true;
    }
}
