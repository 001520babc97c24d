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

/**
 * @brief: Dialog to allow entry of a checkbox name.
 */
public class EnterCheckBoxNameDialog extends DefaultOkCancelDialog {

	/**
	 * Both flags start false, so closing the dialog without pressing either button leaves
	 * getCheckBoxName() returning null.
	 */
	private boolean mCanceled = false;
	private boolean mOk = false;

	private final JTextField checkBoxName = new JTextField();
	private final JLabel checkBoxLabel = new JLabel("Enter checkbox name:",
			JLabel.LEFT);

	/**
	 * @brief: Constructor
	 * 
	 * @param title
	 */
	public EnterCheckBoxNameDialog(final String title) {
		super(IQApp.instance(), title, true);

		// Size dialog
		SettingsStorage ss = SettingsStorage.instance();
		super.setSize(ss.scaledDimension(250, 130));

		// Content Pane
		JComponent pane = (JComponent) getContentPane();

		// Vertical box holding label and text field rows
		JComponent tabBox = new Box(BoxLayout.Y_AXIS);

		// Name Label
		JComponent tabLabelPane = new Box(BoxLayout.X_AXIS);
		tabLabelPane.add(Box.createHorizontalStrut(ss.scaled(10)));
		tabLabelPane.add(this.checkBoxLabel);
		// The vertical strut keeps the row at least 20 pixels high; it is not scaled, unlike the
		// horizontal margin.
		tabLabelPane.add(Box.createVerticalStrut(20));
		tabLabelPane.add(Box.createHorizontalGlue());
		tabLabelPane.add(Box.createVerticalGlue());
		tabBox.add(tabLabelPane);

		// Name TF
		JComponent tabNamePane = new Box(BoxLayout.X_AXIS);
		tabNamePane.add(Box.createHorizontalStrut(ss.scaled(10)));
		tabNamePane.add(this.checkBoxName);
		tabNamePane.add(Box.createVerticalStrut(20));
		tabNamePane.add(Box.createHorizontalGlue());
		tabNamePane.add(Box.createVerticalGlue());
		// Minimum, preferred and maximum are all the same scaled 200x20, so the horizontal box
		// neither stretches nor shrinks the field.
		this.checkBoxName.setMaximumSize(ss.scaledDimension(200, 20));
		this.checkBoxName.setPreferredSize(ss.scaledDimension(200, 20));
		this.checkBoxName.setMinimumSize(ss.scaledDimension(200, 20));

		tabBox.add(tabNamePane);

		pane.add(tabBox, BorderLayout.WEST);
	}

	/**
	 * @brief: Gets whether the dialog was canceled.
	 * 
	 * @return Whether the dialog was canceled
	 */
	@Override
	public final boolean isCanceled() {
		return this.mCanceled;
	}

	/**
	 * @brief: Gets whether the OK button was pressed.
	 * 
	 * @return Whether the OK button was pressed
	 */
	public final boolean isOk() {
		return this.mOk;
	}

	/**
	 * Pre-fills the text field. If OK is pressed without editing, getCheckBoxName() returns this
	 * value.
	 */
	public void setCheckBoxName(String name)
	{
		this.checkBoxName.setText(name);
	}
	
	/**
	 * @brief: Gets the entered checkbox name.
	 * 
	 * @return The entered checkbox name (or null if the dialog was canceled)
	 */
	public final String getCheckBoxName() {
		// Text is returned only after OK, and it may be empty.
		if (!this.isCanceled() && this.isOk()) {
			return this.checkBoxName.getText();
		} else {
			return null;
		}
	}

	/**
	 * @param e
	 *            The ActionEvent object
	 * 
	 * @brief Marks the dialog as confirmed and hides it.
	 */
	@Override
	protected void actionPerformedOnOkButton(ActionEvent e) {
		// Both flags are set each time, so a dialog shown again reports only the last button
		// pressed.
		this.mOk = true;
		this.mCanceled = false;

		this.setVisible(false);
	}

	/**
	 * @param e
	 *            The ActionEvent object
	 * 
	 * @brief Marks the dialog as canceled and hides it.
	 */
	@Override
	protected void actionPerformedOnCancelButton(ActionEvent e) {
		this.mCanceled = true;
		this.mOk = false;

		this.setVisible(false);
	}

}
