/*
 * Builds the edit-button column for the system speed notes editor, where each button, and each
 * item of the context menu, is bound to one Action that forwards the click to a sub-panel looked
 * up from the CategoryEditablePanel. Note actions go to getSystemNotesEditablePanel, while
 * checkbox actions go to getSystemStandardNotesEditablePanel. Because buttons and popup items
 * share the same Action instances, Swing keeps their enabled state and label in step. The
 * inherited save and cancel buttons are stacked below the edit buttons.
 */
package com.obbelio.ui.edit;

import com.obbelio.ui.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class SystemStandardNotesEditButtons extends StandardEditButtonsPanel {
    /**
     * Each Action is created once and reused by its button, by getActions and by every popup menu
     * built from it.
     */
    private final Action addItemAction = new AddItemAction();
    private final Action duplicateItemAction = new DuplicateItemAction();
    private final Action deleteItemAction = new DeleteItemAction();
    private final Action moveItemUpAction = new MoveItemUpAction();
    private final Action moveItemDownAction = new MoveItemDownAction();

    private final Action addCheckboxAction = new AddCheckboxAction();
    private final Action editCheckboxAction = new EditCheckboxAction();
    private final Action deleteCheckboxAction = new DeleteCheckboxAction();

    private final JButton addItem = new EditButton(addItemAction);
    private final JButton duplicateItem = new EditButton(duplicateItemAction);
    private final JButton moveItemUp = new EditButton(moveItemUpAction);
    private final JButton moveItemDown = new EditButton(moveItemDownAction);
    private final JButton deleteItem = new EditButton(deleteItemAction);

    private final JButton addCheckbox = new EditButton(addCheckboxAction);
    private final JButton editCheckbox = new EditButton(editCheckboxAction);
    private final JButton deleteCheckbox = new EditButton(deleteCheckboxAction);

    /**
     * Source of both target sub-panels; it is asked for them again on every click instead of
     * having them cached here.
     */
    private final CategoryEditablePanel panel;
    /**
     * A single dialog instance serves every Add Checkbox click rather than a new one being built
     * per click.
     */
    private final EnterCheckBoxNameDialog newCheckBoxDialog = new EnterCheckBoxNameDialog("Add checkbox");

    public SystemStandardNotesEditButtons(CategoryEditablePanel panel) {
        this.panel = panel;

        // Vertical stack, top to bottom: section label, title row, edit buttons, then the standard
        // save and cancel buttons.
        Box editorPane = new Box(BoxLayout.Y_AXIS);

        // The 5-pixel strut separates the three note buttons from the checkbox and move buttons.
        Box buttonBox = new Box(BoxLayout.Y_AXIS);
        buttonBox.add(addItem);
        buttonBox.add(duplicateItem);
        buttonBox.add(deleteItem);
        buttonBox.add(Box.createVerticalStrut(5));
        buttonBox.add(addCheckbox);
        buttonBox.add(editCheckbox);
        buttonBox.add(deleteCheckbox);
        buttonBox.add(moveItemUp);
        buttonBox.add(moveItemDown);

        // These four buttons are inherited fields.
        Box standartButtonsBox = new Box(BoxLayout.Y_AXIS);
        standartButtonsBox.add(saveThisReportButton);
        standartButtonsBox.add(saveTemplateButton);
        standartButtonsBox.add(saveReturnToReportButton);
        standartButtonsBox.add(cancelButton);

        editorPane.add(InspectionTableEditButtons.boxLabel());

        Box expLabelPane = new Box(BoxLayout.X_AXIS);
        JLabel expLabel = new JLabel("System Speed Notes");
        // The 13-pixel strut indents the title, and the trailing glue keeps it against the left
        // side.
        expLabelPane.add(Box.createHorizontalStrut(13));
        expLabelPane.add(expLabel);
        expLabelPane.add(Box.createHorizontalGlue());
        editorPane.add(expLabelPane);

        Box buttonPane = new Box(BoxLayout.X_AXIS);
        // A zero-width strut adds no space; the glue after the column absorbs extra width so the
        // buttons stay left-aligned.
        buttonPane.add(Box.createHorizontalStrut(0));
        buttonPane.add(buttonBox);
        buttonPane.add(Box.createHorizontalGlue());

        Box standartButtonPane = new Box(BoxLayout.X_AXIS);
        standartButtonPane.add(Box.createHorizontalStrut(0));
        standartButtonPane.add(standartButtonsBox);
        standartButtonPane.add(Box.createHorizontalGlue());

        // Each group is preceded by a 20-pixel gap, and the vertical glue after each group shares
        // out any spare height between them.
        editorPane.add(Box.createVerticalStrut(20));
        editorPane.add(buttonPane);
        editorPane.add(Box.createVerticalGlue());

        editorPane.add(Box.createVerticalStrut(20));
        editorPane.add(standartButtonPane);
        editorPane.add(Box.createVerticalGlue());
        add(editorPane, BorderLayout.CENTER);

        // Only the edit-button column is recolored, so the standard buttons keep their default
        // background.
        Util.setBackgroundRecursive(buttonBox, SystemStandardNotesEditablePanel.LIGHT_BLUE);
    }

    @Override
    public Action[] getActions() {
        // A fresh array is returned on each call, in the same order as the button column.
        return new Action[]{
                addItemAction, duplicateItemAction, deleteItemAction,
                addCheckboxAction, editCheckboxAction, deleteCheckboxAction,
                moveItemUpAction, moveItemDownAction};
    }

    @Override
    public JPopupMenu getPopupMenu() {
        // A new menu is built on every call, and each added Action becomes a menu item bound to
        // that same Action.
        JPopupMenu popup = new JPopupMenu();
        for (Action action : getActions())
            popup.add(action);
        return popup;
    }

    private class AddItemAction extends AbstractAction {
        public AddItemAction() {
            super("Add Note");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The target panel is fetched at click time, so the action follows whatever notes
            // panel the category panel currently returns.
            SystemNotesEditablePanel notes = panel.getSystemNotesEditablePanel();
            notes.addNote();
        }
    }

    private class DuplicateItemAction extends AbstractAction {
        public DuplicateItemAction() {
            super("Duplicate Note");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SystemNotesEditablePanel notes = panel.getSystemNotesEditablePanel();
            notes.duplicateNote();
        }
    }

    private class DeleteItemAction extends AbstractAction {
        public DeleteItemAction() {
            super("Delete Note");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SystemNotesEditablePanel notes = panel.getSystemNotesEditablePanel();
            notes.removeNote();
        }
    }

    private class MoveItemUpAction extends AbstractAction {
        public MoveItemUpAction() {
            super("Move Note Up");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SystemNotesEditablePanel notes = panel.getSystemNotesEditablePanel();
            // The boolean picks the direction: true moves the note up, and MoveItemDownAction
            // passes false.
            notes.moveNoteUpDown(true);
        }
    }

    private class MoveItemDownAction extends AbstractAction {
        public MoveItemDownAction() {
            super("Move Note Down");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SystemNotesEditablePanel notes = panel.getSystemNotesEditablePanel();
            notes.moveNoteUpDown(false);
        }
    }

    private class AddCheckboxAction extends AbstractAction {
        public AddCheckboxAction() {
            super("Add Checkbox");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SystemStandardNotesEditablePanel notes = panel.getSystemStandardNotesEditablePanel();
            // The name is read only when the dialog reports OK; otherwise the checkbox list is
            // left unchanged.
            newCheckBoxDialog.display();
            if (newCheckBoxDialog.isOk()) {
                notes.addCheckBoxItem(newCheckBoxDialog.getCheckBoxName());
            }
        }
    }

    private class EditCheckboxAction extends AbstractAction {
        public EditCheckboxAction() {
            super("Edit Checkbox");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SystemStandardNotesEditablePanel notes = panel.getSystemStandardNotesEditablePanel();
            // No item is passed in, so the notes panel itself decides which checkbox is edited.
            notes.editCheckBoxItem();
        }
    }

    private class DeleteCheckboxAction extends AbstractAction {
        public DeleteCheckboxAction() {
            super("Delete Checkbox");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SystemStandardNotesEditablePanel notes = panel.getSystemStandardNotesEditablePanel();
            // Like editing, removal takes no argument and leaves the choice of checkbox to the
            // notes panel.
            notes.removeCheckBoxItem();
        }
    }
}
