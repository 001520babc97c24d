package com.obbelio.actions;

import com.obbelio.ui.OptionsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ToolTipManager;

public class OptionsAction extends AbstractAction {

	public OptionsAction() {
		super("Options");
		// Sets the shared, application-wide tooltip delay to 500 ms each time this action is
		// built.
		ToolTipManager.sharedInstance().setInitialDelay(500);
	}

	public void actionPerformed(ActionEvent e) {
		OptionsDialog dialog = new OptionsDialog();
		dialog.display();
	}
}
