package com.obbelio.ui.controls;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Registered by EnhancedTabbedPaneUIManager for the Windows TabbedPaneUI, which must be loadable on
 * Windows. The program installs Metal, so this only reuses the Metal implementation.
 */
public class EnhancedWindowsTabbedPaneUI extends EnhancedMetalTabbedPaneUI {

    public static ComponentUI createUI(JComponent c) {
        return new EnhancedWindowsTabbedPaneUI();
    }
}
