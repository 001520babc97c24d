/*
 * Holds a BufferedImage plus an offset (_x, _y) that marks the top-left corner of the area an
 * ImageViewport shows, and edits that image in place. Operations scale, rotate, rescale
 * brightness, pad, and draw lines, arrows and a rotated oval magnifier. Drawing methods take
 * viewport-relative coordinates and add the offset. applyTransformation keeps the offset inside
 * the image and, through checkScale, enlarges the image when it is smaller than the viewport.
 * _customQuality multiplies stroke widths and padding, so a copy kept at a higher resolution gets
 * proportionally thicker marks.
 */
package com.obbelio.ui.image;

import com.obbelio.data.ImageManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EditableImage {
    private static final Log log = LogFactory.getLog(EditableImage.class);

    private BufferedImage _img;
    /**
     * Top-left of the visible viewport area, in image pixels; kept non-negative by
     * applyTransformation.
     */
    private int _x, _y;
    private float _customQuality = 1f;
    private String name = "normal";
    /**
     * Used by both scale methods; rotate always uses bilinear and ovalMagnifier always uses
     * bilinear for its patch.
     */
    private int interpolationType = AffineTransformOp.TYPE_BICUBIC;

    public EditableImage(BufferedImage img, int x, int y) {
        super();
        _img = img;
        _x = x;
        _y = y;
    }

    public EditableImage(BufferedImage img, int x, int y, float customQuality) {
        this(img, x, y);
        this._customQuality = customQuality;
    }

    public final BufferedImage getImage() {
        return _img;
    }

    public final int getX() {
        return _x;
    }

    public final int getY() {
        return _y;
    }

    public final int getWidth() {
        return _img.getWidth();
    }

    public final int getHeight() {
        return _img.getHeight();
    }

    public final int getInterpolationType() {
        return interpolationType;
    }

    public final void setInterpolationType(int interpolationType) {
        this.interpolationType = interpolationType;
    }


    /**
     * The copy gets its pixels from ImageManager.cloneImage and carries over the offset and
     * quality. The interpolation type has to be copied explicitly because the constructor resets
     * it to bicubic.
     */
    public final EditableImage clone() {
        EditableImage copy = new EditableImage(ImageManager.cloneImage(_img), _x, _y, _customQuality);
        copy.interpolationType = interpolationType;
        return copy;
    }

    /**
     * Clamps the offset so the viewport fits inside the image. For example, with an image 1000
     * wide, a viewport 400 wide and x = 700, 700 + 400 > 1000 gives _x = 600. If the image is
     * narrower than the viewport, say 300 wide, the first step gives -100, which is clamped to 0.
     * checkScale(…, 1.0) then reports the factor needed to cover the viewport, and scale()
     * enlarges the image, which calls back into this method.
     */
    final void applyTransformation(ImageViewport viewport, int x, int y) {
        _x = (x + viewport.getW() > _img.getWidth())
                ? _img.getWidth() - viewport.getW()
                : x;
        _y = (y + viewport.getH() > _img.getHeight())
                ? _img.getHeight() - viewport.getH()
                : y;
        if (_x < 0) {
            _x = 0;
        }
        if (_y < 0) {
            _y = 0;
        }
        double scale = checkScale(viewport, 1.0);
        if (scale != 1.0) {
            scale(viewport, scale);
        }

    }

    /**
     * Returns 1 for non-positive input. If the scaled image would be smaller than the viewport in
     * either direction, it returns the smallest factor that covers both dimensions. For example,
     * an 800x600 image with a 400x400 viewport and scale 0.5 becomes 400x300, which is too short,
     * so the result is max(0.5, 0.667) = 0.667.
     */
    final double checkScale(ImageViewport viewport, double scale) {
        if (scale <= 0) {
            return 1;
        }
        int w = (int) (_img.getWidth() * scale);
        int h = (int) (_img.getHeight() * scale);
        if (viewport.getW() - w > 0 || viewport.getH() - h > 0) {
            return Math.max(((double) viewport.getW()) / _img.getWidth(), ((double) viewport.getH()) / _img.getHeight());
        }
        return scale;
    }

    public void move(ImageViewport viewport, int dx, int dy) {
        applyTransformation(viewport, _x + dx, _y + dy);
    }

    public void setName(String name) {
        this.name = name;
    }

    public double scale(ImageViewport viewport, double scale) {
        scale = checkScale(viewport, scale);
        // Keeps the point at the viewport centre fixed. With _x = 100, W = 400 and scale 2, the
        // centre 300 maps to 600, and the new offset 600 - 200 = 400 puts it back in the middle.
        int x = (int) ((_x + viewport.getW() / 2.0) * scale) - viewport.getW() / 2;
        int y = (int) ((_y + viewport.getH() / 2.0) * scale) - viewport.getH() / 2;

        AffineTransform tx = new AffineTransform();
        tx.scale(scale, scale);
        AffineTransformOp op = new AffineTransformOp(tx, interpolationType);
        _img = op.filter(_img, null);
        applyTransformation(viewport, x, y);
        return scale;
    }

    /**
     * Scales without a viewport, so there is no coverage check, no offset adjustment and no
     * clamping.
     */
    public double scale(double scale) {
        AffineTransform tx = new AffineTransform();
        tx.scale(scale, scale);
        AffineTransformOp op = new AffineTransformOp(tx, interpolationType);
        _img = op.filter(_img, null);
        return scale;
    }

    public void rotate(ImageViewport viewport) {

        int w = _img.getWidth();
        int h = _img.getHeight();

        // Pads to an s×s square so the rotation about the centre cannot cut off any part of the
        // image.
        int s = Math.max(w, h);

        // The square canvas is TYPE_INT_RGB, so the rotated result has no alpha channel.
        BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.createGraphics();
        g.drawImage(_img, (s - w + 1) / 2, (s - h + 1) / 2, null);
        g.dispose();

        AffineTransform tx = new AffineTransform();
        // A positive quarter turn in Java2D's y-down space turns the image clockwise on screen.
        tx.rotate(Math.PI / 2, s / 2, s / 2);

        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
        _img = op.filter(img, null);

        // Crops the rotated h×w image out of the centre of the square. Math.min keeps the crop
        // inside the filtered image's bounds.
        _img = _img.getSubimage((s - h) / 2, (s - w) / 2, Math.min(h, _img.getWidth()), Math.min(w, _img.getHeight()));
        // The clockwise turn maps image point (px, py) to (h - py, px). The viewport's bottom edge
        // _y + H therefore becomes the new left edge h - _y - H, and its old left edge _x becomes
        // the new top. For example, h = 600, _y = 100 and H = 300 give a new x of 200.
        applyTransformation(viewport, h - _y - viewport.getH(), _x);
    }

    /**
     * Multiplies samples by scaleFactor and adds offset, for example 1.2 and 0 to brighten. The
     * filter returns a new image that replaces _img.
     */
    public void rescale(float scaleFactor, float offset) {
        RescaleOp op = new RescaleOp(scaleFactor, offset, null);
        _img = op.filter(_img, null);
    }

    public void ovalMagnifier(double x, double y, double w, double h, double scale, Point2D rotation, Point2D rotationBase, Color color) {
        // Ovals smaller than 3 px in either dimension are ignored.
        if (w < 3 || h < 3) {
            return;
        }
        x = _x + x;
        y = _y + y;

        // The rotation is given as a direction vector (rotation.x, rotation.y), not an angle. It
        // is anchored at rotationBase, which is shifted into image coordinates like the oval.
        AffineTransform rotationTx = AffineTransform.getRotateInstance(rotation.getX(), rotation.getY(), _x + rotationBase.getX(), _y + rotationBase.getY());

        Point2D[] source = new Point2D[]{new Point2D.Double(x, y), new Point2D.Double(x + w, y), new Point2D.Double(x + w, y + h), new Point2D.Double(x, y + h)};
        Point2D[] rotated = new Point2D[4];

        rotationTx.transform(source, 0, rotated, 0, 4);
        double minX = rotated[0].getX();
        double maxX = minX;
        double minY = rotated[0].getY();
        double maxY = minY;

        for (int i = 1; i < rotated.length; i++) {
            if (rotated[i].getX() < minX) {
                minX = rotated[i].getX();
            }
            if (rotated[i].getX() > maxX) {
                maxX = rotated[i].getX();
            }
            if (rotated[i].getY() < minY) {
                minY = rotated[i].getY();
            }
            if (rotated[i].getY() > maxY) {
                maxY = rotated[i].getY();
            }
        }

        // The axis-aligned box around the four rotated corners is the source region that gets
        // magnified.
        int bx = (int) minX;
        int by = (int) minY;
        int bw = (int) (maxX - minX);
        int bh = (int) (maxY - minY);

        AffineTransform tx = new AffineTransform();
        tx.scale(scale, scale);
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
        // The region is cut from a copy of the image, so drawing onto _img below does not change
        // the pixels being magnified.
        BufferedImage scaled = op.filter(ImageManager.cloneImage(_img).getSubimage(bx, by, bw, bh), null);

        Shape oval = new Ellipse2D.Double(x, y, w, h);
        oval = rotationTx.createTransformedShape(oval);
        Graphics2D buffer = _img.createGraphics();
        buffer.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        buffer.setStroke(new BasicStroke(3 * _customQuality));
        buffer.setPaint(color);
        buffer.draw(oval);
        buffer.setClip(oval);
        // The scaled patch is shifted so its centre matches the box centre. With bw = 100 and
        // scale 2 the patch is 200 wide and drawn at bx - 50. The clip limits the patch to the
        // oval, and it covers the inner half of the outline stroked just above.
        buffer.drawImage(scaled, null, bx - (int) (bw * (scale - 1) / 2), by - (int) (bh * (scale - 1) / 2));
        buffer.dispose();

    }

    public final void drawLine(int x, int y, int x1, int y1, Color color, boolean dashed) {
        x = x + _x;
        y = y + _y;
        x1 = x1 + _x;
        y1 = y1 + _y;


        Graphics2D buffer = _img.createGraphics();
        // Width is 2×quality with square caps, and the miter limit is 10 + quality. When dashed,
        // the pattern is 8×quality on and 8×quality off.
        buffer.setStroke(new BasicStroke(2 * _customQuality, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10 + _customQuality, (dashed) ? new float[]{8 * _customQuality} : null, 0));
        buffer.setPaint(color);
        buffer.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        buffer.drawLine(x, y, x1, y1);
        buffer.dispose();
    }

    /**
     * The arrow tip is at (x, y) and the shaft runs len pixels toward (xCenter, yCenter).
     */
    public final void drawArrow(int xCenter, int yCenter, int x, int y, Color color) {
        x = x + _x;
        y = y + _y;
        xCenter = xCenter + _x;
        yCenter = yCenter + _y;
        final int len = (int) Math.sqrt((xCenter - x) * (xCenter - x) + (yCenter - y) * (yCenter - y));
        // The atan2 arguments are (dx, dy) rather than (dy, dx), so xCor's sin gives the x part
        // and yCor's cos gives the y part. A centre straight below the tip gives aDir = 0, so
        // every point lies straight down.
        final double aDir = Math.atan2(xCenter - x, yCenter - y);

        Graphics2D buffer = _img.createGraphics();
        buffer.setStroke(new BasicStroke(1 * _customQuality));
        buffer.setPaint(color);

        Polygon tmpPoly = new Polygon();
        // The barbs reach half the length at ±0.5 rad, and the neck sits at 0.6 of that at ±0.15
        // rad. The tail flares at ±0.1 rad with a notch at 0.95×len.
        int headLength = (int) (len * 0.5);
        int neckLength = (int) (headLength * 0.6);
        tmpPoly.addPoint(x, y);
        tmpPoly.addPoint(x + xCor(headLength, aDir + .5), y + yCor(headLength, aDir + .5));
        tmpPoly.addPoint(x + xCor(neckLength, aDir + .15), y + yCor(neckLength, aDir + .15));
        tmpPoly.addPoint(x + xCor(len, aDir + .1), y + yCor(len, aDir + .1));
        tmpPoly.addPoint(x + xCor((int) (len * 0.95), aDir), y + yCor((int) (len * 0.95), aDir));
        tmpPoly.addPoint(x + xCor(len, aDir - .1), y + yCor(len, aDir - .1));
        tmpPoly.addPoint(x + xCor(neckLength, aDir - .15), y + yCor(neckLength, aDir - .15));
        tmpPoly.addPoint(x + xCor(headLength, aDir - .5), y + yCor(headLength, aDir - .5));
        tmpPoly.addPoint(x, y);     // arrow
        buffer.drawPolygon(tmpPoly);
        buffer.fillPolygon(tmpPoly);
        buffer.dispose();
    }


    /**
     * The padding is multiplied by quality, so padding 23 at quality 2 adds 46 px on each side.
     * The offset is not changed. The returned image also replaces _img.
     */
    protected BufferedImage pad(int paddingX, int paddingY, Color color) {
        paddingX = (int) (paddingX * _customQuality);
        paddingY = (int) (paddingY * _customQuality);
        final BufferedImage unpaddedImage = _img;
        final int srcWidth = unpaddedImage.getWidth();
        final int srcHeight = unpaddedImage.getHeight();
        final int newWidth = srcWidth + (2 * paddingX);
        final int newHeight = srcHeight + (2 * paddingY);

        log.debug("Padding image");
        // Determine if source or padding color has transparency := ARGB
        final boolean colorHasAlpha = (color.getAlpha() != 255);
        final boolean imageHasAlpha = (unpaddedImage.getTransparency() != BufferedImage.OPAQUE);
        final BufferedImage result;
        if (!colorHasAlpha && !imageHasAlpha) {
            log.trace("Transparency NOT FOUND in source image or color, using RGB image type...");
            // Neither Source nor color has transparency := RGB
            result = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
        } else {
            log.trace("Transparency FOUND in source image or color, using ARGB image type...");
            // Either Source or color has transparency := ARGB
            result = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
        }
        Graphics g = result.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, newWidth, newHeight);

        g.drawImage(unpaddedImage, paddingX, paddingY, null);
        g.dispose();
        _img = result;
        return _img;
    }


    /**
     * Both helpers truncate toward zero when casting to int.
     */
    private final int yCor(int len, double dir) {
        return (int) (len * Math.cos(dir));
    }

    private final int xCor(int len, double dir) {
        return (int) (len * Math.sin(dir));
    }
}
