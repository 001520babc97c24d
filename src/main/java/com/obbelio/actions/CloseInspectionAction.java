/*
 * Closes the current inspection after an optional save prompt, and tracks whether closing is
 * possible. The constructor subscribes to the document.open and template.open events and starts
 * disabled; each event recomputes enablement from both flags, whichever one fired. Activation asks
 * promptClose first. Only on a true result does it clear the displayed inspection, the current
 * file, the template, the two open flags and the inspection, in that order.
 */
package com.obbelio.actions;

import com.obbelio.data.Inspection;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

/**
 * Enables only while a document or template is open.
 */
public class CloseInspectionAction
    extends BaseAction
    implements PropertyChangeListener {
  public CloseInspectionAction() {
    super("Close", "Stop");
    EventManager.instance().addPropertyChangeListener("document.open", this);
    EventManager.instance().addPropertyChangeListener("template.open", this);
    setEnabled(false);
  }

  @Override
  public void activate(ActionEvent pEvent) {
    // A false result (cancel, dialog closed, or a save that reports failure) returns without
    // touching any state.
    if (promptClose()) {
      // close inspection
      IQApp.instance().displayInspection(null);
      IQApp.instance().setCurrentFile(null);
      IQApp.instance().setInspectionTemplate(null);
      EventManager.instance().setDocumentOpen(false);
      EventManager.instance().setTemplateOpen(false);
      EventManager.instance().setInspection(null);
    }
  }
  
  public boolean promptClose() {
    return promptClose(true);
  }

  /**
   * Returns true at once when there is no inspection or it has no unsaved changes; otherwise the
   * Yes/No/Cancel answer decides.
   */
  public boolean promptClose(boolean isToTemplate) {
    boolean close = true;
    // If there's a currently open inspection, see if it needs saving before it can be closed.
    Inspection inspection = IQApp.instance().getInspection();
    if (inspection != null && inspection.isDirty()) {
      int choice = JOptionPane.showConfirmDialog(IQApp.instance(),
                                                 "This inspection has been updated but not yet saved.\n\n" +
                                                 "Do you want to save it?",
                                                 "Save Before Closing?",
                                                 JOptionPane.YES_NO_CANCEL_OPTION);
      if (choice == JOptionPane.YES_OPTION) {
        // save inspection
        SaveInspectionAction saveAction =
          (SaveInspectionAction)ActionManager.instance().getAction("com.obbelio.actions.SaveInspectionAction");
        saveAction.activate(null);
        // Closing then depends on what getStateOfSaveAction reports after the save.
        close = saveAction.getStateOfSaveAction();
      } else if (choice == JOptionPane.NO_OPTION) {
        // "no" was selected; close without saving
      } else {
        // "cancel" was selected (or dialog was closed); don't close
        close = false;
      }

    }

    return close;
  }

  public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
    setEnabled(EventManager.instance().getDocumentOpen() || EventManager.instance().getTemplateOpen());
  }
}
