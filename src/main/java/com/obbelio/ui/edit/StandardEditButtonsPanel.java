/*
 * Abstract base for the edit-mode side panels. It owns the four save and cancel buttons, gives the
 * panel a compound border and a yellow background, and wires each button in its constructor.
 * Subclasses only place the protected buttons and supply getActions and getPopupMenu. The save
 * buttons look up a shared action by class name in ActionManager and run it with a null event,
 * while cancel and save-and-return end edit mode through IQApp.
 */
package com.obbelio.ui.edit;

import com.obbelio.actions.ActionManager;
import com.obbelio.actions.SaveInspectionAction;
import com.obbelio.actions.SaveTemplateAction;
import com.obbelio.ui.IQApp;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base panel for edit mode with the save and cancel buttons.
 */
public abstract class StandardEditButtonsPanel extends JPanel
{
  private static final Log log = LogFactory.getLog(StandardEditButtonsPanel.class);
  
  protected final JButton cancelButton = new EditButton("Cancel All Changes");
  protected final JButton saveThisReportButton = new EditButton("Save This Report");
  protected final JButton saveTemplateButton = new EditButton("Save To Template");
  protected final JButton saveReturnToReportButton = new EditButton("Save & Return To Report");
  
  public abstract Action[] getActions();
  public abstract JPopupMenu getPopupMenu();
  
  
  public StandardEditButtonsPanel()
  {
    UIDefaults table = UIManager.getLookAndFeelDefaults();
    // The border is a line in the look and feel's SplitPane.highlight colour on the outside, with
    // a lowered bevel inside it.
    Border blueBorder = BorderFactory.createLineBorder(table.getColor("SplitPane.highlight"));
    Border loweredbevel = BorderFactory.createLoweredBevelBorder();
    setBorder(
    BorderFactory.createCompoundBorder(blueBorder,
                          loweredbevel));
    setBackground(Color.YELLOW);
    cancelButton.addActionListener(e -> {
        log.debug("Template editing canceled. revert all changes");
        // Passes true, which pairs with the log message about reverting all changes.
        IQApp.instance().stopEditMode(true);
    });
    
    saveThisReportButton.addActionListener(e -> {
        log.debug("Save inspection");
        // The cast assumes that the action registered under this class name is a
        // SaveInspectionAction; a null result or another type would throw on this click.
        SaveInspectionAction saveAction = (SaveInspectionAction)ActionManager.instance().getAction(SaveInspectionAction.class.getName());
        saveAction.activate(null);
    });
    
    saveTemplateButton.addActionListener(e -> {
        log.debug("Save inspection template");
        // The same lookup rule applies here, with SaveTemplateAction.
        SaveTemplateAction saveAction = (SaveTemplateAction)ActionManager.instance().getAction(SaveTemplateAction.class.getName());
        saveAction.activate(null);
    });
    
    saveReturnToReportButton.addActionListener(e -> {
        log.debug("Save & return");
        // Saves first and only then leaves edit mode, passing false where cancel passes true.
        SaveInspectionAction saveAction = (SaveInspectionAction)ActionManager.instance().getAction(SaveInspectionAction.class.getName());
        saveAction.activate(null);
        IQApp.instance().stopEditMode(false);
    });
  }
  
}
