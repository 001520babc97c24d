/*
 * Listens for mouse presses on a notes panel and its parts. A press points the shared edit-button
 * set at this panel and makes that set the app's current button panel. Popup requests show the
 * button set's menu where the user clicked.
 */
package com.obbelio.ui.edit;

import com.obbelio.ui.IQApp;
import com.obbelio.ui.Util;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public final class StandardNotesEditorClickListener extends ClickSubscriber implements PropogatablePopupMenu {

	private final InspectionItemNoteEditorEditButtons inspectionItemNoteEditButtons;

	public StandardNotesEditorClickListener(StandardNotesEditablePanel panel, InspectionItemNoteEditorEditButtons inspectionItemNoteEditButtons ) {
		super(panel, false);
		this.inspectionItemNoteEditButtons = inspectionItemNoteEditButtons;
		// Subscribing here makes the listener active as soon as it is built; unsubscribe detaches
		// it again.
		subscribe();
	}

	@Override
	public void subscribe(){
		Util.addMouseListenerRecursive(panel, this);
	}

	@Override
	public void unsubscribe(){
		Util.removeMouseListenerRecursive(panel, this);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		// The button set is pointed at this panel on every press, so it edits whichever notes
		// panel was clicked last.
		inspectionItemNoteEditButtons.setStandardNotesPanel((StandardNotesEditablePanel)panel);
		IQApp.instance().setCurrentButtonPanel(inspectionItemNoteEditButtons);
	}

	@Override
	protected void maybeShowPopup(MouseEvent e) {
		// The coordinates are relative to the clicked component, so the menu opens at the click
		// point.
		inspectionItemNoteEditButtons.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
	}

	@Override
	public JPopupMenu getPropogatedPopupMenu() {
		return inspectionItemNoteEditButtons.getPopupMenu();
	}

}
