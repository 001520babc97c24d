/*
 * Adds this subscriber as a mouse listener on the inherited panel when subscribing and removes it
 * when unsubscribing.
 */
package com.obbelio.ui.edit;

import javax.swing.JTabbedPane;

public abstract class TabbedClickSubscriber extends ClickSubscriber {

	public TabbedClickSubscriber(JTabbedPane c) {
		super(c);
	}
	
	@Override
	public void subscribe() {
		panel.addMouseListener(this);		
	}

	@Override
	public void unsubscribe() {
		panel.removeMouseListener(this);
	}

}
