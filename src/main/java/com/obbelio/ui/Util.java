package com.obbelio.ui;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.bmp.BmpHeaderDirectory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.image.AffineTransformOp;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class Util includes some utilities methods.
 */
public class Util
{
    /** The Constant of the class logger */
    private static final Log log = LogFactory.getLog( Util.class );

    private Util()
    {
    }

    /**
     * Uses pReference's x and y, which are relative to its own parent. A reference at (100,50)
     * sized 400x300 has its centre at (300,200), so a 200x100 component gets bounds
     * (200,150,200,100).
     */
    public static void centerComponent( Component pReference, Component pToBeCentered )
    {
        Point center = new Point();
        center.x = pReference.getX() + pReference.getWidth() / 2;
        center.y = pReference.getY() + pReference.getHeight() / 2;

        pToBeCentered.setBounds( center.x - pToBeCentered.getWidth() / 2,
                center.y - pToBeCentered.getHeight() / 2, pToBeCentered.getWidth(),
                pToBeCentered.getHeight() );
    }

    public static void setBackgroundRecursive( Container pParent, Color pBackground )
    {
        pParent.setBackground( pBackground );
        Component[] children = pParent.getComponents();
        if( children != null && children.length > 0 )
        {
            for( int i = 0; i < children.length; i++ )
            {
                // Every child is cast to Container, and the recursion is as deep as the component
                // tree.
                setBackgroundRecursive( (Container)children[i], pBackground );
            }
        }
    }

    /**
     * Adds a mouse listener to the parent and all its children (recursively).
     * 
     * @param pRoot - the root of the set of components that will have the listener added
     * @param mListener - any mouse listener
     */
    public static void addMouseListenerRecursive( Container pRoot, MouseListener mListener )
    {
        // Pair each call with removeMouseListenerRecursive on the same tree, with the same
        // listener instance.
        pRoot.addMouseListener( mListener );
        Component[] children = pRoot.getComponents();
        if( children != null && children.length > 0 )
        {
            for( int i = 0; i < children.length; i++ )
            {
                addMouseListenerRecursive( (Container)children[i], mListener );
            }
        }
    }

    /**
     * Removes a mouse listener from the parent and all its children (recursively). This method
     * works in opposition to addMouseListenerRecursive().
     * 
     * @param pRoot - the root of the set of components that will have the listener removed
     * @param mListener - any mouse listener
     */
    public static void removeMouseListenerRecursive( Container pRoot, MouseListener mListener )
    {
        pRoot.removeMouseListener( mListener );
        Component[] children = pRoot.getComponents();
        if( children != null && children.length > 0 )
        {
            for( int i = 0; i < children.length; i++ )
            {
                removeMouseListenerRecursive( (Container)children[i], mListener );
            }
        }
    }

    /**
     * JTextPane's do not honor the Font set with setFont() in their text printing; the Font must
     * be specified in the input and in the document text each time it is changed. This method will
     * properly set the font.
     * 
     * @param pane - the JTextPane to have the new font set
     * @param font - the Font for the JTextPane
     */
    public static void setTextPaneFont( JTextPane pane, Font font )
    {
        // Input attributes cover text typed after this call; the document update below covers the
        // existing text.
        MutableAttributeSet attrs = pane.getInputAttributes();

        StyleConstants.setFontFamily( attrs, font.getFamily() );
        StyleConstants.setFontSize( attrs, font.getSize() );
        // Style is a bit mask, so Font.BOLD | Font.ITALIC (3) sets both flags.
        StyleConstants.setItalic( attrs, (font.getStyle() & Font.ITALIC) != 0 );
        StyleConstants.setBold( attrs, (font.getStyle() & Font.BOLD) != 0 );

        StyledDocument doc = pane.getStyledDocument();
        if( doc != null )
        {
            // Length plus one also covers the document's final implicit newline. Passing false
            // merges these attributes into existing runs instead of replacing them.
            doc.setCharacterAttributes( 0, doc.getLength() + 1, attrs, false );
        }
    }

    /**
     * For the given GUI object, click the button with the given integer value.
     * 
     * @param comp - any component after a custom JPane has been set with an ok button and a cancel
     *            button
     * @param value - an integer indicating which button has been clicked
     */
    public static void setOptionPaneValue( Component comp, int value )
    {
        Container parent = comp.getParent();
        // Climbs parents until a JOptionPane is reached, so comp must be inside one; the following
        // instanceof check is then always true.
        while( !(parent instanceof JOptionPane) )
        {
            parent = parent.getParent();
        }
        if( parent instanceof JOptionPane )
        {
            ((JOptionPane)parent).setValue( value );
        }
    }

    /**
     * Bmp files with 16 bits per pixel should be rendered with nearest neighbor interpolation,
     * everything else with bilinear interpolation.
     * 
     */
    public static int getInterpolationType( String filename )

    {

        // Case-insensitive suffix check, so "a.BMP" matches, as does any name ending in "bmp".
        if( filename.toLowerCase().endsWith( "bmp" ) )
        {

            try
            {
                Metadata metadata = ImageMetadataReader.readMetadata( Path.of( filename ).toFile() );
                // Files without a BMP header directory fall back to bilinear.
                if( metadata.getFirstDirectoryOfType( BmpHeaderDirectory.class ) == null )
                {
                    return AffineTransformOp.TYPE_BILINEAR;
                }

                BmpHeaderDirectory dir = metadata.getFirstDirectoryOfType( BmpHeaderDirectory.class );
                if( dir.getInt( BmpHeaderDirectory.TAG_BITS_PER_PIXEL ) == 16 )
                {
                    return AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
                }
                else
                {
                    return AffineTransformOp.TYPE_BILINEAR;
                }

            }
            catch (Exception e)
            {
                // Any metadata failure, including a missing bits-per-pixel tag, also gives
                // bilinear.
                log.error( e );
                return AffineTransformOp.TYPE_BILINEAR;
            }
        }
        return AffineTransformOp.TYPE_BILINEAR;
    }

}
