/*
 * A button with one fixed size, a scaled 175 by 25, and left-aligned text. Both constructors apply
 * the same sizing, one building from a label and the other from an Action.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.SettingsStorage;

import javax.swing.Action;
import javax.swing.JButton;

public final class EditButton extends JButton
{
	public EditButton(String buttonName)
	{
		super(buttonName);
		
		SettingsStorage ss = SettingsStorage.instance();
		setHorizontalAlignment(LEFT);
		setPreferredSize(ss.scaledDimension(175, 25));
		setMaximumSize(ss.scaledDimension(175, 25));
		setMinimumSize(ss.scaledDimension(175, 25));
	}
	
	public EditButton(Action action)
	{
		super(action);
		
		SettingsStorage ss = SettingsStorage.instance();
		setHorizontalAlignment(LEFT);
		setPreferredSize(ss.scaledDimension(175, 25));
		setMaximumSize(ss.scaledDimension(175, 25));
		setMinimumSize(ss.scaledDimension(175, 25));
	}
}
