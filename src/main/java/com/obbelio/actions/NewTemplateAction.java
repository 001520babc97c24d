/*
 * Creates a new inspection template from an existing one. The user picks a base template and
 * enters a new name in one dialog. Cancelling or closing the dialog ends the action, and an empty
 * name shows an error. Otherwise the storage creates the template under the new name from the
 * base.
 */
package com.obbelio.actions;

import com.obbelio.data.TemplatesStorage;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.NewTemplateChoiceDialog;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.JOptionPane;

public class NewTemplateAction extends BaseAction {
  public NewTemplateAction() {
    super("New ...", "New");
  }
  
  public void activate(ActionEvent pEvent) {
    Set keys = TemplatesStorage.instance().templates().keySet();


    Object baseTemplateName = null;
    Object newTemplateName = null;
    NewTemplateChoiceDialog dialog = null;

    // With no stored templates there is nothing to base on, so the action stops after the error
    // message.
    if (keys.size() >= 1 )
    {
      dialog = new NewTemplateChoiceDialog("Please choose the template for the new inspection.",
                         (String [])keys.toArray(new String [] {}), null, 0);

      dialog.display();
    }
    else // no templates to select from
    {
      JOptionPane.showMessageDialog(IQApp.instance(),
                    "No templates found to base on. Please check your configuration.",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (dialog.isCanceled())
    {
      return;
    }
    else if ((!dialog.isCanceled() && !dialog.isOkPressed()))
    {
      return;
    }

    baseTemplateName = dialog.getChoice();
    newTemplateName = dialog.getTemplateName();

    // The title is set before the name is checked, so it shows the chosen names even when the
    // empty-name error follows.
    IQApp.instance().setTitle(
      IQApp.IQ_APPLICATION_TITLE + "  New Template -- "+newTemplateName+"  Base Template -- "+baseTemplateName);


    if ((newTemplateName==null)||newTemplateName.equals(""))
    {
      JOptionPane.showMessageDialog(IQApp.instance(),
          "Please, define new template name.", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    else if(baseTemplateName != null && newTemplateName!=null)
    {
      TemplatesStorage.instance().createInspectionTemplate((String)newTemplateName,
                                                      (String)baseTemplateName);
    }
  }
}
