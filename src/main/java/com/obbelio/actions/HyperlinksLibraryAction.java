/*
 * Opens the hyperlink library dialog in overview mode; it extends AbstractAction directly, so it
 * runs through actionPerformed rather than activate.
 */
package com.obbelio.actions;

import com.obbelio.ui.hyperlinklibrary.HyperlinkLibraryDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HyperlinksLibraryAction extends AbstractAction {
	public HyperlinksLibraryAction() {
		super("Hyperlinks Library");
	}

	public void actionPerformed(ActionEvent e) {
		HyperlinkLibraryDialog dialog = HyperlinkLibraryDialog.overviewMode();
		dialog.display();
	}
}
