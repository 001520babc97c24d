/*
 * Popup menu that remembers the x and y passed to show, so listeners can read back, through
 * getClickedPoint, the invoker-relative point where it opened.
 */
package com.obbelio.ui.hyperlinklibrary;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JPopupMenu;

public class HyperPopupMenu extends JPopupMenu {
	private int lastClickedX;
    private int lastClickedY;

    public HyperPopupMenu(String label) {
        super(label);
    }

    @Override
	public void show(Component invoker, int x, int y) {
        this.lastClickedX = x;
        this.lastClickedY = y;
        super.show(invoker, x, y);
    }

    public Point getClickedPoint() {
        return new Point(lastClickedX, lastClickedY);
    }
}
