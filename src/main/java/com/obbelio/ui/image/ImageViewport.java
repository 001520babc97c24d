package com.obbelio.ui.image;

import java.awt.image.BufferedImage;

/**
 * 
 * Объект этого класса определяет размеры окна, через которое виден рисунок. 
 * А также умеет отдавать этот фиксированный размер часть изображения.
 *
 */
//========================  Classes  ============================
public class ImageViewport
{
    int _w, _h;
    //==================================================================
	public ImageViewport(int w, int h)
	{
		setSize(w, h);
	}
	public void setSize(int w, int h)
    {
        _w = w; _h = h;
    }
    public final int  getW(){ return _w; }
    public final int  getH(){ return _h; }
	/**
	 * Returns the _w by _h window whose top left corner is the source's x,y offset. getSubimage
	 * throws if the window reaches past the image, and the result shares pixels with the source.
	 */
	public final BufferedImage getViewPortImage(EditableImage source)
	{
        return source.getImage().getSubimage(source.getX(), source.getY(), _w, _h);
	}
}
