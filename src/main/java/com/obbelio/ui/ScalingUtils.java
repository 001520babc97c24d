/*
 * Multiplies a component's current preferred size by the custom application scale from
 * SettingsStorage. Each call scales again from the current size, so two calls with scale 1.5 turn
 * 100x20 into 150x30 and then 225x45. The int cast truncates, so a width of 25 becomes 37, not 38.
 */
package com.obbelio.ui;

import com.obbelio.data.SettingsStorage;

import java.awt.Dimension;

import javax.swing.JComponent;

public class ScalingUtils
{
    public static void updateScale( JComponent component )
    {
	    float scale = SettingsStorage.instance().getCustomApplicationScale();
		Dimension oldDimension = component.getPreferredSize();
		Dimension newDimension = new Dimension(
			(int)((float)oldDimension.width*scale),
			(int)((float)oldDimension.height*scale)
		);
		component.setPreferredSize( newDimension );
    }
}
