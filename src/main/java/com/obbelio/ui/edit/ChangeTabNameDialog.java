/*
 * Asks for a tab name through a dialog with one labelled text field and records whether it was
 * closed with OK or Cancel. Callers preset the text with setTabName, show the dialog, then read
 * getTabName, which returns the text only after OK.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.DefaultOkCancelDialog;
import com.obbelio.ui.IQApp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ChangeTabNameDialog extends DefaultOkCancelDialog {
	/**
	 * Both flags stay false until a button is pressed. OK and Cancel each set one flag and clear
	 * the other, so at most one is true; closing the dialog any other way leaves both false.
	 */
	private boolean mCanceled = false;
	private boolean mOk = false;
	private final JTextField tabName = new JTextField();
	private final JLabel tabLabel = new JLabel("Enter tab name:", JLabel.LEFT);
	protected Box tabBox;

	public ChangeTabNameDialog() {
		super(IQApp.instance(), "Change tab name", true);

		SettingsStorage ss = SettingsStorage.instance();
		super.setSize(ss.scaledDimension(250, 130));

		final JComponent pane = (JComponent) getContentPane();

		tabBox = new Box(BoxLayout.Y_AXIS);
		
		// Each row is a horizontal box with a scaled 10-pixel left margin. The unscaled 20-pixel
		// vertical strut sets the row's minimum height.
		JComponent tabLabelPane = new Box(BoxLayout.X_AXIS);
		tabLabelPane.add(Box.createHorizontalStrut(ss.scaled(10)));
		tabLabelPane.add(tabLabel);
		tabLabelPane.add(Box.createVerticalStrut(20));
		tabLabelPane.add(Box.createHorizontalGlue());
		tabLabelPane.add(Box.createVerticalGlue());
		tabBox.add(tabLabelPane);
		
		JComponent	tabNamePane = new Box(BoxLayout.X_AXIS);
		tabNamePane.add(Box.createHorizontalStrut(ss.scaled(10)));
		tabNamePane.add(tabName);
		tabNamePane.add(Box.createVerticalStrut(20));
		tabNamePane.add(Box.createHorizontalGlue());
		tabNamePane.add(Box.createVerticalGlue());
		
		// Equal minimum, preferred and maximum sizes pin the field at a scaled 200 by 20, so the
		// box layout neither stretches nor shrinks it.
		tabName.setMaximumSize(ss.scaledDimension(200, 20));
		tabName.setPreferredSize(ss.scaledDimension(200, 20));
		tabName.setMinimumSize(ss.scaledDimension(200, 20));

		tabBox.add(tabNamePane);

		// Placing the box on the west side lets the rows keep their own width instead of filling
		// the dialog.
		pane.add(tabBox, BorderLayout.WEST);
	}

	public final boolean isCanceled() {
		return mCanceled;
	}

	public final boolean isOk() {
		return mOk;
	}

	public final void setTabName(String name) {
		tabName.setText(name);
	}

	/**
	 * Returns null after Cancel or when no button was pressed, so a null result means no name was
	 * chosen.
	 */
	public final String getTabName() {
		if (!isCanceled() && isOk()) {
			return tabName.getText();
		}
		return null;
	}

	@Override
	protected void actionPerformedOnOkButton(ActionEvent e) {
		mOk = true;
		mCanceled = false;
		setVisible(false);
	}

	@Override
	protected void actionPerformedOnCancelButton(ActionEvent e) {
		mCanceled = true;
		mOk = false;
		setVisible(false);
	}
}
