/*
 * Action that puts the application into edit mode; it listens for "document.open" changes to track
 * whether a document is open, and it stays disabled until one is.
 */
package com.obbelio.actions;

import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TurnEditModeAction extends BaseAction implements PropertyChangeListener {

    private static final Log log = LogFactory.getLog(TurnEditModeAction.class);

    public TurnEditModeAction() {
        super("Edit", "Edit");
        EventManager.instance().addPropertyChangeListener("document.open", this);
        setEnabled(false);
    }

    @Override
    public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
        setEnabled(EventManager.instance().getDocumentOpen());
    }

    @Override
    public void activate(ActionEvent pEvent) {
        // Edit mode needs a loaded inspection, so activation does nothing while none is present,
        // even when the action is enabled.
        if (IQApp.instance().getInspection() == null) return;
        log.debug("TurnEditModeAction start:");
        IQApp.instance().startEditMode();
        log.debug("TurnEditModeAction stop");
    }
}
