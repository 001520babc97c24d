/*
 * Reuses the tab name dialog unchanged except for its title, so the same text field and OK/Cancel
 * state serve for duplicating a tab.
 */
package com.obbelio.ui.edit;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class DuplicateTabDialog extends ChangeTabNameDialog{
	private boolean mCanceled = false;
	private boolean mOk = false;
	private final JTextField tabName = new JTextField();
	private final JLabel tabLabel = new JLabel("Enter tab name:", JLabel.LEFT);

	public DuplicateTabDialog() {
		super ();
		setTitle("Duplicate tab");
	}

	/**
	 * Always returns false.
	 */
	public final boolean isfullClone() {
		return false;
	}

}
