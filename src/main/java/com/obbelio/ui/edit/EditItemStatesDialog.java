/*
 * Edits an ItemStates object in place. The panel is loaded from it at construction and saves back
 * into that same object only when OK is pressed, so Cancel leaves it unchanged. isOk tells the
 * caller which button closed the dialog.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.ItemStates;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.DefaultOkCancelDialog;
import com.obbelio.ui.IQApp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class EditItemStatesDialog extends DefaultOkCancelDialog {
	private EditItemStatesPanel panel = new EditItemStatesPanel();
	private ItemStates itemStates;
	private boolean isOk;
	
	public EditItemStatesDialog(ItemStates itemStates) {
		super(IQApp.instance(), "Edit item states captions", true);
		this.itemStates = itemStates;
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.load(itemStates);
		// The width is the content's preferred width, and the height is the content's preferred
		// height plus a scaled 35 pixels.
		Dimension size = getContentPane().getPreferredSize();
		
		size.height += SettingsStorage.instance().scaled(35);
		setSize(size);
	}

	@Override
	protected void actionPerformedOnOkButton(ActionEvent e) {
		panel.save(itemStates);
		isOk = true;
		setVisible(false);
	}

	@Override
	protected void actionPerformedOnCancelButton(ActionEvent e) {
		isOk = false;
		setVisible(false);
	}
	
	public boolean isOk() {
		return isOk;
	}
}
