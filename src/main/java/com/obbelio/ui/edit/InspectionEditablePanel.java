/*
 * Builds the tabbed editor for one inspection. Position 0 holds an information tab, and after it
 * comes one tab per inspection category, with the panel type chosen from the category's runtime
 * class. The add, remove, move and rename operations keep the tab strip and the inspection's
 * category list in step by treating tab index i as category index i - 1. Text-bearing panels are
 * gathered in a list that is handed to a spell checker. Because the attached checker is
 * remembered, panels inserted while it is attached are registered with it. A change listener tells
 * each newly selected tab which inner view to show or activates it with the inspection.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.AppendixCategory;
import com.obbelio.data.BaseCategory;
import com.obbelio.data.Category;
import com.obbelio.data.CustomCategory;
import com.obbelio.data.Inspection;
import com.obbelio.data.ItemStates;
import com.obbelio.data.SafetyCategory;
import com.obbelio.data.UnsatCategory;
import com.obbelio.ui.AppendixPanel;
import com.obbelio.ui.CategoryPanelBase;
import com.obbelio.ui.CustomCategoryPanel;
import com.obbelio.ui.InspectionPanelBase;
import com.obbelio.ui.SummaryPanel;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellCheckUtils;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InspectionEditablePanel extends InspectionPanelBase implements
    CheckableContainer {
  /**
   * Containers handed to a spell checker in addToChecker: the information panel, the shared image
   * editor, and category and custom panels; summary and appendix panels are never added to this
   * list.
   */
  private final ArrayList<CheckableContainer> checkableChildren = new ArrayList<>();
  /**
   * Checker attached through addToChecker, or null after removeFromChecker; category and custom
   * panels inserted in between are registered with it so they join the ongoing check.
   */
  private SpellChecker currentChecker;

  public InspectionEditablePanel(
      Inspection pInspection, int categoryIndex, int categoryTabIndex, int leadingTabIndex) {
    super(pInspection);
    // The information panel and every category panel receive the same imageEditorTab instance.
    final GeneralInformationEditablePanel infoPanel = new GeneralInformationEditablePanel(
        this.inspection.getGeneralInformation(), this.inspection.getCustomerInformation(),
        this.inspection.getGeneralInformationPhotoNotes(), this.imageEditorTab);
    addTab("Information", infoPanel);
    checkableChildren.add(infoPanel);
    checkableChildren.add(this.imageEditorTab);

    // Categories are added in the inspection's order after the information tab, which sets up the
    // rule that tab i shows category i - 1.
    for (BaseCategory category : this.inspection.getCategories()) {
      if (category instanceof CustomCategory) {
        CustomCategoryPanel tab = new CustomCategoryPanel((CustomCategory) category);
        addTab(category.getName(), tab);
        checkableChildren.add(tab);
      } else if (category instanceof Category) {
        CategoryEditablePanel tab = new CategoryEditablePanel(this, (Category) category,
            this.imageEditorTab);
        addTab(tab.getName(), tab);
        checkableChildren.add(tab);
      } else if (category instanceof SafetyCategory) {
        // Summary tabs are named from the item-state captions rather than the stored name, and the
        // category is renamed to match so that tab title and category name agree.
        category.setName(this.inspection.getItemStates().getSafetySummaryCaption());
        addTab(category.getName(),
            new SummaryPanel(ItemStates.SAFETY, (SafetyCategory) category));
      } else if (category instanceof UnsatCategory) {
        category.setName(this.inspection.getItemStates().getUnsatSummaryCaption());
        addTab(category.getName(),
            new SummaryPanel(ItemStates.UNSAT, (UnsatCategory)category));
      } else if (category instanceof AppendixCategory) {
        addTab(category.getName(), new AppendixPanel((AppendixCategory) category));
      }
    }
    // Inner view index that every category panel is asked to show when selected; the information
    // tab compares it with CategoryPanelBase.EDITOR_INDEX.
    this._categoryTab = categoryTabIndex;
    addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent evt) {
        // The source is this tabbed pane, so the selected component is the panel of the newly
        // chosen tab.
        Object selected = ((JTabbedPane) evt.getSource()).getSelectedComponent();
        if (selected instanceof CategoryEditablePanel) {
          ((CategoryEditablePanel) selected).showTab(InspectionEditablePanel.this._categoryTab);
        } else if (selected instanceof SummaryPanel) {
          ((SummaryPanel) selected).activate(InspectionEditablePanel.this.inspection);
        } else if (selected instanceof AppendixPanel) {
          ((AppendixPanel) selected).activate(InspectionEditablePanel.this.inspection);
        } else if (selected instanceof GeneralInformationEditablePanel) {
          // The information panel has its own inner views: the editor when the requested index is
          // the editor index, the report view for any other value.
          if (InspectionEditablePanel.this._categoryTab == CategoryPanelBase.EDITOR_INDEX) {
            ((GeneralInformationEditablePanel) selected).showEditorTab();
          } else {
            ((GeneralInformationEditablePanel) selected).showReportTab();
          }
        }
      }
    });
    // The selection is set after the listener is registered, so when categoryIndex differs from
    // tab 0 (selected by the first addTab) the listener runs and prepares the chosen tab.
    setSelectedIndex(categoryIndex);
    setLeadingTabIndex(leadingTabIndex);
  }

  /**
   * Inserts the panel as tab index and its category at index - 1 in the inspection, keeping the
   * offset for the information tab; for example, index 3 places the category at list position 2.
   * The checkable list gets the panel at index - 1 when that is within bounds, otherwise at the
   * end, and the panel joins the current checker if one is attached.
   */
  private void addCategoryPanel(CategoryEditablePanel panel, int index) {
    Category category = panel.getCategory();
    this.inspection.addCategory(category, index - 1);
    if (index - 1 < this.checkableChildren.size()) {
      this.checkableChildren.add(index - 1, panel);
    } else {
      this.checkableChildren.add(panel);
    }
    if (this.currentChecker != null) {
      panel.addToChecker(this.currentChecker);
    }
    insertTab(panel.getName(), null, panel, null, index);
  }

  /**
   * Same steps as addCategoryPanel, applied to a custom category panel and its CustomCategory.
   */
  private void addCustomPanel(CustomCategoryPanel panel, int index) {
    CustomCategory custom = panel.customCategory();
    this.inspection.addCategory(custom, index - 1);
    if (index - 1 < this.checkableChildren.size()) {
      this.checkableChildren.add(index - 1, panel);
    } else {
      this.checkableChildren.add(panel);
    }
    if (this.currentChecker != null) {
      panel.addToChecker(this.currentChecker);
    }
    insertTab(panel.getName(), null, panel, null, index);
  }

  /**
   * Summary and appendix panels only update the inspection and the tab strip; they are neither
   * added to the checkable list nor registered with a checker.
   */
  private void addSummaryPanel(SummaryPanel panel, int index) {
    this.inspection.addCategory(panel.getCategory(), index - 1);
    insertTab(panel.getName(), null, panel, null, index);
  }

  private void addAppendixPanel(AppendixPanel panel, int index) {
    this.inspection.addCategory(panel.getCategory(), index - 1);
    insertTab(panel.getName(), null, panel, null, index);
  }

  /**
   * True only for category, custom, summary and appendix tabs; the information tab is excluded,
   * which keeps it fixed at index 0 during moves and removals.
   */
  private boolean isChangeableComponent(int index) {
    Component component = getComponentAt(index);
    return (component instanceof CategoryEditablePanel ||
        component instanceof CustomCategoryPanel ||
        component instanceof SummaryPanel || component instanceof AppendixPanel);
  }

  /**
   * Returns the highest tab index holding a CategoryEditablePanel, or 0 when there is none, so
   * that adding 1 places a new tab right after the information tab. Example: tabs Info, A, B,
   * Summary give 2.
   */
  private int indexOfLastCategoryComponent() {
    Component[] components = getComponents();
    int index = -1;

    for (Component component : components) {
      int tabIndex = indexOfComponent(component);
      if (tabIndex >= 0 && isChangeableComponent(tabIndex)) {
        if ((component instanceof CategoryEditablePanel) && (tabIndex > index)) {
          index = tabIndex;
        }
      }
    }

    if (index < 0) {
      index = 0;
    }

    return index;
  }

  /**
   * Returns the highest tab index of a custom category panel, falling back to the last category
   * panel's index when no custom panel exists.
   */
  private int indexOfLastSummaryComponent() {
    Component[] components = getComponents();
    int index = -1;

    for (Component component : components) {
      int tabIndex = indexOfComponent(component);
      if (tabIndex >= 0 && isChangeableComponent(tabIndex)) {
        if ((component instanceof CustomCategoryPanel) && (tabIndex > index)) {
          index = tabIndex;
        }
      }
    }

    if (index < 0) {
      index = indexOfLastCategoryComponent();
    }

    return index;
  }

  /**
   * Adds a category tab when isCategory is true, otherwise a custom tab; only the matching
   * argument is read, so the other may be null.
   */
  public void addTabPanel(
      Category category, CustomCategory custom, int index, boolean isCategory) {
    if (isCategory) {
      CategoryEditablePanel panel = new CategoryEditablePanel(this, category, this.imageEditorTab);
      // If index points at a category panel, the new tab takes that slot and the old one shifts
      // right; otherwise the new tab goes after the last category panel. Example: with Info, A, B,
      // Summary and index 3, the tab is inserted at 3, Summary moves to 4, and the recomputed
      // last-category index 3 selects it. getComponentAt throws IndexOutOfBoundsException for an
      // index outside the tabs.
      if (getComponentAt(index) instanceof CategoryEditablePanel) {
        addCategoryPanel(panel, index);
        setSelectedIndex(index);
      } else {
        addCategoryPanel(panel, indexOfLastCategoryComponent() + 1);
        setSelectedIndex(indexOfLastCategoryComponent());
      }
    } else {
      CustomCategoryPanel panel = new CustomCategoryPanel(custom);
      // The last-category index is unchanged by inserting a custom panel after it, so adding 1
      // again selects the new custom tab.
      addCustomPanel(panel, indexOfLastCategoryComponent() + 1);
      setSelectedIndex(indexOfLastCategoryComponent() + 1);
    }
  }

  /**
   * Builds both a Category and a CustomCategory named tabName and lets isCategory decide which one
   * is used.
   */
  public void addTabPanel(String tabName, int index, boolean isCategory) {
    CustomCategory custom = new CustomCategory();
    custom.setName(tabName);
    this.addTabPanel(new Category(tabName), custom, index, isCategory);
  }

  /**
   * Tab 0 is never renamed. Category and custom tabs rename the panel, the tab title and
   * inspection category index - 1. Summary tabs instead store the name as the item-state caption
   * that the constructor reads when naming them, and mark the item states dirty. Any other tab
   * keeps its title.
   */
  public void changeTabPanelName(String tabName, int index) {
    if (index > 0) {
      Component component = getComponentAt(index);
      if (component instanceof CategoryEditablePanel) {
        CategoryEditablePanel panel = (CategoryEditablePanel) component;
        panel.setName(tabName);
        setTitleAt(index, tabName);
        this.inspection.getCategory(index - 1).setName(tabName);
      } else if (component instanceof CustomCategoryPanel) {
        CustomCategoryPanel panel = (CustomCategoryPanel) component;
        panel.setName(tabName);
        this.inspection.getCategory(index - 1).setName(tabName);
        setTitleAt(index, tabName);
      } else if (component instanceof SummaryPanel) {
        SummaryPanel panel = (SummaryPanel) component;
        switch (panel.getType()) {
        case ItemStates.UNSAT:
          this.inspection.getItemStates().setUnsatSummaryCaption(tabName);
          this.inspection.getItemStates().updateDirty(true);
          panel.getCategory().setName(tabName);
          break;
        case ItemStates.SAFETY:
          this.inspection.getItemStates().setSafetySummaryCaption(tabName);
          this.inspection.getItemStates().updateDirty(true);
          panel.getCategory().setName(tabName);
          break;
        }
        setTitleAt(index, tabName);
      }
    }
  }

  /**
   * Copies the category shown at tab index, deep with clone() when fullClone is set and with
   * lightClone() otherwise, under the new name. Because the tab at index is a category panel,
   * addTabPanel inserts the copy at index and selects it. The copy therefore appears left of the
   * original, which moves to index + 1.
   */
  public void duplicateTabPanel(String tabName, int index, boolean fullClone) {
    if (index > 0) {
      Component component = getComponentAt(index);
      if (component instanceof CategoryEditablePanel) {
        CategoryEditablePanel panel = (CategoryEditablePanel) component;
        Category category;
        if (fullClone) {
          category = (Category) panel.getCategory().clone();
        } else {
          category = (Category) panel.getCategory().lightClone();
        }
        category.setName(tabName);
        this.addTabPanel(category, null, index, true);
      } else if (component instanceof CustomCategoryPanel) {
        // custom categories are not duplicated
      }
    }
  }

  /**
   * Only movable tabs are removed. A checkable panel leaves the checkable list and, if a checker
   * is attached, is unregistered from it; then category index - 1 and the tab itself are removed.
   */
  public void removeTabPanel(int index) {
    if (isChangeableComponent(index)) {
      Component component = getComponentAt(index);
      if (component instanceof CheckableContainer) {
        this.checkableChildren.remove(component);
        if (this.currentChecker != null) {
          ((CheckableContainer) component).removeFromChecker(this.currentChecker);
        }
      }
      if ((component instanceof CategoryEditablePanel) ||
          (component instanceof CustomCategoryPanel) ||
          (component instanceof SummaryPanel) ||
          (component instanceof AppendixPanel)) {

        this.inspection.removeCategory(index - 1);
      }
      removeTabAt(index);
    }
  }

  /**
   * Both the tab and its left neighbour must be movable, so nothing moves past the information
   * tab. The panel is removed and then reinserted one slot left through its matching add helper,
   * which also puts its category one place earlier and re-registers it with the checker. Example:
   * index 3 returns as tab 2 and category 1.
   */
  public void moveTabLeft(int index) {
    if (((index > 0) && (index < getTabCount())) && (isChangeableComponent(
        index)) && isChangeableComponent(index - 1)) {
      Component component = getComponentAt(index);
      removeTabPanel(index);
      if (component instanceof CategoryEditablePanel) {
        addCategoryPanel((CategoryEditablePanel)component, index - 1);
      } else if (component instanceof CustomCategoryPanel) {
        addCustomPanel((CustomCategoryPanel)component, index - 1);
      } else if (component instanceof SummaryPanel) {
        addSummaryPanel((SummaryPanel)component, index - 1);
      } else if (component instanceof AppendixPanel) {
        addAppendixPanel((AppendixPanel)component, index - 1);
      }
      setSelectedIndex(index - 1);
    }
  }

  /**
   * Requires a movable right neighbour. After the removal that neighbour slides into index, so
   * reinserting at index + 1 puts the panel after it: Info, A, B, C with index 1 becomes Info, B,
   * A, C.
   */
  public void moveTabRight(int index) {
    if (((index >= 0) && (index < getTabCount() - 1)) && (isChangeableComponent(
        index)) && isChangeableComponent(index + 1)) {
      Component component = getComponentAt(index);
      removeTabPanel(index);
      if (component instanceof CategoryEditablePanel) {
        addCategoryPanel((CategoryEditablePanel)component, index + 1);
      } else if (component instanceof CustomCategoryPanel) {
        addCustomPanel((CustomCategoryPanel)component, index + 1);
      } else if (component instanceof SummaryPanel) {
        addSummaryPanel((SummaryPanel)component, index + 1);
      } else if (component instanceof AppendixPanel) {
        addAppendixPanel((AppendixPanel)component, index + 1);
      }
      setSelectedIndex(index + 1);
    }
  }

  /**
   * The checker is remembered so panels inserted later through addCategoryPanel or addCustomPanel
   * are registered with it as well.
   */
  @Override
  public void addToChecker(SpellChecker checker) {
    checker.addContainers(this.checkableChildren);
    this.currentChecker = checker;
  }

  /**
   * Clearing the remembered checker stops later insertions from registering with it.
   */
  @Override
  public void removeFromChecker(SpellChecker checker) {
    checker.removeContainers(this.checkableChildren);
    this.currentChecker = null;
  }

  /**
   * Checks only the currently selected tab, while checkAll walks every tab.
   */
  @Override
  public boolean checkPage(SpellChecker checker) {
    return SpellCheckUtils.checkSelectedTab(this, checker);
  }

  @Override
  public boolean checkAll(SpellChecker checker) {
    return SpellCheckUtils.checkAllTabs(this, checker);
  }
}
