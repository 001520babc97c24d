/*
 * Caps the preferred width of the light text pane when a maximum is set, leaving the height as
 * computed.
 */
package com.obbelio.ui.controls;

import java.awt.Dimension;

import javax.swing.text.EditorKit;

/*
JTextPaneLight with an optional maximum preferred width.
*/
@SuppressWarnings("serial")
public class JTextPaneLightEnhanced extends JTextPaneLight {

    /**
     * A negative value means no cap; only zero and above take effect.
     */
    private int maxPreferredWidth = -1;

    public void setMaximumPreferredWidth(int maxPreferredWidth){
        this.maxPreferredWidth = maxPreferredWidth;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // For example, with a cap of 300 a computed width of 450 becomes 300, while a width of 200
        // stays as it is.
        if(maxPreferredWidth >= 0 && d.width > maxPreferredWidth)d.width = maxPreferredWidth;
        return d;
    }
    @Override
    protected EditorKit createDefaultEditorKit() {
        return new StyledEditorKitLight();
    }
}
