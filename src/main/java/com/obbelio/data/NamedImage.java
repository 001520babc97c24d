package com.obbelio.data;

import com.obbelio.ui.Util;

import java.awt.image.BufferedImage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A pair object that associates an image and a name for that image,
 * with an optional caption. The image is loaded lazily from the file name.
 */
public class NamedImage
{
	private static final Log log = LogFactory.getLog(NamedImage.class);
	
   /**
    * Null until loaded. getImage fills it from _filename on first use.
    */
   BufferedImage _img;
   String _filename;
   String _caption = null;
   
   public NamedImage(BufferedImage img, String filename) {
       _img = img;
       _filename = filename;
   }
    
    public NamedImage(BufferedImage img, String filename, String caption) {
        _img = img;
        _filename = filename;
        _caption = caption;
    }

   public final BufferedImage getImage() {
	   // If loadImage yields null, the next call tries the load again.
	   if (_img == null) {
		   _img = ImageManager.loadImage(_filename);
	   }
	   return _img;
   }
   
   public final void setImage(BufferedImage img) {
       this._img = img;
    }
   
   public final String getFilename() {
       return _filename;
   }
    
    /**
     * A lowercase version of the filename. Use this for file name sorting
     * so that the order does not depend on case.
     * 
     * @return the lowercased file name
     */
    public final String getFilenameLowerCase() {
        // Throws NullPointerException when no file name is set.
        return _filename.toLowerCase();
    }
     
    public final void setFilename(String name) {
        this._filename = name;
    }

    public final void setCaption(String caption) {
        _caption = caption;
    }

    public final String getCaption() {
        return _caption;
    }
    
    /**
     * Lets package code check the load state without triggering a load.
     */
    final boolean isLoaded() {
    	return _img != null;
   }

	public final int getInterpolationType() {
		// Decided from the file name, not from the image data.
		return Util.getInterpolationType(getFilename());
	} 
}
