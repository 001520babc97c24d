package com.obbelio.ui;

import com.obbelio.data.AppendixCategory;
import com.obbelio.data.BaseCategory;
import com.obbelio.data.Category;
import com.obbelio.data.CustomCategory;
import com.obbelio.data.Inspection;
import com.obbelio.data.ItemStates;
import com.obbelio.data.SafetyCategory;
import com.obbelio.data.UnsatCategory;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellCheckUtils;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.util.ArrayList;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Read-only view of an inspection. Tab 0 is always the Information panel, so tab index i maps to
 * inspection category i - 1. The spell-check list starts with the information panel and the image
 * editor tab, followed by category and custom category panels only.
 */
public class InspectionPanel extends InspectionPanelBase implements CheckableContainer {
    private final ArrayList<CheckableContainer> checkableChildren = new ArrayList<>();

    public InspectionPanel(Inspection pInspection, int selectedIndex, int leadingTabIndex) {
        super(pInspection);
        final GeneralInformationPanel infoPanel = new GeneralInformationPanel(
            this.inspection.getGeneralInformation(), this.inspection.getCustomerInformation(),
            this.inspection.getGeneralInformationPhotoNotes(), this.imageEditorTab);
        addTab("Information", infoPanel);
        checkableChildren.add(infoPanel);
        checkableChildren.add(this.imageEditorTab);

        for (BaseCategory category : this.inspection.getCategories()) {
            if (category instanceof CustomCategory) {
                CustomCategoryPanel tab = new CustomCategoryPanel((CustomCategory) category);
                addTab(category.getName(), tab);
                checkableChildren.add(tab);
            } else if (category instanceof Category) {
                CategoryPanel tab = new CategoryPanel(this, (Category) category, this.imageEditorTab);
                addTab(tab.getName(), tab);
                checkableChildren.add(tab);
            } else if (category instanceof SafetyCategory) {
                // The tab name is taken from the item-state caption rather than the stored name,
                // as in the editable panel.
                category.setName(this.inspection.getItemStates().getSafetySummaryCaption());
                addTab(category.getName(), new SummaryPanel(ItemStates.SAFETY, (SafetyCategory) category));
            } else if (category instanceof UnsatCategory) {
                category.setName(this.inspection.getItemStates().getUnsatSummaryCaption());
                addTab(category.getName(), new SummaryPanel(ItemStates.UNSAT, (UnsatCategory) category));
            } else if (category instanceof AppendixCategory) {
                addTab(category.getName(), new AppendixPanel((AppendixCategory) category));
            }
        }
        // This listener is registered before setSelectedIndex so the initial selection activates
        // its panel, and a panel selected later (for example by SearchContext) is built before it
        // is used. Selecting 0 fires no change event, because the first addTab already selected
        // tab 0.
        addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                Object selected = ((JTabbedPane) evt.getSource()).getSelectedComponent();
                if (selected instanceof CategoryPanel) {
                    ((CategoryPanel) selected).showTab(InspectionPanel.this._categoryTab);
                } else if (selected instanceof SummaryPanel) {
                    ((SummaryPanel) selected).activate(InspectionPanel.this.inspection);
                } else if (selected instanceof AppendixPanel) {
                    ((AppendixPanel) selected).activate(InspectionPanel.this.inspection);
                } else if (selected instanceof GeneralInformationPanel) {
                    // EDITOR_INDEX opens the editor tab, and any other value opens the report tab.
                    if (InspectionPanel.this._categoryTab == CategoryPanelBase.EDITOR_INDEX) {
                        ((GeneralInformationPanel) selected).showEditorTab();
                    } else {
                        ((GeneralInformationPanel) selected).showReportTab();
                    }
                }
            }
        });
        setSelectedIndex(selectedIndex);
        setLeadingTabIndex(leadingTabIndex);
    }

    @Override
    public void addToChecker(SpellChecker checker) {
        checker.addContainers(this.checkableChildren);
    }

    @Override
    public void removeFromChecker(SpellChecker checker) {
        checker.removeContainers(this.checkableChildren);
    }

    @Override
    public boolean checkPage(SpellChecker checker) {
        return SpellCheckUtils.checkSelectedTab(this, checker);
    }

    @Override
    public boolean checkAll(SpellChecker checker) {
        return SpellCheckUtils.checkAllTabs(this, checker);
    }
}
