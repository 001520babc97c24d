/*
 * Shows general inspection information in a split pane whose right side is a tabbed pane with a
 * scrollable Notes tab and a Photos/Library tab. Selecting Photos/Library moves the shared image
 * editor tab into that tab and its thumbnail panel into the left side; any other selection
 * detaches the editor, collapses the left side and widens the tab strip's left inset so the tabs
 * stay in place. Each tab change also tells the application's current inspection panel which
 * category tab to show, and spell checking covers both notes panels.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.CustomerInformation;
import com.obbelio.data.GeneralInformation;
import com.obbelio.data.PhotoCaptionItem;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.CategoryPanelBase;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.ImageEditorHoldingPanel;
import com.obbelio.ui.JFastScrollPane;
import com.obbelio.ui.controls.JEnhancedTabbedPane;
import com.obbelio.ui.image.ImageEditorTab;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellCheckUtils;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GeneralInformationEditablePanel extends JPanel implements ImageEditorHoldingPanel, CheckableContainer {
  /**
   * Indexes follow the order the constructor adds the tabs: Notes first, then Photos/Library.
   */
  private static final int INFORMATION_INDEX = 0;    
  private static final int EDITOR_INDEX = 1;    
  /**
   * Unscaled width of the left side in editor mode, passed through SettingsStorage.scaled before
   * use.
   */
  private static final int DIVIDER_LOCATION = 277;

  private final JEnhancedTabbedPane tabbedPane;
	private final GeneralInformationNotesEditablePanel generalInformationNotesPanel;
  private final ImageEditorTab imageEditorTab;
  private final JPanel imageEditorPanel;
  private final StandardNotesEditablePanel photoCaptionNotesPanel;
  private final JSplitPane splitPane;
  /**
   * The split pane's own divider size, read before showReportTab sets it to zero so showEditorTab
   * can restore it.
   */
  private final int dividerSize;
  private JLabel fakeComp;	
	private InspectionItemNoteEditorEditButtons inspectionItemNoteEditButtons;	
    
	public GeneralInformationEditablePanel(final GeneralInformation generalInformation, final CustomerInformation customerInformation, final PhotoCaptionItem photoCaptionNotes, final ImageEditorTab imageEditorTab) {
    this.imageEditorTab = imageEditorTab;  
    this.photoCaptionNotesPanel = new StandardNotesEditablePanel(photoCaptionNotes, null);
		inspectionItemNoteEditButtons = new InspectionItemNoteEditorEditButtons();
    photoCaptionNotesPanel.makeEditable();
		IQApp.instance().getClickSubscribers().add(new StandardNotesEditorClickListener(photoCaptionNotesPanel, inspectionItemNoteEditButtons));
		this.setLayout(new BorderLayout());

    this.tabbedPane = new JEnhancedTabbedPane(JTabbedPane.TOP);
    
    this.generalInformationNotesPanel = new GeneralInformationNotesEditablePanel(generalInformation, customerInformation);
    this.tabbedPane.addTab("Notes", new JFastScrollPane(generalInformationNotesPanel));
    
    imageEditorPanel = new JPanel(new BorderLayout());
    this.tabbedPane.addTab("Photos/Library", imageEditorPanel);
    this.splitPane = new JSplitPane();
    splitPane.setOneTouchExpandable(true);
    // Let the splitter move continuously
    splitPane.setContinuousLayout(true);
    splitPane.setRightComponent(this.tabbedPane);
    dividerSize = splitPane.getDividerSize();
    
	this.setLayout(new BorderLayout());
	add(splitPane, BorderLayout.CENTER);
    fakeComp = new JLabel();
    // Called before the change listener is added, so this initial setup does not call into the
    // current inspection panel.
    showReportTab();
    tabbedPane.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        int index = ((JTabbedPane)evt.getSource()).getSelectedIndex();
        // showEditorTab selects EDITOR_INDEX again, but re-selecting the current index fires no
        // further change event; any other index, including -1, goes to the notes view.
        if (index == EDITOR_INDEX) {
          IQApp.instance().getCurrentInspectionPanel().setCategoryTab(CategoryPanelBase.EDITOR_INDEX);
          showEditorTab();
        } else {
          IQApp.instance().getCurrentInspectionPanel().setCategoryTab(CategoryPanelBase.NOTES_INDEX);
          showReportTab();
        }
      }}
    );
	}

  protected void cleanEditorTab() {
    // imageEditorTab comes from the caller and may sit in another container; a null parent means
    // there is nothing to detach.
    Container parent = imageEditorTab.getParent();
    if (parent != null) {
      parent.remove(imageEditorTab);
    }
  }

  protected void updateEditorTab() {
    cleanEditorTab();
    imageEditorTab.setParentPanel(this);
    imageEditorPanel.add(imageEditorTab, BorderLayout.CENTER);
    updateUI();
  }

  
@Override
  public void showEditorTab() {
    // Restores the divider size and scaled divider location that showReportTab zeroed, and resets
    // the tab inset to the look-and-feel default.
    updateEditorTab();    
    splitPane.setLeftComponent(imageEditorTab.getThumbnailPanel());
    splitPane.getLeftComponent().setVisible(true);    
    splitPane.setDividerSize(dividerSize);
    splitPane.setDividerLocation(SettingsStorage.instance().scaled(DIVIDER_LOCATION));
    tabbedPane.setTabAreaInsets(UIManager.getInsets("TabbedPane.tabAreaInsets"));    
    tabbedPane.setSelectedIndex(EDITOR_INDEX);    
  }

@Override
  public void showReportTab() {
    cleanEditorTab();    
    tabbedPane.setTabAreaInsets(UIManager.getInsets("TabbedPane.tabAreaInsets"));
    // The UIManager value is cloned because it is the shared default object, and changing it in
    // place would shift other tabbed panes too; with a default left inset of 2, a divider size of
    // 10 and scaled(277) returning 277, the left inset becomes 289.
    Insets insets = (Insets)UIManager.getInsets("TabbedPane.tabAreaInsets").clone();
    insets.left += SettingsStorage.instance().scaled(DIVIDER_LOCATION) + dividerSize;
    tabbedPane.setTabAreaInsets(insets);
    // The hidden placeholder plus zero divider location and size let the tabbed pane fill the
    // whole split pane.
    splitPane.setLeftComponent(fakeComp);
    splitPane.getLeftComponent().setVisible(false);    
    splitPane.setDividerLocation(0);
    splitPane.setDividerSize(0);        
    tabbedPane.setSelectedIndex(INFORMATION_INDEX);        
  }

@Override
  public String getCategoryCaption() {
    return "Information";
	}

@Override
  public JPanel getPhotoInspectionNotesPanel() {
    return photoCaptionNotesPanel;
  }

/**
 * Both notes panels are registered, so checks cover the photo captions as well as the general
 * notes.
 */
@Override
	public void addToChecker(final SpellChecker checker) {
    photoCaptionNotesPanel.addToChecker(checker);
	generalInformationNotesPanel.addToChecker(checker);
  }

@Override
  public void removeFromChecker(final SpellChecker checker) {
    photoCaptionNotesPanel.removeFromChecker(checker);
	generalInformationNotesPanel.removeFromChecker(checker);
  }

/**
 * Checks go through the tabbed pane, using the selected tab here and every tab in checkAll.
 */
@Override
  public boolean checkPage(final SpellChecker checker) {
	return SpellCheckUtils.checkSelectedTab(this.tabbedPane, checker);
  }

@Override
	public boolean checkAll(final SpellChecker checker) {
	return SpellCheckUtils.checkAllTabs(this.tabbedPane, checker);
  }
}
