package com.obbelio.ui.controls;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 * Metal tabbed pane UI whose tab area insets can be changed per pane.
 */
public class EnhancedMetalTabbedPaneUI extends MetalTabbedPaneUI implements EnhancedTabbedPane {

    public static ComponentUI createUI(JComponent c) {
        return new EnhancedMetalTabbedPaneUI();
    }

    /**
     * Keeps a copy, so the caller may pass the shared UIManager insets and change its own object
     * later.
     */
    @Override
    public void setTabAreaInsets(Insets insets) {
        tabAreaInsets = (Insets) insets.clone();
        tabPane.revalidate();
        tabPane.repaint();
    }

    @Override
    public Insets getTabAreaInsets() {
        return tabAreaInsets;
    }
}
