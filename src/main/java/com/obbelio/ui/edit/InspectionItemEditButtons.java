/*
 * Builds the side panel of buttons for editing the inspection items of one category, placed above
 * the inherited save and cancel buttons. Each button listener first changes the Category model,
 * then mirrors that change in the category panel's item table and note editors, and finally
 * refreshes the application. The actions array and the popup menu do not repeat this logic; they
 * click the same buttons, so every path runs the same listener. Caption editing opens a dialog on
 * the shared ItemStates and asks the item table to update once the dialog is confirmed.
 */
package com.obbelio.ui.edit;

import com.obbelio.actions.BaseAction;
import com.obbelio.data.Category;
import com.obbelio.data.InspectionItem;
import com.obbelio.data.ItemStates;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class InspectionItemEditButtons extends StandardEditButtonsPanel {
  /**
   * One instance serves the button, the actions array and the popup, so all three open the same
   * dialog.
   */
  private final Action editItemStatesAction = new EditItemStatesAction();
  private final JButton addItem;
  private final JButton duplicateItem;
  private final JButton moveItemUp;
  private final JButton moveItemDown;
  private final JButton deleteItem;
  private final JButton editItemStates = new EditButton(editItemStatesAction);
  /**
   * Panel whose item table and note editors are kept in step with category by the listeners below.
   */
  private final CategoryEditablePanel categoryPanel;
  private final Category category;
  private final ItemStates itemStates;

  public InspectionItemEditButtons(Category category, CategoryEditablePanel categoryPanel, ItemStates
      itemStates) {
    super();
    this.categoryPanel = categoryPanel;
    this.category = category;
    this.itemStates = itemStates;
    // Gives the anonymous listeners a short reference to this instance.
    final InspectionItemEditButtons self = this;
    this.addItem = new EditButton("Add Item");
    this.duplicateItem = new EditButton("Duplicate Item");
    this.moveItemUp = new EditButton("Move Item Up");
    this.moveItemDown = new EditButton("Move Item Down");
    this.deleteItem = new EditButton("Delete Item");

    // Vertical stack: box label, an indented "Inspection Item" caption, the item buttons, then the
    // standard buttons, with vertical glue taking up extra height.
    Box editorPane = new Box(BoxLayout.Y_AXIS);

    Box buttonBox = new Box(BoxLayout.Y_AXIS);
    buttonBox.add(this.addItem);
    buttonBox.add(this.duplicateItem);
    buttonBox.add(this.deleteItem);
    buttonBox.add(this.moveItemUp);
    buttonBox.add(this.moveItemDown);
    buttonBox.add(this.editItemStates);

    // These four buttons are inherited fields, not created in this class.
    Box standartButtonsBox = new Box(BoxLayout.Y_AXIS);
    standartButtonsBox.add(this.saveThisReportButton);
    standartButtonsBox.add(this.saveTemplateButton);
    standartButtonsBox.add(this.saveReturnToReportButton);
    standartButtonsBox.add(this.cancelButton);

    editorPane.add(InspectionTableEditButtons.boxLabel());

    Box expLabelPane = new Box(BoxLayout.X_AXIS);
    JLabel expLabel = new JLabel("Inspection Item");
    expLabelPane.add(Box.createHorizontalStrut(30));
    expLabelPane.add(expLabel);
    expLabelPane.add(Box.createHorizontalGlue());
    editorPane.add(expLabelPane);

    Box buttonPane = new Box(BoxLayout.X_AXIS);
    buttonPane.add(Box.createHorizontalStrut(0));
    buttonPane.add(buttonBox);
    buttonPane.add(Box.createHorizontalGlue());

    Box standartButtonPane = new Box(BoxLayout.X_AXIS);
    standartButtonPane.add(Box.createHorizontalStrut(0));
    standartButtonPane.add(standartButtonsBox);
    standartButtonPane.add(Box.createHorizontalGlue());

    editorPane.add(Box.createVerticalStrut(20));
    editorPane.add(buttonPane);
    editorPane.add(Box.createVerticalGlue());
    editorPane.add(Box.createVerticalStrut(20));
    editorPane.add(standartButtonPane);
    editorPane.add(Box.createVerticalGlue());

    add(editorPane, BorderLayout.CENTER);

    // Only the item button box is painted white; the standard buttons keep their own background.
    Util.setBackgroundRecursive(buttonBox, Color.WHITE);

    this.addItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A blank item is inserted into the category at the table's selected index, gets a note
        // editor, is added to the table and becomes the selection; the model is updated before the
        // views.
        InspectionItem item = new InspectionItem();
        int selectedIndex = self.categoryPanel.getInspectionItemTable().getSelectedIndex();
        self.category.addInspectionItem(selectedIndex, item);
        self.categoryPanel.getInspectionItemNoteEditorPanel().addEditor(item);
        self.categoryPanel.getInspectionItemTable().addItem(item);
        self.categoryPanel.getInspectionItemTable().incrementGridY();
        self.categoryPanel.setSelectedItem(item);
        IQApp.instance().refresh();
      }
    });

    this.duplicateItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Acts only when the table's item panel holds more than one component; otherwise the click
        // does nothing.
        if (self.categoryPanel.getInspectionItemTable().getItemPanel().getComponentCount() > 1) {
          // The copy is a lightClone of the selected item and goes through the same insert,
          // editor, table and selection steps as Add Item.
          InspectionItem selectedItem =
              (InspectionItem) self.categoryPanel.getInspectionItemTable().getSelectedItem()
                  .lightClone();
          int selectedIndex = self.categoryPanel.getInspectionItemTable().getSelectedIndex();
          self.category.addInspectionItem(selectedIndex, selectedItem);
          self.categoryPanel.getInspectionItemNoteEditorPanel().addEditor(selectedItem);
          self.categoryPanel.getInspectionItemTable().addItem(selectedItem);
          self.categoryPanel.getInspectionItemTable().incrementGridY();
          self.categoryPanel.setSelectedItem(selectedItem);
          IQApp.instance().refresh();
        }
      }
    });

    this.deleteItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The item leaves the model first, then its pane and note editor leave the view; the
        // selection is reset to whatever item the table reports as selected after the removal.
        InspectionItem pItem = self.categoryPanel.getInspectionItemTable().getSelectedItem();
        self.category.removeInspectionItem(pItem);
        JComponent c = self.categoryPanel.getInspectionItemTable().getSelectedPane();
        self.categoryPanel.getInspectionItemTable().removeSelectedPane(c);
        self.categoryPanel.getInspectionItemNoteEditorPanel().removeEditor(pItem);
        categoryPanel.setSelectedItem(self.categoryPanel.getInspectionItemTable().getSelectedItem
            ());
        IQApp.instance().refresh();
      }
    });

    this.moveItemUp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        InspectionItem pItem = self.categoryPanel.getInspectionItemTable().getSelectedItem();
        // The selected pane is read before the model move so the table moves the same row; true
        // means up in both calls.
        JComponent selectedPane = self.categoryPanel.getInspectionItemTable().getSelectedPane();
        self.category.moveInspectionItem(pItem, true);
        self.categoryPanel.getInspectionItemTable().moveItemUpDown(selectedPane, true);
        IQApp.instance().refresh();
      }
    });

    this.moveItemDown.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        InspectionItem pItem = self.categoryPanel.getInspectionItemTable().getSelectedItem();
        JComponent selectedPane = self.categoryPanel.getInspectionItemTable().getSelectedPane();
        // Same as Move Item Up with false, meaning down.
        self.category.moveInspectionItem(pItem, false);
        self.categoryPanel.getInspectionItemTable().moveItemUpDown(selectedPane, false);
        IQApp.instance().refresh();
      }
    });
  }

  /**
   * Each action calls doClick(0) on its button, firing that button's listener with no pressed
   * delay; the caption action is returned as is, making six entries in button order.
   */
  @Override
  public Action[] getActions() {
    return new Action[] {new BaseAction(this.addItem.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        InspectionItemEditButtons.this.addItem.doClick(0);
      }
    }, new BaseAction(this.duplicateItem.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        InspectionItemEditButtons.this.duplicateItem.doClick(0);
      }
    }, new BaseAction(this.deleteItem.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        InspectionItemEditButtons.this.deleteItem.doClick(0);
      }
    }, new BaseAction(this.moveItemUp.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        InspectionItemEditButtons.this.moveItemUp.doClick(0);
      }
    }, new BaseAction(this.moveItemDown.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        InspectionItemEditButtons.this.moveItemDown.doClick(0);
      }
    }, this.editItemStatesAction};
  }

  @Override
  public JPopupMenu getPopupMenu() {
    // A new popup is built on every call, with the same six entries and order as getActions.
    JPopupMenu popup = new JPopupMenu();
    JMenuItem m = new JMenuItem(this.addItem.getText());
    m.addActionListener(new BaseAction(this.addItem.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        InspectionItemEditButtons.this.addItem.doClick(0);
      }
    });
    popup.add(m);
    m = new JMenuItem(this.duplicateItem.getText());
    m.addActionListener(new BaseAction(this.duplicateItem.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        InspectionItemEditButtons.this.duplicateItem.doClick(0);
      }
    });
    popup.add(m);
    m = new JMenuItem(this.deleteItem.getText());
    m.addActionListener(new BaseAction(this.deleteItem.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        InspectionItemEditButtons.this.deleteItem.doClick(0);
      }
    });
    popup.add(m);
    m = new JMenuItem(this.moveItemUp.getText());
    m.addActionListener(new BaseAction(this.moveItemUp.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        InspectionItemEditButtons.this.moveItemUp.doClick(0);
      }
    });
    popup.add(m);
    m = new JMenuItem(this.moveItemDown.getText());
    m.addActionListener(new BaseAction(this.moveItemDown.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        InspectionItemEditButtons.this.moveItemDown.doClick(0);
      }
    });
    popup.add(m);
    popup.add(new JMenuItem(this.editItemStatesAction));
    return popup;
  }

  /**
   * Opens the caption dialog on the shared ItemStates; only when the dialog reports OK is the item
   * table told that the states changed.
   */
  private class EditItemStatesAction extends AbstractAction {
    public EditItemStatesAction() {
      super("Edit States Captions");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      EditItemStatesDialog dialog = new EditItemStatesDialog(InspectionItemEditButtons.this
          .itemStates);
      dialog.display();
      if (dialog.isOk()) {
        InspectionItemEditButtons.this.categoryPanel.getInspectionItemTable().itemStatesUpdated();
      }
    }
  }
}
