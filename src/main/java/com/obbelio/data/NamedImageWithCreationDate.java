/*
 * Extends NamedImage with a creation date that is set at construction and only read afterwards;
 * the caption stays null.
 */
package com.obbelio.data;

import java.awt.image.BufferedImage;
import java.util.Date;

public class NamedImageWithCreationDate extends NamedImage {
	private Date creationDate;
	
	public NamedImageWithCreationDate(BufferedImage img, String filename, Date creationDate) {
		super(img, filename);
		this.creationDate = creationDate;
	}
	
	public Date getCreationDate() {
		return creationDate;
	}
}
