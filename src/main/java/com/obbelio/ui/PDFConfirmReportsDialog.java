/*
 * Tells the user that no reports are left and offers two radio choices: order now, or make a draft
 * PDF. show reports whether OK was pressed, and isOrderNow reads the choice afterwards.
 */
package com.obbelio.ui;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PDFConfirmReportsDialog
{
	/**
	 * Kept as fields so that isOrderNow still works after show returns; each show call puts them
	 * in a new group and selects "Order Report Now" again.
	 */
	JRadioButton _radioOrderNow = new JRadioButton("Order Report Now");
	JRadioButton _radioOrderLater = new JRadioButton("Order Later make a proof PDF");
	
	public boolean isOrderNow()
	{
		return _radioOrderNow.isSelected();
	}
	
	
    public boolean show(JFrame parent, String action, String caption)
    {
        JPanel panel = new JPanel(new GridLayout(8, 1, 1, 1));
        ButtonGroup group = new ButtonGroup();
		
		group.add(_radioOrderNow);
		group.add(_radioOrderLater);

		panel.add(new JLabel("You have NO reports left: you may only make a draft version PDF until you buy more reports"));
        panel.add(new JLabel());
        panel.add(_radioOrderNow);
        panel.add(_radioOrderLater);
        _radioOrderNow.setSelected(true);
        
        panel.setPreferredSize(new Dimension(600,200));
        
        int result = JOptionPane.showConfirmDialog(parent, panel, caption, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        
        // Cancel or closing the window returns false; the radio choice stays readable either way.
        return result == JOptionPane.OK_OPTION;
    }
}
