/*
 * Builds the side panel of buttons for editing inspection item notes and sends each note button to
 * a StandardNotesEditablePanel that is supplied later through setStandardNotesPanel. Each note
 * button's listener calls one method on that panel and then asks IQApp to refresh. getActions and
 * getPopupMenu offer the same five operations by calling doClick on the buttons, so actions, menu
 * items and mouse clicks all run through the same listeners. The save and cancel buttons come from
 * StandardEditButtonsPanel and are only placed here.
 */
package com.obbelio.ui.edit;

import com.obbelio.actions.BaseAction;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class InspectionItemNoteEditorEditButtons extends StandardEditButtonsPanel
{
    /**
     * The button captions are reused below as the names of the matching actions and popup menu
     * items.
     */
    public JButton addNote         = new EditButton("Add Note");
    public JButton duplicateNote  = new EditButton("Duplicate Note");
    public JButton moveNoteUp   = new EditButton("Move Note Up");
    public JButton moveNoteDown = new EditButton("Move Note Down");
    public JButton deleteNote   = new EditButton("Delete Note");

    /**
     * Null until setStandardNotesPanel is called; every note button listener dereferences it, so
     * the setter must run before any button, action or popup item is used.
     */
    private StandardNotesEditablePanel standardNotesPanel;

    public InspectionItemNoteEditorEditButtons()
    {
        // Vertical stack, top to bottom: the heading from InspectionTableEditButtons.boxLabel(),
        // an indented caption, the column of note buttons, then the save and cancel column, with
        // 20-pixel struts and glue between the groups.
        Box editorPane = new Box(BoxLayout.Y_AXIS);
        Box buttonBox = new Box(BoxLayout.Y_AXIS);
        buttonBox.add(addNote);
        buttonBox.add( duplicateNote );
        buttonBox.add( deleteNote   );
        buttonBox.add( moveNoteUp   );
        buttonBox.add( moveNoteDown );

        // These four buttons are inherited from StandardEditButtonsPanel; this constructor only
        // positions them.
        Box standartButtonsBox = new Box(BoxLayout.Y_AXIS);
        standartButtonsBox.add(saveThisReportButton);
        standartButtonsBox.add(saveTemplateButton);
        standartButtonsBox.add(saveReturnToReportButton);
        standartButtonsBox.add(cancelButton);

        editorPane.add(InspectionTableEditButtons.boxLabel());
        Box expLabelPane = new Box(BoxLayout.X_AXIS);
        JLabel expLabel = new JLabel("Inspection Item Note");
        // The 20-pixel strut indents the caption, and the trailing glue takes the spare width so
        // the caption stays at the left.
        expLabelPane.add(Box.createHorizontalStrut(20));
        expLabelPane.add(expLabel);
        expLabelPane.add(Box.createHorizontalGlue());



        editorPane.add(expLabelPane);
        Box buttonPane = new Box(BoxLayout.X_AXIS);
        // A zero-width strut and trailing glue keep each button column at the left edge of its
        // row.
        buttonPane.add( Box.createHorizontalStrut(0) );
        buttonPane.add( buttonBox );
        buttonPane.add( Box.createHorizontalGlue() );

        Box standartButtonPane = new Box(BoxLayout.X_AXIS);
        standartButtonPane.add( Box.createHorizontalStrut(0) );
        standartButtonPane.add( standartButtonsBox );
        standartButtonPane.add( Box.createHorizontalGlue() );


        editorPane.add( Box.createVerticalStrut( 20 ) );
        editorPane.add( buttonPane         );
        editorPane.add( Box.createVerticalGlue() );
        editorPane.add( Box.createVerticalStrut( 20 ) );
        editorPane.add( standartButtonPane );
        editorPane.add( Box.createVerticalGlue() );
        add( editorPane, BorderLayout.CENTER );
        // Only the note buttons get the light green background; the save and cancel group keeps
        // its own.
        Util.setBackgroundRecursive( buttonBox, StandardNotesEditablePanel.LIGHT_GREEN_BACKGROUND );

        addNote.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The flag is false for a plain add; the duplicate listener below calls the same
                // method with true.
                standardNotesPanel.addNote(false);
                IQApp.instance().refresh();
            }
        });


        duplicateNote.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                standardNotesPanel.addNote(true);
                IQApp.instance().refresh();
            }
        });

        moveNoteUp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // true moves up; the next listener passes false to move down.
                standardNotesPanel.moveNoteUpDown( true );
                IQApp.instance().refresh();
            }
        });
        moveNoteDown.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                standardNotesPanel.moveNoteUpDown(false);
                IQApp.instance().refresh();
            }
        });


        deleteNote.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                standardNotesPanel.deleteNote();
                IQApp.instance().refresh();
            }
        });

    }

    public void setStandardNotesPanel( StandardNotesEditablePanel standardNotesPanel )
    {
        this.standardNotesPanel = standardNotesPanel;
    }

    public Action[] getActions()
    {
        // Each action clicks its button with a zero press time, so it runs the listener registered
        // in the constructor instead of repeating its logic; the array order matches the visual
        // order of the buttons.
        return new Action[]   {
                new BaseAction(addNote.getText())           { public void activate(ActionEvent pEvent) {addNote.doClick(0);}},
                new BaseAction(duplicateNote.getText())   { public void activate(ActionEvent pEvent) {duplicateNote.doClick(0);}},
                new BaseAction(deleteNote.getText())        { public void activate(ActionEvent pEvent) {deleteNote.doClick(0);}},
                new BaseAction(moveNoteUp.getText())        { public void activate(ActionEvent pEvent) {moveNoteUp.doClick(0);}},
                new BaseAction(moveNoteDown.getText())      { public void activate(ActionEvent pEvent) {moveNoteDown.doClick(0);}}
        };
    }

    public JPopupMenu getPopupMenu()
    {
        // A new popup is built on every call; each item again delegates to doClick, so it behaves
        // like the matching button and is listed in the same order as getActions.
        JPopupMenu popup = new JPopupMenu();
        JMenuItem m = new JMenuItem(addNote.getText());
        m.addActionListener(new BaseAction(addNote.getText()) { public void activate(ActionEvent pEvent)
        {
            addNote.doClick(0);
        }});
        popup.add(m);

        m = new JMenuItem(duplicateNote.getText());
        m.addActionListener(new BaseAction(duplicateNote.getText()) { public void activate(ActionEvent pEvent)
        {
            duplicateNote.doClick(0);
        }});
        popup.add(m);

        m = new JMenuItem(deleteNote.getText());
        m.addActionListener(new BaseAction(deleteNote.getText()) { public void activate(ActionEvent pEvent)
        {
            deleteNote.doClick(0);
        }});
        popup.add(m);
        m = new JMenuItem(moveNoteUp.getText());
        m.addActionListener(new BaseAction(moveNoteUp.getText()) { public void activate(ActionEvent pEvent)
        {
            moveNoteUp.doClick(0);
        }});
        popup.add(m);

        m = new JMenuItem(moveNoteDown.getText());
        m.addActionListener(new BaseAction(moveNoteDown.getText()) { public void activate(ActionEvent pEvent)
        {
            moveNoteDown.doClick(0);
        }});
        popup.add(m);
        return popup;
    }

}
