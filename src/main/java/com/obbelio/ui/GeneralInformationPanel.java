/*
 * Shows the information category as a tabbed pane inside a split pane, with a scrollable notes tab
 * and a photos tab. The left side of the split pane shows the shared image editor's thumbnail
 * panel only while the photos tab is selected. Selecting a tab first tells the current inspection
 * panel which category tab to show, then switches the layout through showEditorTab or
 * showReportTab. The single ImageEditorTab is detached from whatever parent it has before it is
 * added here. Spell-check registration is passed to the notes panel, while checking runs over the
 * tabs.
 */
package com.obbelio.ui;

import com.obbelio.data.CustomerInformation;
import com.obbelio.data.GeneralInformation;
import com.obbelio.data.PhotoCaptionItem;
import com.obbelio.data.SettingsStorage;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GeneralInformationPanel extends JPanel implements ImageEditorHoldingPanel, CheckableContainer {
    private static final int INFORMATION_INDEX = 0;
    private static final int EDITOR_INDEX = 1;
    /**
     * The divider position in unscaled pixels. It is scaled for the divider in editor mode and
     * reused as an extra left tab inset in report mode, so the tab headers start at about the same
     * x in both modes.
     */
    private static final int DIVIDER_LOCATION = 277; 
    
    private final JEnhancedTabbedPane tabbedPane;
    private final GeneralInformationNotesPanel generalInformationNotesPanel;
    private final ImageEditorTab imageEditorTab;
    private final JPanel imageEditorPanel;
    private final JPanel photoCaptionNotesPanel;
    private final JSplitPane splitPane;
    /**
     * Captured from the new split pane before showReportTab sets the divider size to 0, so that
     * showEditorTab can restore it.
     */
    private final int dividerSize;  
    
    private JLabel fakeComp;

    public GeneralInformationPanel(GeneralInformation generalInformation,
                                   CustomerInformation customerInformation, 
                                   PhotoCaptionItem photoCaptionNotes,
                                   ImageEditorTab imageEditorTab) {
        this.imageEditorTab = imageEditorTab;
        photoCaptionNotesPanel = new StandardNotesPanel(photoCaptionNotes); 
        tabbedPane = new JEnhancedTabbedPane(SwingConstants.TOP);        
        fakeComp = new JLabel(); // to avoid too much complications with setLeftComponent for the splitPane
           
        // First tab -- general information notes
        generalInformationNotesPanel =
            new GeneralInformationNotesPanel(generalInformation, customerInformation);
        tabbedPane.addTab("Notes", new JFastScrollPane(generalInformationNotesPanel));

        // Second tab -- the ImageEditor itself
        imageEditorPanel = new JPanel(new BorderLayout());
        tabbedPane.addTab("Photos/Library", imageEditorPanel);

        // add a change listener to the tabbed pane
        tabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    int index = ((JTabbedPane)evt.getSource()).getSelectedIndex();
                    // setSelectedIndex inside the show methods selects the tab that is already
                    // selected, so it fires no further change event and does not loop back here.
                    if (index == EDITOR_INDEX) {
                        if(IQApp.instance().getCurrentInspectionPanel() != null) {
                            IQApp.instance().getCurrentInspectionPanel().setCategoryTab(CategoryPanelBase.EDITOR_INDEX);
                        }
                        showEditorTab();
                    } else {
                        if(IQApp.instance().getCurrentInspectionPanel() != null) {
                            IQApp.instance().getCurrentInspectionPanel().setCategoryTab(CategoryPanelBase.NOTES_INDEX);
                        }
                        showReportTab();
                    }
                }
            });
        
        splitPane = new JSplitPane();
        splitPane.setOneTouchExpandable(true);   
        splitPane.setContinuousLayout(true);

        splitPane.setRightComponent(tabbedPane);
        dividerSize = splitPane.getDividerSize();
       
        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);        
        
        // The panel starts in report mode, with the left side collapsed.
        showReportTab();
    }
        
    protected void cleanEditorTab () {
        Container parent = imageEditorTab.getParent();
        if (parent != null) {
            parent.remove(imageEditorTab);
        }      
    }
    
    protected void updateEditorTab() {
        // The editor is detached from its previous parent first, because a Swing component can
        // have only one parent.
        cleanEditorTab();
        imageEditorTab.setParentPanel(this); // have to make sure that new inspection panel is set
        imageEditorPanel.add(imageEditorTab, BorderLayout.CENTER);
        updateUI();    
    }
    
    public void showEditorTab () {
        updateEditorTab();
        // The thumbnail panel replaces the hidden placeholder each time, and the divider gets back
        // its saved size and scaled location.
        splitPane.setLeftComponent(imageEditorTab.getThumbnailPanel());                    
        splitPane.getLeftComponent().setVisible(true);
        splitPane.setDividerSize(dividerSize);
        splitPane.setDividerLocation(SettingsStorage.instance().scaled(DIVIDER_LOCATION));       
        tabbedPane.setTabAreaInsets(UIManager.getInsets("TabbedPane.tabAreaInsets"));
        tabbedPane.setSelectedIndex(EDITOR_INDEX);      
    }
    
    public void showReportTab () {
        cleanEditorTab();
        tabbedPane.setTabAreaInsets(UIManager.getInsets("TabbedPane.tabAreaInsets"));
        // The UI default Insets object is cloned so it is not changed in place. For example, with
        // a default left inset of 2, a scale of 1 and a 10 px divider, the left inset becomes
        // 2+277+10 = 289.
        Insets insets = (Insets)UIManager.getInsets("TabbedPane.tabAreaInsets").clone();
        insets.left += SettingsStorage.instance().scaled(DIVIDER_LOCATION) + dividerSize;
        tabbedPane.setTabAreaInsets(insets);       
        splitPane.setLeftComponent(fakeComp);
        splitPane.getLeftComponent().setVisible(false);
        // A divider location and size of 0 collapse the left side entirely while the placeholder
        // is hidden.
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
    
    public void addToChecker(SpellChecker checker) {
        generalInformationNotesPanel.addToChecker(checker);
    }

    public void removeFromChecker(SpellChecker checker) {
        generalInformationNotesPanel.removeFromChecker(checker);
    }

    public boolean checkPage(SpellChecker checker) {
        // This checks only the selected tab, while checkAll checks every tab.
        return SpellCheckUtils.checkSelectedTab(tabbedPane, checker);
    }

    public boolean checkAll(SpellChecker checker) {
        return SpellCheckUtils.checkAllTabs(tabbedPane, checker);
    }
}
