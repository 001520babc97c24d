/*
 * Holds one shared FopFactory and a bold Times-Roman caption font, both built once in the static
 * initializer, and measures text against that font.
 */
package com.obbelio.data;

import java.io.File;

import org.apache.fop.apps.FopFactory;
import org.apache.fop.fonts.Font;
import org.apache.fop.fonts.FontInfo;
import org.apache.fop.fonts.FontSetup;
import org.apache.fop.fonts.FontTriplet;

public class FopUtils {
    private static final FopFactory fopFactory;
    private static final Font captionFont;
    static {
        fopFactory = FopFactory.newInstance(new File(".").toURI());
        FontInfo fontInfo = new FontInfo();
        FontSetup.setup(fontInfo, null,null, fopFactory.getFontManager().isBase14KerningEnabled());
        FontTriplet triplet = new FontTriplet("Times-Roman", "normal", 700);
        captionFont = fontInfo.getFontInstance(triplet, 12);
    }

    public static int getCaptionWidth(String caption) {
        return captionFont.getWordWidth(caption);
    }

    /**
     * Counts how many leading characters of text fit within maxWidth by summing per-character
     * widths. With widths of 4 and a maxWidth of 10, it sums 4, 8 and 12, stops, and returns 2.
     * Empty text gives 0, and a negative maxWidth gives -1.
     */
    public static int getTextLengthLimitByWidth(Font font, String text, int maxWidth) {
        int width = 0;
        int i = 0;
        while(i < text.length() && width <= maxWidth) {
            width += font.getCharWidth(text.charAt(i));
            i++;
        }
        return width <= maxWidth ? i : i - 1;
    }


    public static int getCaptionLengthLimitByWidth(String caption, int maxWidth) {
        return getTextLengthLimitByWidth(captionFont, caption, maxWidth);
    }
}
