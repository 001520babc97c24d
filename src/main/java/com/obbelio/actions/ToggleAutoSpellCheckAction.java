package com.obbelio.actions;

import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;

public class ToggleAutoSpellCheckAction extends BaseAction implements PropertyChangeListener {

	public ToggleAutoSpellCheckAction() {
		super("Auto spell check");
		EventManager.instance().addPropertyChangeListener("document.open", this);
		setEnabled(false);
	}

	public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
		setEnabled(EventManager.instance().getDocumentOpen());
	}

	/**
	 * Only check-box menu items are handled, since the selected state is read from the event
	 * source.
	 */
	public void activate(final ActionEvent pEvent) {
		if (pEvent.getSource() instanceof JCheckBoxMenuItem) {
			// The action is disabled while the checker is switched on a background thread. The
			// finally block enables it again on the event thread, even if switching fails, while a
			// document is still open.
			setEnabled(false);
			new Thread() {
				public void run() {
					try {
						IQApp.instance().spellChecker().setAutoCheckingEnabled(((JCheckBoxMenuItem) pEvent.getSource()).isSelected());
					} finally {
						SwingUtilities.invokeLater(() -> setEnabled(EventManager.instance().getDocumentOpen()));
					}
				}
			}.start();
		}
	}
}
