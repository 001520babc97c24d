package com.obbelio.ui.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Fixed-size view the image editor draws into. The image is painted unscaled at the top left
 * corner, and there are no insets, so mouse coordinates are image coordinates.
 */
public class ImageEditorView extends JPanel {

    private BufferedImage image;

    public ImageEditorView(int w, int h) {
        Dimension size = new Dimension(w, h);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }

    public void setImage(BufferedImage image) {
        this.image = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            g.drawImage(image, 0, 0, null);
        }
    }
}
