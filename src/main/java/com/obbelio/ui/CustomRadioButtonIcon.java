/*
 * Paints a radio-button indicator sized by the custom application scale from SettingsStorage,
 * which is read again on each paint and size query. When the current Metal theme is Ocean,
 * paintIcon hands off to paintOceanIcon, which draws filled and outlined circles. Otherwise it
 * draws a stepped ring from short line segments on a 13-unit grid; each coordinate is multiplied
 * by the scale and truncated. Both paths shift the origin by x,y plus a margin of one truncated
 * scale unit, then shift it back. getIconWidth and getIconHeight use the same scale, so the
 * reported size follows the drawing.
 */
package com.obbelio.ui;

import com.obbelio.data.SettingsStorage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

/**
 * JRadioButton-type Icon.  This is 13x13 at scale 1, scaled by the application scale.
 */
public class CustomRadioButtonIcon implements Icon, UIResource, Serializable
{
    /**
     * Turns a center and radius into the bounding box drawOval needs. For example, center (5,5)
     * with r 6 gives an oval at (-1,-1) of size 12.
     */
    public static void drawCircle ( Graphics g, int xCenter, int yCenter, int r )
    {
        int d = r * 2;
        g.drawOval ( xCenter - r, yCenter - r, d, d );
    }
    public static void fillCircle ( Graphics g, int xCenter, int yCenter, int r )
    {
        int d = r * 2;
        g.fillOval ( xCenter - r, yCenter - r, d, d );
    }


    /**
     * A press counts only while the button is both pressed and armed. Rollover counts only when
     * the button is enabled.
     */
    public void paintOceanIcon(Component c, Graphics g, int x, int y, float aScale )
    {
        ButtonModel model = ((JRadioButton)c).getModel();

        boolean enabled = model.isEnabled();
        boolean pressed = enabled && model.isPressed() && model.isArmed();
        boolean rollover = enabled && model.isRollover();

        // Antialiasing and a stroke as wide as the scale are set only on Graphics2D. They stay set
        // on g after return, since only the translation is undone.
        if (g instanceof Graphics2D)
        {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            ((Graphics2D)g).setStroke(new BasicStroke(aScale));
        }

        // A scale of 1.5 truncates to a 1-pixel margin.
        int margin = (int) aScale;

        // The translation is reversed at the end, so the caller's coordinates come back unchanged.
        g.translate(x+margin,y+margin);

        // Enabled and not pressed uses a fixed light fill. Pressed uses the primary control color,
        // and disabled uses the plain control color.
        if ( enabled && !pressed )
        {
            g.setColor( Color.decode("#dbe7f2") );
            // At scale 2 this is center 10, radius 12, so the oval spans -2 to 22. With the
            // 2-pixel margin it covers x to x+24, inside the 26-pixel icon.
            fillCircle(g, (int) (5 * aScale), (int) (5 * aScale), (int) (6 * aScale) );
        }
        else
        {
            if ( pressed ) {
                g.setColor( MetalLookAndFeel.getPrimaryControl() );
            } else {
                g.setColor( MetalLookAndFeel.getControl() );
            }
            fillCircle(g, (int) (5 * aScale), (int) (5 * aScale), (int) (6 * aScale) );
        }

        if ( !enabled ) {
            g.setColor( MetalLookAndFeel.getInactiveControlTextColor() );
        } else {
            g.setColor( MetalLookAndFeel.getControlDarkShadow() );
        }
        drawCircle(g, (int) (5 * aScale), (int) (5 * aScale), (int) (6 * aScale) );

        // Rollover adds two inner rings, at radius 5 and 4 units.
        if ( !pressed && rollover ) {
            g.setColor( MetalLookAndFeel.getPrimaryControl() );
            drawCircle(g, (int) (5 * aScale), (int) (5 * aScale), (int) (5 * aScale) );
            drawCircle(g, (int) (5 * aScale), (int) (5 * aScale), (int) (4 * aScale) );
        }

        // The dot is outlined and then filled at the same radius so its edge matches the stroke
        // width.
        if (model.isSelected())
        {
            if ( enabled ) {
                g.setColor(MetalLookAndFeel.getControlInfo());
            } else {
                g.setColor(MetalLookAndFeel.getControlDarkShadow());
            }
            drawCircle(g, (int) (5 * aScale), (int) (5 * aScale), (int) (4 * aScale) );
            fillCircle(g, (int) (5 * aScale), (int) (5 * aScale), (int) (4 * aScale) );
        }

        g.translate(-x-margin,-y-margin);
    }

    /**
     * paint icon in the given rectangle
     *
     * @param c  Component
     * @param g  Graphics context
     * @param x  Left corner
     * @param y  Top corner
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        /* Pick a scaling factor for sizes */
        float sc = SettingsStorage.instance().getCustomApplicationScale();
        int margin = (int) sc;

        // For the Ocean theme, the circle painter replaces everything below.
        if ( MetalLookAndFeel.getCurrentTheme() instanceof OceanTheme )
        {
            paintOceanIcon( c,g,x,y,sc );
            return;
        }

        JRadioButton rb = (JRadioButton)c;
        ButtonModel model = rb.getModel();

        boolean filled = model.isSelected();
        Color baseColor = c.getBackground();
        Color foreColor = c.getForeground();
        Color shadowColor = MetalLookAndFeel.getControlShadow();
        Color mid = MetalLookAndFeel.getControlDarkShadow();
        Color arcColor1 = MetalLookAndFeel.getControlHighlight();
        Color arcColor2 = MetalLookAndFeel.getControlHighlight();
        Color lighter = baseColor;

