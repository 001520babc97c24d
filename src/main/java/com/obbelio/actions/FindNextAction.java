/*
 * Advances the shared search context to its next match and highlights it, using the same
 * enablement rule as the first-match action: a document open and edit mode off.
 */
package com.obbelio.actions;

import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.SearchContext;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class FindNextAction extends BaseAction
    implements PropertyChangeListener {
  
  public FindNextAction() {
    super("First next", "Find");
    EventManager.instance().addPropertyChangeListener("document.open", this);
    EventManager.instance().addPropertyChangeListener("edit.mode", this);
    setEnabled(false);
  }

  @Override
  public void activate(ActionEvent pEvent) {
    SearchContext context = IQApp.instance().searchContext();
    // The previous match is cleared first, so highlighting after next marks only the new position.
    context.unhighlight();
    context.next();
    context.highlight();
  }
  
  public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
    setEnabled(EventManager.instance().getDocumentOpen() && !EventManager.instance().getEditMode());
  }
}
