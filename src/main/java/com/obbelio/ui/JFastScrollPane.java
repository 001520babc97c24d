package com.obbelio.ui;

import com.obbelio.data.SettingsStorage;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane whose scroll bars move 16 pixels (scaled) per unit, so the mouse wheel scrolls at a
 * usable speed instead of the default single pixel.
 */
public class JFastScrollPane extends JScrollPane {

    private static final int UNIT_INCREMENT = 16;

    public JFastScrollPane() {
        super();
        setUnitIncrements();
    }

    public JFastScrollPane(Component view) {
        super(view);
        setUnitIncrements();
    }

    private void setUnitIncrements() {
        int increment = SettingsStorage.instance().scaled(UNIT_INCREMENT);
        getVerticalScrollBar().setUnitIncrement(increment);
        getHorizontalScrollBar().setUnitIncrement(increment);
    }
}
