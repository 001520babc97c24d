package com.obbelio.actions;

import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.OptionsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ToolTipManager;

public class OptionsAction extends AbstractAction {

	public OptionsAction() {
		super("Options");
		// Sets the shared, application-wide tooltip delay to the stored one each time this action
		// is built, after the start-up default.
		ToolTipManager.sharedInstance().setInitialDelay(SettingsStorage.instance().getInitialTooltipDelay());
	}

	public void actionPerformed(ActionEvent e) {
		OptionsDialog dialog = new OptionsDialog();
		dialog.display();
	}
}
