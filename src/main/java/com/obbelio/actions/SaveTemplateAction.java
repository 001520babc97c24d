/*
 * Saves the open inspection into the current template, or hands over to the save-as-template
 * action when no template is current. The enabled state follows template-open events, so it is on
 * only while a template is open.
 */
package com.obbelio.actions;

import com.obbelio.data.Inspection;
import com.obbelio.data.InspectionTemplate;
import com.obbelio.data.TemplatesStorage;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

public class SaveTemplateAction extends BaseAction implements PropertyChangeListener {
	/**
	 * Reset at the start of activate and never set true in this class.
	 */
	private boolean canceled;
	
	public SaveTemplateAction() {
		super("Save", "Save");
		EventManager.instance().addPropertyChangeListener("template.open", this);
		setEnabled(false);
		this.canceled = false;
	}
	
	public boolean isCanceled() {
		return this.canceled;
	}
	
	public void activate(ActionEvent pEvent) {
		this.canceled = false;
		
		try {
			InspectionTemplate template = IQApp.instance().getInspectionTemplate();
			if (template == null) {
				// Looks up the save-as-template action by class name through ActionManager. That
				// action's own dialogs and cancel handling then apply.
				SaveAsTemplateAction saveAction = (SaveAsTemplateAction) ActionManager.instance().getAction("com.obbelio.actions.SaveAsTemplateAction");
				saveAction.activate(null);
			} else {
				if (IQApp.instance().getInspection() != null) {
					// The template receives the result of clone rather than the live inspection
					// object.
					template.setInspection((Inspection) IQApp.instance().getInspection().clone());
					TemplatesStorage.instance().setInspectionTemplate(template);
					TemplatesStorage.instance().saveInspectionTemplates();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(IQApp.instance(), "Cannot save the templates:\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
		}
        
	}

	public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
		boolean templateOpen = ((Boolean) pPropertyChangeEvent.getNewValue()).booleanValue();
		setEnabled(templateOpen);
	}
}
