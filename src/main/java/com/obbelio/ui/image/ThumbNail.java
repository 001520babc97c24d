/*
 * A button that shows a scaled copy of a NamedImage as its icon. The icon is made from the image
 * the first time and from the existing icon afterwards.
 */
package com.obbelio.ui.image;

import com.obbelio.data.NamedImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ThumbNail extends JButton
{
	NamedImage _img;
    //==================================================================
	public ThumbNail(NamedImage img)
	{
		_img = img;
		setForeground(Color.WHITE);
	}
	public boolean updateIcon(int w, int h)
	{
        // The preferred size is 4 pixels smaller each way than the icon, e.g. 58×52 for a 62×56
        // icon. Returns false when there is neither an icon nor an image.
        setPreferredSize(new Dimension(w - 4, h - 4));
        Image source = null;
		if( getIcon()!=null )source = ((ImageIcon)getIcon()).getImage();
		else source = ((_img!=null) ? _img.getImage() : null);
		if(source != null)
		{
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics g = small.createGraphics();
			g.drawImage(source, 0, 0, w, h, null);
			g.dispose();

			setIcon(new ImageIcon(small));
			_img.setImage(null);
			return true;
		}
		else return false;
	}
	public final NamedImage getNamedImage(){ return _img; }
}
