/*
 * Declares the contract for reading and writing the inset around a tab area.
 */
package com.obbelio.ui.controls;

import java.awt.Insets;

public interface EnhancedTabbedPane {
    void setTabAreaInsets(Insets insets);
    Insets getTabAreaInsets();
}
