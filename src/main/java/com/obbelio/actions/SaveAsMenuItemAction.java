/*
 * A menu item whose enabled state tracks document-open events, on while a document is open;
 * activating it does nothing.
 */
package com.obbelio.actions;

import com.obbelio.ui.EventManager;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SaveAsMenuItemAction extends BaseAction implements PropertyChangeListener {

	public SaveAsMenuItemAction() {
		super("Save as ...", "Save");
		EventManager.instance().addPropertyChangeListener("document.open", this);
		setEnabled(false);
	}

	public void activate(ActionEvent pEvent) {
	}

	public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
		// The event's new value must be a Boolean, because any other type makes the cast throw.
		boolean documentOpen = ((Boolean) pPropertyChangeEvent.getNewValue()).booleanValue();
		setEnabled(documentOpen);
	}
}
