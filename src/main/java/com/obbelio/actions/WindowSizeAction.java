/*
 * Action labelled "Window Size" that builds a new WindowSizeDialog on each activation and displays
 * it.
 */
package com.obbelio.actions;

import com.obbelio.ui.WindowSizeDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class WindowSizeAction extends AbstractAction {

   public WindowSizeAction() {
      super("Window Size");
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      WindowSizeDialog dialog = new WindowSizeDialog();
      dialog.display();
   }

}
