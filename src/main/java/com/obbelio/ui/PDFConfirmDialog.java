/*
 * Shows a modal message with the monthly and bulk reports left, taken from IQApp, and three
 * buttons: Cancel, a caller-named action, and "Order more reports". Each button's listener sets
 * the option pane's value, which closes the dialog. show then returns true when either the action
 * or the order button was used.
 */
package com.obbelio.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class PDFConfirmDialog
{
	/**
	 * Written by the button listeners while the modal dialog is open and read once it has closed;
	 * it is reset to false at the start of each show call.
	 */
	boolean result = false;
	private JDialog dialog;
	private JButton actButton;
	
	public boolean show(JFrame parent, String caption, String action)
	{
		result = false;
		final JButton btnCancel = new JButton("Cancel");
        final JButton btnAct = new JButton(action);
        actButton = btnAct;
        final JButton btnOrderReports = new JButton("Order more reports");
        
		String reportsLeftStr = "You have " + IQApp.instance().monthlyReportsLeft() + 
				" monthly and " + IQApp.instance().bulkReportsLeft() + 
				" bulk reports left!";
        
        final JButton[] values = new JButton[] { btnCancel, btnAct, btnOrderReports };
        final JOptionPane pane = new JOptionPane(reportsLeftStr, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, values, values[0]);
        // Cancel is preset as the value; only the action and order buttons set result to true, so
        // Cancel or any other way of closing returns false.
        pane.setValue(btnCancel);

        btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				pane.setValue(btnCancel);
			}
        });
        
        btnAct.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				pane.setValue(btnAct);
				result = true;
			}
        });
        
        btnOrderReports.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// The order flow runs before this dialog closes, and result is true afterwards,
				// just as for the action button.
				IQApp.instance().orderReports();
				pane.setValue(btnOrderReports);
				result = true;
			}
        });

		dialog = pane.createDialog(parent, caption);
        // The dialog built by createDialog is modal, so this call blocks and result is read only
        // after a button or close ends it.
        dialog.setVisible(true);
        return result;
	}

	public JDialog getDialog() {
		return dialog;
	}
	
	/**
	 * Gives callers the action button created by the last show call, or null if show has not run.
	 */
	public JButton getActButton()
	{
		return actButton;
	}
}
