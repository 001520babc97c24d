/*
 * Saves the open inspection as a named template. activate shows a dialog listing the existing
 * template names. It then adds the template or replaces one of that name according to the dialog's
 * save type, writes the template store and makes the new template current. canceled records
 * whether the last run stopped at the dialog or at an empty name.
 */
package com.obbelio.actions;

import com.obbelio.data.InspectionTemplate;
import com.obbelio.data.TemplatesStorage;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.SaveAsTemplateChoiceDialog;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaveAsTemplateAction extends BaseAction implements PropertyChangeListener {
	private final static Log log = LogFactory.getLog(SaveAsTemplateAction.class);
	/**
	 * Reset to false at the start of every activate, and set true only when the dialog is not
	 * confirmed or the name is empty.
	 */
	private boolean canceled;

	public SaveAsTemplateAction() {
		super("Template", "SaveAs");
		EventManager.instance().addPropertyChangeListener("template.open", this);
		setEnabled(true);
		this.canceled = false;
	}
	
	public boolean isCanceled() {
		return this.canceled;
	}

	public void activate(ActionEvent pEvent) {
		String templateName = null;
		this.canceled = false;
		
		Set keys = TemplatesStorage.instance().templates().keySet();
		SaveAsTemplateChoiceDialog dialog = null;
		
		// With no templates yet, the list is empty and a new name makes the first one.
		dialog = new SaveAsTemplateChoiceDialog("Please choose new template name", (String[]) keys.toArray(new String[]{}), null, 0);
		dialog.display();
		templateName = dialog.getTemplateName();
		
		// True whenever OK was not pressed, whether the dialog was cancelled or closed some other
		// way.
		if (dialog.isCanceled() || (!dialog.isCanceled() && !dialog.isOkPressed())) {
			this.canceled = true;
			return;
		} else {	
			if (templateName == null || templateName.equals("")) {
				JOptionPane.showMessageDialog(IQApp.instance(), "Please, define new template name.", "Error", JOptionPane.ERROR_MESSAGE);
				this.canceled = true;
				return;
			} else {
				// With no inspection open, nothing is saved and canceled stays false.
				if (IQApp.instance().getInspection() != null) {
					InspectionTemplate template = new InspectionTemplate(templateName, IQApp.instance().getInspection());
					// A true save type adds the template as new, and false replaces the stored one
					// through setInspectionTemplate.
					if (dialog.getSaveType()) {
						TemplatesStorage.instance().addInspectionTemplate(template);
					} else {
						TemplatesStorage.instance().setInspectionTemplate(template);
					}
					try {
						TemplatesStorage.instance().saveInspectionTemplates();
						// Template-open is published as false only when no template was current
						// before this save, and the new template then becomes current.
						if (IQApp.instance().getInspectionTemplate() == null) {
							EventManager.instance().setTemplateOpen(false);
						}
						IQApp.instance().setInspectionTemplate(template); // Template is added and open
						log.debug("Templates database successfuly saved");
					} catch (Exception e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(IQApp.instance(), "Cannot save the templates:\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}

	public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
		boolean templateOpen = ((Boolean) pPropertyChangeEvent.getNewValue()).booleanValue();
		// Always enables the action, because the expression is true for any event value. The cast
		// still requires the value to be a Boolean.
		setEnabled(templateOpen || true);
	}
}
