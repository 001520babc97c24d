/*
 * Builds and runs the editing view for one inspection category. It is a split pane: the left side
 * scrolls the item table above the speed notes, and the right side holds tabs for item notes,
 * system speed notes and photos. The components are created lazily in init, which showTab calls,
 * so the other methods that use them assume init has already run. Mouse handling goes through
 * ClickSubscriber instances added to the app-wide subscriber list. Each one attaches to a
 * component tree and, when pressed, selects its button set or switches tabs. A spell checker given
 * before init is stored and registered at the end of init.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.Category;
import com.obbelio.data.ImageManager;
import com.obbelio.data.InspectionItem;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.CategoryPanelBase;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.JFastScrollPane;
import com.obbelio.ui.Util;
import com.obbelio.ui.controls.JEnhancedTabbedPane;
import com.obbelio.ui.image.ImageEditorTab;
import com.obbelio.ui.spellcheck.SpellCheckUtils;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CategoryEditablePanel extends CategoryPanelBase<InspectionEditablePanel> {
	private InspectionItemEditableTable mInspectionItemTable;
	private InspectionItemNoteEditorEditablePanel mInspectionItemNoteEditorPanel;
	private SystemNotesEditablePanel mSystemNotesPanel;
	private SystemStandardNotesEditablePanel mSystemStandardNotesPanel;
	/**
	 * Caption notes for the category's photo caption item. They are made editable when created,
	 * included in spell checking, and returned by getPhotoInspectionNotesPanel.
	 */
	private StandardNotesEditablePanel photoCaptionNotes;
	/**
	 * Scroll pane wrapping the table and the speed notes. It is the split pane's left side and is
	 * what getItemPanel returns.
	 */
	private JFastScrollPane itemPanelScroll;
	
	/**
	 * Each button set becomes the app's current button panel when its area is pressed, and it also
	 * supplies the popup menu for that area.
	 */
	private SystemNotesEditButtons systemNotesEditButtons;
	private InspectionItemEditButtons inspectionItemEditButtons;
	private InspectionItemNoteEditorEditButtons inspectionItemNoteEditButtons;
	private SystemStandardNotesEditButtons systemStandardNotesEditButtons;
	
	public InspectionItemNoteEditorEditablePanel getInspectionItemNoteEditorPanel() {
		return mInspectionItemNoteEditorPanel;
	}

	public SystemNotesEditablePanel getSystemNotesEditablePanel() {
		return mSystemNotesPanel;
	}

	public SystemStandardNotesEditablePanel getSystemStandardNotesEditablePanel() {
		return mSystemStandardNotesPanel;
	}

	public InspectionItemEditableTable getInspectionItemTable() {
		return mInspectionItemTable;
	}

	public InspectionItemNoteEditorEditButtons getInspectionItemNoteEditButtons() {
		return inspectionItemNoteEditButtons;
	}

	/**
	 * The synchronized _isInit guard means only the first call builds the UI, and later calls
	 * return at once. The flag is set before anything is built, so the addToChecker call at the
	 * end of this method takes its live branch instead of storing the checker again.
	 */
	public synchronized void init()
	{
		if(_isInit)
		{
			return;
		}
		_isInit = true;
		
		systemNotesEditButtons = new SystemNotesEditButtons(this);
		// The item button set and the item table are given the same item states object of the
		// current inspection.
		inspectionItemEditButtons = new InspectionItemEditButtons(mCategory, this, _inspectionPanel.getInspection().getItemStates());
		inspectionItemNoteEditButtons = new InspectionItemNoteEditorEditButtons();
		systemStandardNotesEditButtons = new SystemStandardNotesEditButtons(this);

		mInspectionItemTable = new InspectionItemEditableTable(mCategory, this, _inspectionPanel.getInspection().getItemStates());
		mInspectionItemNoteEditorPanel = new InspectionItemNoteEditorEditablePanel(mCategory, this);
		mSystemNotesPanel = new SystemNotesEditablePanel(this);
		mSystemStandardNotesPanel = new SystemStandardNotesEditablePanel(this);
		mSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// The system notes panel and the system standard notes panel are linked both ways, each
		// holding a reference to the other.
		mSystemNotesPanel.attachToSystemStandardNotesPanel(mSystemStandardNotesPanel);
		mSystemStandardNotesPanel.attachToSystemNotesEditablePanel(mSystemNotesPanel);
		photoCaptionNotes = new StandardNotesEditablePanel(mCategory.getPhotoCaptionItem(), this); 
		photoCaptionNotes.makeEditable();
		
		setBackground(Color.white);
		// The rows are: 0 item table, 1 vertical glue, 2 the Speed Notes label, 3 system notes.
		// The constraints object is reused, so each row keeps any field that is not reset; row 3
		// inherits weighty 0.01 from the label row.
		final JPanel itemPanel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		itemPanel.add(mInspectionItemTable, c);

		c.gridy++;
		// The glue row takes almost all spare height and pushes the label and notes to the bottom.
		// For example, with 102 spare pixels and row weights 1, 0.01 and 0.01, the glue gets 100
		// pixels and the two lower rows get 1 each. Their HORIZONTAL fill keeps the components
		// themselves from growing taller.
		c.weighty = 1;
		c.fill = GridBagConstraints.VERTICAL;
		itemPanel.add(Box.createVerticalGlue(), c);
		
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0.01;
		JLabel speedLabel = new JLabel("Speed Notes", JLabel.LEFT);
		itemPanel.add(speedLabel, c);
		
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		itemPanel.add(mSystemNotesPanel, c);

	    itemPanelScroll = new JFastScrollPane(itemPanel);

		mSplitPane.setLeftComponent(itemPanelScroll);
		
		// The order of the tabs added below sets the indexes that the change listener and
		// checkPage compare against: Notes first, System Speed Notes second, Photos/Library third.
		mTabbedPane = new JEnhancedTabbedPane(JTabbedPane.TOP);
		final JFastScrollPane itemNoteEditorScrollPane = new JFastScrollPane(mInspectionItemNoteEditorPanel);
		mTabbedPane.addTab("Notes", itemNoteEditorScrollPane);

		mTabbedPane.addTab("System Speed Notes", mSystemStandardNotesPanel);
		
		_imageEditorPanel = new JPanel(new BorderLayout());	    
	    mTabbedPane.addTab("Photos/Library", _imageEditorPanel);
		
		ImageManager.checkImageCategory(mCategory.getName());
		
		// tab 2 is the photos tab
		mTabbedPane.addChangeListener( new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				// Every selection change is reported to the inspection panel first. Entering the
				// photos tab then calls updateEditorTab; any other tab calls cleanEditorTab and
				// then showItems(true).
				int index = ((JTabbedPane)evt.getSource()).getSelectedIndex();
				_inspectionPanel.setCategoryTab(index);
				if (index == EDITOR_INDEX)
					updateEditorTab();
				else {
					cleanEditorTab ();
					showItems(true);
				}
			}
		});
		mSplitPane.setRightComponent(mTabbedPane);
		mSplitPane.setOneTouchExpandable(true);
		mSplitPane.setDividerLocation(SettingsStorage.instance().scaled(277));
		mSplitPane.setContinuousLayout( true );

		add(mSplitPane, BorderLayout.CENTER);
		
		// Each subscriber attaches itself to its component tree when it is constructed. The item
		// table and the system notes panel each get two subscribers: one selects their button set
		// and popup, and the other switches the right-hand tab.
		IQApp.instance().getClickSubscribers().add(new InspectionItemClickListener(mInspectionItemTable));
		IQApp.instance().getClickSubscribers().add(new SystemNotesClickListener(mSystemNotesPanel));
		IQApp.instance().getClickSubscribers().add(new InspectionItemNoteEditorClickListener(mInspectionItemNoteEditorPanel));
		IQApp.instance().getClickSubscribers().add(new SystemStandardNotesClickListener(mSystemStandardNotesPanel));
		
		// The Speed Notes label shares the system notes behaviour, so pressing it also makes the
		// system notes buttons current.
		IQApp.instance().getClickSubscribers().add(new SystemNotesClickListener(speedLabel));
		IQApp.instance().getClickSubscribers().add(new StandardNotesEditorClickListener(photoCaptionNotes, inspectionItemNoteEditButtons));
		IQApp.instance().getClickSubscribers().add(new InspectionItemTableClickListener(mInspectionItemTable, 
				mTabbedPane, itemNoteEditorScrollPane));
		IQApp.instance().getClickSubscribers().add(new SystemNotesPanelClickListener(mSystemNotesPanel, 
				mTabbedPane,
				mSystemStandardNotesPanel) );
		
		// A checker passed to addToChecker before init was only stored. It is registered here, now
		// that the components exist.
		if (_spellChecker != null)
		{
			addToChecker(_spellChecker);
		}
		
		updateUI();	
	}
	
	/**
	 * Only stores the arguments and names the component after the category. The UI is built later,
	 * by init.
	 */
	public CategoryEditablePanel(InspectionEditablePanel inspectionPanel, Category pCategory, ImageEditorTab imageEditorTab)
	{
		super(inspectionPanel, pCategory, imageEditorTab);
		setName(pCategory.getName());
	}
	
	@Override
	public void setSelectedItem(InspectionItem pItem) {
		mInspectionItemNoteEditorPanel.hideUnusedNoteEditors();
		mInspectionItemNoteEditorPanel.showNotesForItem(pItem);
	}
	
	@Override
	public void showTab(int index)
	{
		init();
		if (index == EDITOR_INDEX)
			updateEditorTab();
		else 
			cleanEditorTab ();
	    _inspectionPanel.setCategoryTab(index);
		mTabbedPane.setSelectedIndex(index);
	}
	
	public void highlightMissedItem(InspectionItem item) {
		
	}
	
	public void unhighlightMissedItem(InspectionItem item) {
		
	}
	
	/**
	 * Switches the right-hand tabs to the Notes scroll pane when the item table is pressed. Its
	 * mousePressed does not call super and its maybeShowPopup is empty, so it never opens a popup.
	 */
	private final class InspectionItemTableClickListener extends ClickSubscriber {
		protected JTabbedPane tabbedPane;
		protected JScrollPane scrollPane;

		public InspectionItemTableClickListener(InspectionItemEditableTable panel, JTabbedPane tabbedPane, JScrollPane scrollPane) {
			super(panel);
			this.tabbedPane = tabbedPane;
			this.scrollPane = scrollPane;
		}

		public void mousePressed(MouseEvent e) {
			if(tabbedPane.getSelectedComponent() != scrollPane) {
				tabbedPane.setSelectedComponent(scrollPane);
			}
		}

		@Override
		protected void maybeShowPopup(MouseEvent e) {
		}
	}
	
	/**
	 * Makes the item edit buttons current on every press and shows their popup on the platform's
	 * popup trigger. The same menu is exposed through getPropogatedPopupMenu.
	 */
	private final class InspectionItemClickListener extends ClickSubscriber 
		implements PropogatablePopupMenu {
		public InspectionItemClickListener(InspectionItemEditableTable panel) {
			super(panel);
		}

		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			IQApp.instance().setCurrentButtonPanel(inspectionItemEditButtons);
		}
		
		@Override
		protected void maybeShowPopup(MouseEvent e)
		{
			inspectionItemEditButtons.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		}

		@Override
		public JPopupMenu getPropogatedPopupMenu() {
			return inspectionItemEditButtons.getPopupMenu();
		}
	}
	
	/**
	 * Switches to the System Speed Notes tab when the system notes panel is pressed. It opens no
	 * popup, because press handling skips super and maybeShowPopup is empty.
	 */
	private final class SystemNotesPanelClickListener extends ClickSubscriber {
		protected JTabbedPane tabbedPane;
		protected SystemStandardNotesEditablePanel standardNotesPanel;

		public SystemNotesPanelClickListener(SystemNotesEditablePanel panel, JTabbedPane tabbedPane, SystemStandardNotesEditablePanel standardNotesPanel) {
			super(panel);
			this.tabbedPane = tabbedPane;
			this.standardNotesPanel = standardNotesPanel;
		}

		public void mousePressed(MouseEvent e) {
			if(mTabbedPane.getSelectedComponent() != standardNotesPanel) {
				mTabbedPane.setSelectedComponent(standardNotesPanel);
			}
		}

		@Override
		protected void maybeShowPopup(MouseEvent e) {
		}
	}
	
	/**
	 * Used for both the system notes panel and the Speed Notes label, so either one makes the
	 * system notes buttons current and opens their popup.
	 */
	private final class SystemNotesClickListener extends ClickSubscriber implements PropogatablePopupMenu {
		public SystemNotesClickListener(SystemNotesEditablePanel panel) {
			super(panel);
		}
		
		public SystemNotesClickListener(JLabel panel) {
			super(panel);
		}

		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			IQApp.instance().setCurrentButtonPanel(systemNotesEditButtons);
		}
		
		@Override
		protected void maybeShowPopup(MouseEvent e)
		{
			systemNotesEditButtons.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		}

		@Override
		public JPopupMenu getPropogatedPopupMenu() {
			return systemNotesEditButtons.getPopupMenu();
		}
	}
	
	/**
	 * Listens on each note editor in the panel's editor map rather than on the panel itself.
	 * subscribe runs from the ClickSubscriber constructor, so only editors already in the map at
	 * that moment are covered. Editors added later are reached through resubscribe, for example
	 * via updateClickListeners.
	 */
	private final class InspectionItemNoteEditorClickListener extends ClickSubscriber implements PropogatablePopupMenu {
		public InspectionItemNoteEditorClickListener(InspectionItemNoteEditorEditablePanel panel) {
			super(panel);
		}

		@Override
		public void subscribe()
		{
			Map editors = ((InspectionItemNoteEditorEditablePanel)panel).getEditorMap();
			Collection items = editors.values();
			for(Iterator i = items.iterator(); i.hasNext();)
			{
				Util.addMouseListenerRecursive((Container) i.next(), this);
			}
		}
		@Override
		public void unsubscribe()
		{	
			Map editors = ((InspectionItemNoteEditorEditablePanel)panel).getEditorMap();
			Collection items = editors.values();
			for(Iterator i = items.iterator(); i.hasNext();)
			{
				Util.removeMouseListenerRecursive((Container) i.next(), this);
			}
		}
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			// The shared note edit buttons are pointed at the pressed editor's standard notes
			// before they become the active button panel. That editor becomes the current one
			// only later, when it gains focus.
			for(Iterator i = ((InspectionItemNoteEditorEditablePanel)panel).getEditorMap().values().iterator(); i.hasNext();)
			{
				InspectionItemNoteEditorEditablePanel.InspectionItemNoteEditor editor = (InspectionItemNoteEditorEditablePanel.InspectionItemNoteEditor) i.next();
				// If no editor contains the pressed component, the buttons keep whatever standard
				// notes panel they were pointed at before.
				if(SwingUtilities.isDescendingFrom(e.getComponent(), editor))
					inspectionItemNoteEditButtons.setStandardNotesPanel(editor.getStandardNotesPanel());
			}
			IQApp.instance().setCurrentButtonPanel(inspectionItemNoteEditButtons);
		}
		@Override
		protected void maybeShowPopup(MouseEvent e)
		{
			inspectionItemNoteEditButtons.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		}
		
		@Override
		public JPopupMenu getPropogatedPopupMenu() {
			return inspectionItemNoteEditButtons.getPopupMenu();
		}
	}
	
	/**
	 * Follows the same pattern for the system standard notes tab: a press makes its buttons
	 * current, and the popup trigger opens their menu.
	 */
	private final class SystemStandardNotesClickListener extends ClickSubscriber implements PropogatablePopupMenu {
		public SystemStandardNotesClickListener(SystemStandardNotesEditablePanel panel) {
			super(panel);
		}

		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			IQApp.instance().setCurrentButtonPanel(systemStandardNotesEditButtons);
		}
		
		@Override
		protected void maybeShowPopup(MouseEvent e)
		{
			systemStandardNotesEditButtons.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		}
		@Override
		public JPopupMenu getPropogatedPopupMenu() {
			return systemStandardNotesEditButtons.getPopupMenu();
		}
	}
	
	/**
	 * Resubscribes every subscriber in the app-wide list, including those registered by other
	 * panels, so listeners reach components added since they first subscribed. Each one
	 * unsubscribes before subscribing again, so a component it already listened to is not given
	 * the listener a second time.
	 */
	public void updateClickListeners()
	{
		Iterator<ClickSubscriber> i = IQApp.instance().getClickSubscribers().iterator();
		while(i.hasNext())
		{
			i.next().resubscribe();
		}
	}
	
	/**
	 * Before init, the checker is only stored so that init can register it, and a second call
	 * before init replaces the stored one. After init, it is added to the table, the note editors,
	 * the system notes and the photo caption notes.
	 */
	public void addToChecker(SpellChecker checker) {
		if(!_isInit){
			_spellChecker = checker;
		
		return;
}
		
		mInspectionItemTable.addToChecker(checker);
		mInspectionItemNoteEditorPanel.addToChecker(checker);
		mSystemNotesPanel.addToChecker(checker);
		photoCaptionNotes.addToChecker(checker);
	}

	/**
	 * Does nothing before init, since the components do not exist yet; a checker stored earlier by
	 * addToChecker stays stored.
	 */
	public void removeFromChecker(SpellChecker checker) {
		if(_isInit)
		{
			mInspectionItemTable.removeFromChecker(checker);
			mInspectionItemNoteEditorPanel.removeFromChecker(checker);
			mSystemNotesPanel.removeFromChecker(checker);
			photoCaptionNotes.removeFromChecker(checker);
		}
	}

	/**
	 * The item table is checked first, and a false result ends the check there. After that, only
	 * the components of the selected tab are checked; because of &&, the system notes are skipped
	 * when the note editors return false. Any other tab index returns true.
	 */
	public boolean checkPage(SpellChecker checker) {
		if(!mInspectionItemTable.checkPage(checker))
			return false;

		switch(mTabbedPane.getSelectedIndex()) {
			case NOTES_INDEX: {
					return mInspectionItemNoteEditorPanel.checkPage(checker) &&
					mSystemNotesPanel.checkPage(checker);
				}
				case SYSTEM_SPEED_NOTES_INDEX: {
					return mSystemNotesPanel.checkPage(checker);
				}
				case EDITOR_INDEX: {
					return photoCaptionNotes.checkPage(checker);
				}
		}
		return true;
	}

	/**
	 * Leaves iterating over the tabs to SpellCheckUtils.checkAllTabs, using this panel's tabbed
	 * pane.
	 */
	public boolean checkAll(SpellChecker checker) {
		return SpellCheckUtils.checkAllTabs(mTabbedPane, checker);
	}

	/**
	 * Returns null until init has run; the same holds for getItemPanel.
	 */
	@Override
	public JPanel getPhotoInspectionNotesPanel() {
		return photoCaptionNotes;
	}
	
	@Override
	public JFastScrollPane getItemPanel() {
		return itemPanelScroll;
	}
}
