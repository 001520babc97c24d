package com.obbelio.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Default dialog strategy.
 */
public abstract class DefaultIQDialog extends JDialog {

   /**
    * Constructor
    * 
    * @param pOwner IQFace Frame
    * @param pTitle Dialog's title
    */
   public DefaultIQDialog(Frame pOwner, String pTitle, boolean pModal) {
      super(pOwner, pTitle, pModal);

      // Set the default dialog size to be 50% of the owner frame size
      initDialogSize();

      // Init default dialog layout
      initDefaultLayout();
   }

   /**
    * Display the dialog.
    */
   public void display() {
      // Centering happens at display time, so size changes made after construction are taken into
      // account.
      Util.centerComponent(getOwner(), this);
      setVisible(true);
   }

   /**
    * Init dialog size.
    */
   private void initDialogSize() {
      Dimension size = getOwner().getSize();
      // Half the owner's size, truncated: a 1001x800 owner gives 500x400.
      Dimension newSize = new Dimension((int) (0.50 * size.getWidth()),
                                        (int) (0.50 * size.getHeight()));
      setSize(newSize);
   }

   private void initDefaultLayout() {
      JComponent pane = (JComponent) getContentPane();
      pane.setLayout(new BorderLayout(2, 10));
   }
}
