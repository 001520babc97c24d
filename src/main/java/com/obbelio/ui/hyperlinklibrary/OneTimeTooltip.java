/*
 * Declares an interface whose implementers accept a message string and supply a JToolTip.
 */
package com.obbelio.ui.hyperlinklibrary;

import javax.swing.JToolTip;

public interface OneTimeTooltip {
    void showOneTimeTooltip(String message);
    /**
     * Same signature as JComponent.createToolTip, so any JComponent subclass already implements
     * this method.
     */
    JToolTip createToolTip();
}
