package com.obbelio.ui;

import com.obbelio.data.SettingsStorage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

/**
 * JCheckBox-type Icon, also used for JCheckBoxMenuItem.  This is 13x13 at scale 1, scaled by the
 * application scale.
 */
public class CustomCheckBoxIcon implements Icon, UIResource, Serializable
{
    /**
     * Ocean-style icon: a filled square, an outline, rollover rings and a check mark, all scaled by
     * aScale. Coordinates are on a 12x12 grid.
     */
    public void paintOceanIcon(Component c, Graphics2D g, float aScale)
    {
        ButtonModel model = ((AbstractButton)c).getModel();

        boolean enabled = model.isEnabled();
        boolean pressed = enabled && model.isPressed() && model.isArmed();
        boolean rollover = enabled && model.isRollover();

        int size = (int) (12 * aScale);

        if ( enabled && !pressed ) {
            g.setColor( Color.decode("#dbe7f2") );
        } else if ( pressed ) {
            g.setColor( MetalLookAndFeel.getPrimaryControl() );
        } else {
            g.setColor( MetalLookAndFeel.getControl() );
        }
        g.fillRect(0, 0, size, size);

        if ( !enabled ) {
            g.setColor( MetalLookAndFeel.getInactiveControlTextColor() );
        } else {
            g.setColor( MetalLookAndFeel.getControlDarkShadow() );
        }
        g.drawRect(0, 0, size, size);

        // Rollover adds two inner rings, only while the button is not pressed.
        if ( !pressed && rollover ) {
            int one = (int) aScale;
            g.setColor( MetalLookAndFeel.getPrimaryControl() );
            g.drawRect(one, one, size - 2 * one, size - 2 * one);
            g.drawRect(2 * one, 2 * one, size - 4 * one, size - 4 * one);
        }

        if (model.isSelected())
        {
            if ( enabled ) {
                g.setColor(MetalLookAndFeel.getControlInfo());
            } else {
                g.setColor(MetalLookAndFeel.getControlDarkShadow());
            }
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setStroke(new BasicStroke(2 * aScale, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.drawPolyline(new int[] {(int) (3 * aScale), (int) (5 * aScale), (int) (9 * aScale)},
                           new int[] {(int) (6 * aScale), (int) (9 * aScale), (int) (3 * aScale)}, 3);
        }
    }

    /**
     * Plain Metal icon: a flush 3D border, or a shadow fill while pressed, with the check drawn in
     * the foreground colour. Coordinates are on a 13x13 grid, each multiplied by sc and truncated.
     */
    public void paintMetalIcon(Component c, Graphics2D g, float sc)
    {
        ButtonModel model = ((AbstractButton)c).getModel();

        if (model.isEnabled())
        {
            if (model.isPressed() && model.isArmed())
            {
                g.setColor(MetalLookAndFeel.getControlShadow());
                g.fillRect(0, 0, (int) (12 * sc), (int) (12 * sc));
                g.setColor(MetalLookAndFeel.getControlDarkShadow());
                g.drawRect(0, 0, (int) (11 * sc), (int) (11 * sc));
            }
            else
            {
                g.setColor(MetalLookAndFeel.getControlDarkShadow());
                g.drawRect(0, 0, (int) (11 * sc), (int) (11 * sc));
                g.setColor(MetalLookAndFeel.getControlHighlight());
                g.drawRect((int) sc, (int) sc, (int) (11 * sc), (int) (11 * sc));
            }
            g.setColor(c.getForeground());
        }
        else
        {
            g.setColor(MetalLookAndFeel.getControlShadow());
            g.drawRect(0, 0, (int) (11 * sc), (int) (11 * sc));
        }

        // The check: a short thick stroke down on the left and a long one up to the right.
        if (model.isSelected())
        {
            g.fillRect((int) (3 * sc), (int) (5 * sc), (int) (2 * sc), (int) (5 * sc));
            g.drawLine((int) (9 * sc), (int) (3 * sc), (int) (5 * sc), (int) (7 * sc));
            g.drawLine((int) (9 * sc), (int) (4 * sc), (int) (5 * sc), (int) (8 * sc));
        }
    }

    /**
     * paint icon in the given rectangle
     *
     * @param c  Component, a JCheckBox or JCheckBoxMenuItem
     * @param g  Graphics context
     * @param x  Left corner
     * @param y  Top corner
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        /* Pick a scaling factor for sizes */
        float sc = SettingsStorage.instance().getCustomApplicationScale();

        // Painting goes to a copy, so the translation and stroke do not leak to the caller. The
        // half-stroke shift keeps wide outlines inside the icon.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(x + (int) (sc / 2), y + (int) (sc / 2));
        g2.setStroke(new BasicStroke(sc));

        // The Ocean theme gets the flat light icon; any other Metal theme gets the 3D outline.
        if ( MetalLookAndFeel.getCurrentTheme() instanceof OceanTheme ) {
            paintOceanIcon(c, g2, sc);
        } else {
            paintMetalIcon(c, g2, sc);
        }

        g2.dispose();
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
