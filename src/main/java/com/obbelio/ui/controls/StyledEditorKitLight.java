package com.obbelio.ui.controls;

import javax.swing.Action;
import javax.swing.text.StyledEditorKit;

/*
Styled editor kit that builds its action list once and shares it between all instances.
*/
public class StyledEditorKitLight extends StyledEditorKit {

    /**
     * Static, so the first getActions result is kept for every later call on any instance.
     */
    private static Action[] styledActions;

    @Override
    public Action[] getActions() {
        if(styledActions == null)styledActions = super.getActions();
        return styledActions;
    }
}