        // When disabled, both highlight colors become the background, so only the shadow-colored
        // outline shows. When pressed, the interior and the top-left highlight turn to the shadow
        // color.
        if (!model.isEnabled())
        {
            arcColor1 = baseColor;
            arcColor2 = baseColor;
            foreColor = shadowColor;
            lighter = baseColor;
            mid = shadowColor;
        }
        else if (model.isPressed() && model.isArmed())
        {
            arcColor1 = shadowColor;
            lighter = shadowColor;
        }

        g.translate(x+margin,y+margin);

        g.setColor(lighter);
        // Fills the 9-unit interior square first, so the ring segments drawn next cover its
        // corners.
        g.fillRect((int) (2 * sc),(int) (2 * sc),(int) (9 * sc),(int) (9 * sc));

        // Twelve segments trace the stepped outer ring, which touches columns and rows 0 and 11.
        g.setColor(mid);
        g.drawLine((int) (4 * sc),(int) (0 * sc),(int) (7 * sc),(int) (0 * sc));
        g.drawLine((int) (8 * sc),(int) (1 * sc),(int) (9 * sc),(int) (1 * sc));
        g.drawLine((int) (10 * sc),(int) (2 * sc),(int) (10 * sc),(int) (3 * sc));
        g.drawLine((int) (11 * sc),(int) (4 * sc),(int) (11 * sc),(int) (7 * sc));
        g.drawLine((int) (10 * sc),(int) (8 * sc),(int) (10 * sc),(int) (9 * sc));
        g.drawLine((int) (9 * sc),(int) (10 * sc),(int) (8 * sc),(int) (10 * sc));
        g.drawLine((int) (7 * sc),(int) (11 * sc),(int) (4 * sc),(int) (11 * sc));
        g.drawLine((int) (3 * sc),(int) (10 * sc),(int) (2 * sc),(int) (10 * sc));
        g.drawLine((int) (1 * sc),(int) (9 * sc),(int) (1 * sc),(int) (8 * sc));
        g.drawLine((int) (0 * sc),(int) (7 * sc),(int) (0 * sc),(int) (4 * sc));
        g.drawLine((int) (1 * sc),(int) (3 * sc),(int) (1 * sc),(int) (2 * sc));
        g.drawLine((int) (2 * sc),(int) (1 * sc),(int) (3 * sc),(int) (1 * sc));

        // Inner highlight along the top-left edge, just inside the ring.
        g.setColor(arcColor1);
        g.drawLine((int) (2 * sc),(int) (9 * sc),(int) (2 * sc),(int) (8 * sc));
        g.drawLine((int) (1 * sc),(int) (7 * sc),(int) (1 * sc),(int) (4 * sc));
        g.drawLine((int) (2 * sc),(int) (2 * sc),(int) (2 * sc),(int) (3 * sc));
        g.drawLine((int) (2 * sc),(int) (2 * sc),(int) (3 * sc),(int) (2 * sc));
        g.drawLine((int) (4 * sc),(int) (1 * sc),(int) (7 * sc),(int) (1 * sc));
        g.drawLine((int) (8 * sc),(int) (2 * sc),(int) (9 * sc),(int) (2 * sc));

        // Outer highlight along the bottom-right edge, reaching column and row 12 of the 13-unit
        // box.
        g.setColor(arcColor2);
        g.drawLine((int) (10 * sc),(int) (1 * sc),(int) (10 * sc),(int) (1 * sc));
        g.drawLine((int) (11 * sc),(int) (2 * sc),(int) (11 * sc),(int) (3 * sc));
        g.drawLine((int) (12 * sc),(int) (4 * sc),(int) (12 * sc),(int) (7 * sc));
        g.drawLine((int) (11 * sc),(int) (8 * sc),(int) (11 * sc),(int) (9 * sc));
        g.drawLine((int) (10 * sc),(int) (10 * sc),(int) (10 * sc),(int) (10 * sc));
        g.drawLine((int) (9 * sc),(int) (11 * sc),(int) (8 * sc),(int) (11 * sc));
        g.drawLine((int) (7 * sc),(int) (12 * sc),(int) (4 * sc),(int) (12 * sc));
        g.drawLine((int) (3 * sc),(int) (11 * sc),(int) (2 * sc),(int) (11 * sc));

        // A 4-unit square plus one line along each side gives a rounded dot spanning units 3 to 8.
        if (filled)
        {
            g.setColor(foreColor);
            g.fillRect((int) (4 * sc),(int) (4 * sc),(int) (4 * sc),(int) (4 * sc));

            g.drawLine((int) (4 * sc),(int) (3 * sc),(int) (7 * sc),(int) (3 * sc));
            g.drawLine((int) (8 * sc),(int) (4 * sc),(int) (8 * sc),(int) (7 * sc));
            g.drawLine((int) (7 * sc),(int) (8 * sc),(int) (4 * sc),(int) (8 * sc));
            g.drawLine((int) (3 * sc),(int) (7 * sc),(int) (3 * sc),(int) (4 * sc));
        }

        // Restores the caller's origin, matching the translate above.
        g.translate(-x-margin,-y-margin);
    }

    /**
     * Compute icon width
     *
     * @return Icon width
     */
    @Override
    public int getIconWidth()
    {
        float sc = SettingsStorage.instance().getCustomApplicationScale();
        // The scale is truncated, e.g. 13 * 1.5 = 19.5 becomes 19.
        return (int) (13 * sc);
    }

    /**
     * Compute icon height
     *
     * @return Icon height
     */
    @Override
    public int getIconHeight()
    {
        float sc = SettingsStorage.instance().getCustomApplicationScale();
        return (int) (13 * sc);
    }
}
