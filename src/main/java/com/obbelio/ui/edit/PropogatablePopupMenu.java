package com.obbelio.ui.edit;

import javax.swing.JPopupMenu;

/** A component that can hand its popup menu on to an enclosing component. */
public interface PropogatablePopupMenu
{
  /** Returns the popup menu to be shown by the enclosing component. */
  public JPopupMenu getPropogatedPopupMenu();

}
