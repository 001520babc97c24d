/*
 * Builds the side panel shown while a report's tabs are edited: a stacked instruction label, a
 * column of tab buttons and, beneath them, the save and cancel buttons inherited from
 * StandardEditButtonsPanel. Each tab button's listener either runs a reused dialog or acts
 * directly on the shared InspectionEditablePanel, and then asks IQApp to refresh. getActions and
 * getPopupMenu add no logic of their own; their entries only click the same buttons, so every path
 * ends in those listeners. A change listener on the tab pane disables the rename, duplicate and
 * delete buttons whenever an AppendixPanel tab is selected.
 */
package com.obbelio.ui.edit;

import com.obbelio.actions.BaseAction;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.AppendixPanel;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InspectionTableEditButtons extends StandardEditButtonsPanel {
  /**
   * This is the base font for the instruction lines; boxLabel passes it through
   * SettingsStorage.scaledFont, so the size shown can differ from 15.
   */
  public static final Font LABEL_FONT = new Font("Label font", Font.BOLD, 15);
  public static final String EDIT_MODE = "EDIT MODE :";
  /**
   * This colour is painted only over the tab buttons' column; the standard buttons keep the
   * background set by the base class.
   */
  public static final Color TABLE_EDIT_BUTTONS_COLOR = new Color(238, 238, 238);

  /**
   * Returns a new Box on each call, because a Swing component can sit in only one container.
   */
  public static Box boxLabel() {
    SettingsStorage ss = SettingsStorage.instance();

    Box labelPane = new Box(BoxLayout.Y_AXIS);
    JLabel label = new JLabel(EDIT_MODE);
    labelPane.add(Box.createHorizontalStrut(30));

    JLabel lb = new JLabel("To Edit click on");
    lb.setFont(ss.scaledFont(LABEL_FONT));
    labelPane.add(lb);

    lb = new JLabel("'Item' or 'Note' or ");
    lb.setFont(ss.scaledFont(LABEL_FONT));
    labelPane.add(lb);

    lb = new JLabel("'Tab' or 'System Note'");
    lb.setFont(ss.scaledFont(LABEL_FONT));
    labelPane.add(lb);

    // The single-space label adds one empty text line of spacing below the instructions.
    labelPane.add(new JLabel(" "));
    labelPane.add(Box.createHorizontalGlue());

    // Centre alignment decides where this box sits across the width of editorPane's vertical
    // BoxLayout.
    labelPane.setAlignmentX(Component.CENTER_ALIGNMENT);

    return labelPane;
  }


  /**
   * Every listener reads the selected index from this pane at click time; none of them caches it.
   */
  public InspectionEditablePanel tabbedPane;

  public final JButton addTab = new EditButton("Add Tab");
  public final JButton changeTab = new EditButton("Change Tab Name");
  public final JButton duplicateTab = new EditButton("Duplicate Tab");
  public final JButton moveTabLeft = new EditButton("Move Tab Left");
  public final JButton moveTabRight = new EditButton("Move Tab Right");
  public final JButton removeTab = new EditButton("Delete Tab");

  /**
   * The dialogs are created once and reused on every click, so each keeps its last state unless
   * the caller resets it; change and duplicate pre-fill a name, but add does not.
   */
  private final AddNewTabDialog newTabDialog = new AddNewTabDialog();
  private final ChangeTabNameDialog changeTabDialog = new ChangeTabNameDialog();
  private final DuplicateTabDialog duplicateTabDialog = new DuplicateTabDialog();

  /**
   * Only rename, duplicate and delete are switched off; add and both moves stay usable on an
   * AppendixPanel tab. When no tab is selected the component is null, which is not an
   * AppendixPanel, so the buttons are enabled.
   */
  private void enableEditorButtons(Component panel) {
    boolean enabled = !(panel instanceof AppendixPanel);

    changeTab.setEnabled(enabled);
    duplicateTab.setEnabled(enabled);
    removeTab.setEnabled(enabled);
  }

  public InspectionTableEditButtons(InspectionEditablePanel inspectionEditablePanel) {
    tabbedPane = inspectionEditablePanel;

    // The cast assumes that the event comes from a JTabbedPane. The listener fires only on later
    // selection changes, so the call after it sets the state for the tab that is selected now.
    tabbedPane.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        enableEditorButtons(((JTabbedPane) e.getSource()).getSelectedComponent());
      }
    });

    enableEditorButtons(tabbedPane.getSelectedComponent());

    //tab buttons
    Box editorPane = new Box(BoxLayout.Y_AXIS);

    // The order here is the on-screen order, and it matches the order used by getActions and
    // getPopupMenu.
    Box buttonBox = new Box(BoxLayout.Y_AXIS);
    buttonBox.add(addTab);
    buttonBox.add(changeTab);
    buttonBox.add(duplicateTab);
    buttonBox.add(removeTab);
    buttonBox.add(moveTabLeft);
    buttonBox.add(moveTabRight);

    //standart buttons
    Box standartButtonsBox = new Box(BoxLayout.Y_AXIS);
    standartButtonsBox.add(saveThisReportButton);
    standartButtonsBox.add(saveTemplateButton);
    standartButtonsBox.add(saveReturnToReportButton);
    standartButtonsBox.add(cancelButton);

    editorPane.add(boxLabel());

    Box expLabelPane = new Box(BoxLayout.X_AXIS);
    JLabel expLabel = new JLabel("Category Tab");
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

    //set background
    Util.setBackgroundRecursive(buttonBox, TABLE_EDIT_BUTTONS_COLOR);

    addTab.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // isOk is read right after display returns, so nothing changes unless the dialog was
        // confirmed. The new tab goes in at the selected index, and the last argument is true only
        // when the chosen type equals AddNewTabDialog.category.
        newTabDialog.display();
        if (newTabDialog.isOk()) {
          int selectedIndex = tabbedPane.getSelectedIndex();
          tabbedPane.addTabPanel(newTabDialog.getTabName(), selectedIndex,
              newTabDialog.getTabType().equals(AddNewTabDialog.category));
          IQApp.instance().refresh();
        }
      }
    });

    changeTab.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int selectedIndex = tabbedPane.getSelectedIndex();
        // This check skips both -1 (no selection) and 0, so the first tab can never be renamed
        // from here; the dialog starts with the tab's current title.
        if (selectedIndex>0) {
          changeTabDialog.setTabName(tabbedPane.getTitleAt(selectedIndex));
          changeTabDialog.display();
          if (changeTabDialog.isOk()) {
            tabbedPane.changeTabPanelName(changeTabDialog.getTabName(), selectedIndex);
            IQApp.instance().refresh();
          }
        }
      }
    });

    duplicateTab.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int selectedIndex = tabbedPane.getSelectedIndex();
        // Duplicate uses the same index rule as rename.
        if (selectedIndex > 0) {
          // Unlike rename, the suggested name comes from the tab component's getName() and not
          // from the tab title; isfullClone picks the kind of copy that duplicateTabPanel makes.
          duplicateTabDialog.setTabName(tabbedPane.getComponentAt(selectedIndex).getName());
          duplicateTabDialog.display();
          if (duplicateTabDialog.isOk()) {
            tabbedPane.duplicateTabPanel(duplicateTabDialog.getTabName(), selectedIndex,
                duplicateTabDialog.isfullClone());
            IQApp.instance().refresh();
          }
        }
      }
    });

    moveTabLeft.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The index is passed unchecked, so -1 or an edge position reaches moveTabLeft as it is,
        // and refresh runs even if nothing moved.
        int selectedIndex = tabbedPane.getSelectedIndex();
        tabbedPane.moveTabLeft(selectedIndex);
        IQApp.instance().refresh();
      }
    });

    moveTabRight.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int selectedIndex = tabbedPane.getSelectedIndex();
        tabbedPane.moveTabRight(selectedIndex);
        IQApp.instance().refresh();
      }
    });

    removeTab.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Deletes whichever tab is selected, with no confirmation step and no index check in this
        // listener.
        int selectedIndex = tabbedPane.getSelectedIndex();
        tabbedPane.removeTabPanel(selectedIndex);
        IQApp.instance().refresh();
      }
    });
  }

  @Override
  public Action[] getActions() {
    // A new array is built on each call. Each action calls doClick(0), which fires the button's
    // own listeners with no press delay; because doClick goes through the button model, an action
    // for a disabled button does nothing.
    return new Action[] {
        new BaseAction(addTab.getText()) {
          @Override
          public void activate(ActionEvent pEvent) {
            addTab.doClick(0);
          }
        },
        new BaseAction(changeTab.getText()) {
          @Override
          public void activate(ActionEvent pEvent) {
            changeTab.doClick(0);
          }
        },
        new BaseAction(duplicateTab.getText()) {
          @Override
          public void activate(ActionEvent pEvent) {
            duplicateTab.doClick(0);
          }
        },
        new BaseAction(removeTab.getText()) {
          @Override
          public void activate(ActionEvent pEvent) {
            removeTab.doClick(0);
          }
        },
        new BaseAction(moveTabLeft.getText()) {
          @Override
          public void activate(ActionEvent pEvent) {
            moveTabLeft.doClick(0);
          }
        },
        new BaseAction(moveTabRight.getText()) {
          @Override
          public void activate(ActionEvent pEvent) {
            moveTabRight.doClick(0);
          }
        }
    };
  }

  @Override
  public JPopupMenu getPopupMenu() {
    // The menu is rebuilt on each call, with one item per tab button in the same order. The items
    // themselves are never disabled, but an item for a disabled button has no effect because
    // doClick respects the button's enabled state.
    JPopupMenu popup = new JPopupMenu();

    JMenuItem m = new JMenuItem(addTab.getText());
    m.addActionListener(new BaseAction(addTab.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        addTab.doClick(0);
      }
    });
    popup.add(m);

    m = new JMenuItem(changeTab.getText());
    m.addActionListener(new BaseAction(changeTab.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        changeTab.doClick(0);
      }
    });
    popup.add(m);

    m = new JMenuItem(duplicateTab.getText());
    m.addActionListener(new BaseAction(duplicateTab.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        duplicateTab.doClick(0);
      }
    });
    popup.add(m);

    m = new JMenuItem(removeTab.getText());
    m.addActionListener(new BaseAction(removeTab.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        removeTab.doClick(0);
      }
    });
    popup.add(m);

    m = new JMenuItem(moveTabLeft.getText());
    m.addActionListener(new BaseAction(moveTabLeft.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        moveTabLeft.doClick(0);
      }
    });
    popup.add(m);

    m = new JMenuItem(moveTabRight.getText());
    m.addActionListener(new BaseAction(moveTabRight.getText()) {
      @Override
      public void activate(ActionEvent pEvent) {
        moveTabRight.doClick(0);
      }
    });

    popup.add(m);

    return popup;
  }
}
