/*
 * Makes a text pane whose styled document starts with a small content buffer and its own style
 * context, with the shared action editor kit as its default kit.
 */
package com.obbelio.ui.controls;

import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.EditorKit;
import javax.swing.text.GapContent;
import javax.swing.text.StyleContext;

/*
Light weight JTextPane with a small initial document buffer and StyledEditorKitLight.
*/
public class JTextPaneLight extends JTextPane {

    private static final int BUFFER_SIZE_DEFAULT = 10;

    public JTextPaneLight() {
        // The gap buffer starts at 10 characters and grows as text is added.
        super(new DefaultStyledDocument(new GapContent(BUFFER_SIZE_DEFAULT), new StyleContext()));
    }

    @Override
    protected EditorKit createDefaultEditorKit() {
		return new StyledEditorKitLight();
	}
}
