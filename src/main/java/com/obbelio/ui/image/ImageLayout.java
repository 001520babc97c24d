/*
 * Shows a caption above a row of image toggle buttons, each with a text label under it, and keeps
 * at most one button selected, like a radio group. All buttons share one StateListener. It records
 * the selected index in _selected and reports a new selection to the ImageLayoutListener. The
 * listener and deselectAll share the _noEvent flag, so item events fired by their own setSelected
 * calls are ignored.
 */
package com.obbelio.ui.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

// =====================  Classes  =========================

public class ImageLayout extends JPanel
{
	/**
	 * Receives the index of each newly selected button. It is not called when the selected button
	 * is clicked again or when deselectAll runs.
	 */
	public interface ImageLayoutListener
	{
		public void itemStateChanged(int index);
	}
	
	// ==========================================================

	private class StateListener implements ItemListener // инкапсулировать в данный контрол?
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			// setSelected() below fires nested item events, which are ignored here
			if ( !_noEvent )
			{
				_noEvent = true;
		
				JToggleButton source = (JToggleButton)e.getSource();
				int index=0;
				while(index<_buttons.length && _buttons[index]!=source)index++;
				if ( e.getStateChange() == ItemEvent.SELECTED ) 
				{
					// позволять выделять другую радиокнопку, даже если текущая и так выделена
					if ( _selected >= 0 )_buttons[_selected].setSelected(false);
					_selected = index;
					if ( _listener != null )_listener.itemStateChanged(_selected);
				}
				else if ( e.getStateChange() == ItemEvent.DESELECTED )
				{
					// Clicking the selected button toggles it off, so it is turned back on here.
					// The selection can move to another button but can never be cleared by the
					// user.
					if( index == _selected )source.setSelected(true);
				}
	
				_noEvent = false;
			}
		}
	}
	
	// ==========================================================

	private JToggleButton[] _buttons;
	private JLabel[]        _labels;
	private JLabel          _labelCaption;
	private boolean         _noEvent = false;
	private StateListener   _stateListener = null;
	private ImageLayoutListener _listener = null;
	/**
	 * -1 means no button is selected.
	 */
	private int             _selected = -1;

	public void setListener(ImageLayoutListener listener){ _listener = listener; }
	public final void setCaption(String caption)
	{ 
		_labelCaption.setText(caption);
		updateUI();
	}
	public final void setLabel(String label, int index) {
		_labels[index].setText(label);
		updateUI();
	}
	
	public final int getSelected(){ return _selected; }
	
	public final void deselectAll()
	{
		// The previous flag is saved and restored so this also works when called from inside a
		// listener callback, where the flag is already set. Without the flag, the DESELECTED event
		// would select the button again.
		boolean noEvent = _noEvent;
		_noEvent = true;
		if ( _selected >= 0 )_buttons[_selected].setSelected(false);
		_selected = -1;
		_noEvent = noEvent;
	}
	
	public ImageLayout(String[] icons, String[] labels )
	{
		_buttons = new JToggleButton[icons.length];
		_labels = new JLabel[icons.length];
		_stateListener = new StateListener();

		setLayout(new BorderLayout());
		
		_labelCaption = new JLabel("", SwingConstants.CENTER);
        add(_labelCaption, BorderLayout.NORTH);

		JPanel panelBtn = new JPanel();
		for(int i=0; i<icons.length; i++)
		{
			_labels[i] = new JLabel(labels[i], SwingConstants.CENTER);

			ImageIcon icon = new ImageIcon(icons[i]);
			_buttons[i] = new JToggleButton(icon);
			_buttons[i].setPreferredSize(new Dimension(80, 100));
			_buttons[i].addItemListener(_stateListener);
				JPanel panelMain = new JPanel(new BorderLayout());
				panelMain.add(_buttons[i], BorderLayout.CENTER);
				panelMain.add(_labels[i], BorderLayout.SOUTH);
			panelBtn.add(panelMain);
		}
        add(panelBtn, BorderLayout.SOUTH);
	}
}
