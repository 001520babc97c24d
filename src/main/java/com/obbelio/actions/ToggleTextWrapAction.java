/*
 * Swing action that flips the application-wide text-wrap flag held by EventManager; it is enabled
 * only while a document is open, as reported through "document.open" property changes.
 */
package com.obbelio.actions;

import com.obbelio.ui.EventManager;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ToggleTextWrapAction extends BaseAction implements
		PropertyChangeListener {
	public ToggleTextWrapAction() {
		super("Toggle text wrap", "TextWrapOff");
		EventManager.instance().addPropertyChangeListener("document.open", this);

		// Starts disabled until the first "document.open" event arrives.
		setEnabled(false);
	}

	@Override
	public void activate(ActionEvent pEvent) {

		EventManager.instance().setWrapTextEnabled(!EventManager.instance().isWrapTextEnabled());
	}

	@Override
	public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
		setEnabled(EventManager.instance().getDocumentOpen());
	}
}
