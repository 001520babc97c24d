/*
 * Lets the user pick a stored template by name and deletes it, then writes the template store so
 * the removal persists. With no templates, an error message is shown and nothing changes.
 */
package com.obbelio.actions;

import com.obbelio.data.TemplatesStorage;
import com.obbelio.ui.ChoiceDialog;
import com.obbelio.ui.IQApp;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.JOptionPane;

public class RemoveTemplateAction extends BaseAction {

	public RemoveTemplateAction() {
		super("Remove ...", "Remove");
	}

	public void activate(ActionEvent pEvent) {
		Set keys = TemplatesStorage.instance().templates().keySet();
		Object key = null;
		
		if (keys.size() >= 1) {
			ChoiceDialog dialog = new ChoiceDialog("Please choose the template for the removing.", (String[]) keys.toArray(new String[]{}), 0);
			dialog.display();
			key = dialog.getChoice();
		} else {
			JOptionPane.showMessageDialog(IQApp.instance(), "No templates found. Please check your configuration.", "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		// key is still null when no templates exist or the dialog returns no choice, and then
		// nothing is removed.
		if (key != null) { 
			try {
				TemplatesStorage.instance().removeInspectionTemplate((String)key);
				// Saving follows removal so the stored file matches memory. Failures are only
				// printed, with no message to the user.
				TemplatesStorage.instance().saveInspectionTemplates();
			} catch (Exception ex) { 
				ex.printStackTrace();
			}
		}
	}
}
