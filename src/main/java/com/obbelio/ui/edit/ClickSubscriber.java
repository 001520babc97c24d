/*
 * Mouse listener tied to one component and all its descendants. It attaches when constructed
 * unless told not to, can detach and reattach through resubscribe, and opens a popup through
 * maybeShowPopup. The popup check runs on both press and release because platforms differ on which
 * event is the popup trigger, and events already consumed are ignored.
 */
package com.obbelio.ui.edit;

import com.obbelio.ui.Util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public abstract class ClickSubscriber extends MouseAdapter {
	protected JComponent panel;
	
	public ClickSubscriber(JComponent panel)
	{
		this(panel, true);
	}
	
	/**
	 * With subscribeAtOnce false, the caller must call subscribe itself. subscribe runs here,
	 * before any subclass constructor body, so an overriding subscribe can use only panel and none
	 * of its own fields.
	 */
	public ClickSubscriber(JComponent panel, boolean subscribeAtOnce)
	{
		this.panel = panel;
		if(subscribeAtOnce) subscribe();
	}
	
	public void subscribe()
	{
		Util.addMouseListenerRecursive(panel, this);
	}
	
	public void unsubscribe()
	{
		Util.removeMouseListenerRecursive(panel, this);
	}
	
	public final void resubscribe()
	{
		unsubscribe();
		subscribe();
	}
	
	public void mousePressed(MouseEvent e)
    {
        if(e.isPopupTrigger() && ! e.isConsumed())
        	maybeShowPopup(e);
    }
    
    public void mouseReleased(MouseEvent e)
    {
        if(e.isPopupTrigger() && ! e.isConsumed())
        	maybeShowPopup(e);
    }
    
    protected abstract void maybeShowPopup(MouseEvent e);
}
