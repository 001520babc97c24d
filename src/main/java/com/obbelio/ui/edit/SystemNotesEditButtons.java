/*
 * Builds the side panel of buttons for editing speed notes and sends each press to the notes panel
 * that the CategoryEditablePanel returns. The same five note operations are also offered as Action
 * objects and as a popup menu entry each, and both of these simply click the matching button, so
 * all three routes run the same listener. Save and cancel buttons come from the inherited fields
 * of StandardEditButtonsPanel and sit in their own column below the note buttons.
 */
package com.obbelio.ui.edit;

import com.obbelio.actions.BaseAction;
import com.obbelio.ui.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SystemNotesEditButtons extends StandardEditButtonsPanel {
    /**
     * Kept so that each listener asks for the notes panel at click time rather than caching it,
     * and so always acts on whatever getSystemNotesEditablePanel returns then.
     */
    private final CategoryEditablePanel panel;
    private final JButton addNote;
    private final JButton duplicateNote;
    private final JButton moveNoteUp;
    private final JButton moveNoteDown;
    private final JButton deleteNote;

    public SystemNotesEditButtons(CategoryEditablePanel panel){
        this.panel = panel;
        addNote = new EditButton("Add Note");
        duplicateNote = new EditButton("Duplicate Note");
        moveNoteUp = new EditButton("Move Note Up");
        moveNoteDown = new EditButton("Move Note Down");
        deleteNote = new EditButton("Delete Note");
        // Stacks from top to bottom: the shared box label, the "Speed Notes" label row, a 20px
        // gap, the note buttons, glue, another 20px gap, the standard buttons and more glue.
        Box editorPane = new Box(BoxLayout.Y_AXIS);

        Box buttonBox = new Box(BoxLayout.Y_AXIS);
        buttonBox.add(addNote);
        buttonBox.add(duplicateNote);
        buttonBox.add(deleteNote);
        buttonBox.add(moveNoteUp);
        buttonBox.add(moveNoteDown);

        // These four buttons are not declared in this class, so they are inherited fields already
        // built by the parent.
        Box standartButtonsBox = new Box(BoxLayout.Y_AXIS);
        standartButtonsBox.add(saveThisReportButton);
        standartButtonsBox.add(saveTemplateButton);
        standartButtonsBox.add(saveReturnToReportButton);
        standartButtonsBox.add(cancelButton);

        editorPane.add(InspectionTableEditButtons.boxLabel());
        Box expLabelPane = new Box(BoxLayout.X_AXIS);
        JLabel expLabel = new JLabel ("Speed Notes");
        // The 35px strut indents the label, and the trailing glue takes the spare width so the
        // label stays at the left.
        expLabelPane.add(Box.createHorizontalStrut(35));
        expLabelPane.add(expLabel);
        expLabelPane.add(Box.createHorizontalGlue());
        editorPane.add(expLabelPane);

        Box buttonPane = new Box(BoxLayout.X_AXIS);
        // A zero-width strut before the column and glue after it pin the button column to the left
        // edge instead of centering it.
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

        this.add(editorPane, BorderLayout.CENTER);
        // moveNoteUpDown takes true for the up button and false for the down button, and only this
        // flag tells the two directions apart.
        moveNoteUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SystemNotesEditablePanel notes = panel.getSystemNotesEditablePanel();
                notes.moveNoteUpDown(true);
            }
        });

        moveNoteDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SystemNotesEditablePanel notes = panel.getSystemNotesEditablePanel();
                notes.moveNoteUpDown(false);
            }
        });

        // Add, duplicate and delete each delegate with no argument, so the notes panel itself
        // decides which note is affected.
        addNote.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SystemNotesEditablePanel notes = panel.getSystemNotesEditablePanel();
                notes.addNote();
            }
        });

        duplicateNote.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SystemNotesEditablePanel notes = panel.getSystemNotesEditablePanel();
                notes.duplicateNote();
            }
        });

        deleteNote.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SystemNotesEditablePanel notes = panel.getSystemNotesEditablePanel();
                notes.removeNote();
            }

        });

        // Only the note button column turns white; the labels and the standard buttons keep their
        // default background.
        Util.setBackgroundRecursive(buttonBox, Color.WHITE);



    }




    /**
     * Each Action is named from its button's text and calls doClick(0), a programmatic click with
     * no press delay. The click goes through the button's own listener, so a disabled button does
     * nothing here either. The order matches the on-screen order: add, duplicate, delete, up,
     * down.
     */
    @Override
    public Action[] getActions() {
        return new Action[]{new BaseAction(addNote.getText()) {
            public void activate(ActionEvent pEvent) {
                addNote.doClick(0);
            }
        }, new BaseAction(duplicateNote.getText()) {
            public void activate(ActionEvent pEvent) {
                duplicateNote.doClick(0);
            }
        },
                new BaseAction(deleteNote.getText()) {
                    public void activate(ActionEvent pEvent) {
                        deleteNote.doClick(0);
                    }
                },
                new BaseAction(moveNoteUp.getText()) {
                    public void activate(ActionEvent pEvent) {
                        moveNoteUp.doClick(0);
                    }
                },
                new BaseAction(moveNoteDown.getText()) {
                    public void activate(ActionEvent pEvent) {
                        moveNoteDown.doClick(0);
                    }
                }

        };

    }



    /**
     * A new popup is built on every call, with the items in the same order as the buttons. Each
     * item's listener is a BaseAction whose activate clicks the button, so the menu never calls
     * the notes panel directly.
     */
    @Override
    public JPopupMenu getPopupMenu() {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem m = new JMenuItem(addNote.getText());
        m.addActionListener(new BaseAction(addNote.getText()) {
            public void activate(ActionEvent pEvent) {
                addNote.doClick(0);
            }
        });
        popup.add(m);
        // The variable m is reused for each item; every JMenuItem is added to the popup before m
        // is reassigned, so no item is lost.
        m = new JMenuItem(duplicateNote.getText());
        m.addActionListener(new BaseAction(duplicateNote.getText()) {
            public void activate(ActionEvent pEvent) {
                duplicateNote.doClick(0);
            }
        });
        popup.add(m);
        m = new JMenuItem(deleteNote.getText());
        m.addActionListener(new BaseAction(deleteNote.getText()) {
            public void activate(ActionEvent pEvent) {
                deleteNote.doClick(0);
            }
        });
        popup.add(m);
        m = new JMenuItem(moveNoteUp.getText());
        m.addActionListener(new BaseAction(moveNoteUp.getText()) {
            public void activate(ActionEvent pEvent) {
                moveNoteUp.doClick(0);
            }
        });
        popup.add(m);
        m = new JMenuItem(moveNoteDown.getText());
        m.addActionListener(new BaseAction(moveNoteDown.getText()) {
            public void activate(ActionEvent pEvent) {
                moveNoteDown.doClick(0);
            }
        });
        popup.add(m);
        return popup;
    }










}
