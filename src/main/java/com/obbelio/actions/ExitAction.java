/*
 * Menu action whose activation hands straight to the application's exit routine.
 */
package com.obbelio.actions;

import com.obbelio.ui.IQApp;

import java.awt.event.ActionEvent;

public class ExitAction extends BaseAction {
    public ExitAction() {
        super("Exit");
    }

    @Override
    public void activate(ActionEvent event) {
        IQApp.instance().exit();
    }
}
