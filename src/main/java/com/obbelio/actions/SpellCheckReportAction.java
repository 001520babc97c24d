/*
 * Spell-checks the whole report with the application's shared checker through checkAll. It uses
 * the editable panel in edit mode and the read-only panel otherwise. The enabled state is read
 * from EventManager on each document-open event.
 */
package com.obbelio.actions;

import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SpellCheckReportAction extends BaseAction implements PropertyChangeListener {

	public SpellCheckReportAction() {
		super("Check report");
		EventManager.instance().addPropertyChangeListener("document.open", this);
		setEnabled(false);
	}

	public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
		setEnabled(EventManager.instance().getDocumentOpen());
	}

	public void activate(final ActionEvent pEvent) {
		SpellChecker spellChecker = IQApp.instance().spellChecker();
		// Edit mode is read when the action fires, so the panel checked matches the mode the user
		// is in at that moment.
		if (EventManager.instance().getEditMode()) {
			IQApp.instance().getInspectionEditablePanel().checkAll(spellChecker);
		} else {
			IQApp.instance().getInspectionPanel().checkAll(spellChecker);
		}
	}
}
