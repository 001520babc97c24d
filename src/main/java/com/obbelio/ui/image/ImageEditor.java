/*
 * Runs an editing session built from a viewport, an undo history and a working EditableImage _img.
 * Edits change _img directly; applyChanges commits _img to the history and rebuilds _img from it,
 * while undo steps back and rebuilds. An optional proxy editor receives each call first.
 * Coordinates are multiplied by the custom PDF quality from SettingsStorage, so a second,
 * higher-resolution copy stays in step. getImage reapplies clamping and cover scaling before
 * cropping the viewport.
 */
package com.obbelio.ui.image;

import com.obbelio.data.NamedImage;
import com.obbelio.data.SettingsStorage;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageEditor {
    private static final Log log = LogFactory.getLog(ImageEditor.class);

    private EditableImage _img = null;
    private ImageEditHistory _history;
    private ImageViewport _viewport;
    private ImageEditor _proxyEditor = null;
    private float _customQuality = 1f;

    public ImageEditor(NamedImage source, int viewPortW, int viewPortH, float customQuality) {
        super();

        // Viewport and image are both enlarged by customQuality. Scaling through the viewport also
        // ensures the image covers it.
        this._viewport = new ImageViewport((int) (viewPortW * customQuality), (int) (viewPortH * customQuality));
        EditableImage editableImage = new EditableImage(source.getImage(), 0, 0, customQuality);
        editableImage.setInterpolationType(source.getInterpolationType());
        if (customQuality != 1f) {
            editableImage.scale(_viewport, customQuality);
        }
        this._customQuality = customQuality;
        this._history = new ImageEditHistory(editableImage);
        setInitialImage();
    }

    /**
     * This editor stays at quality 1 and sends every edit to proxyEditor as well.
     */
    public ImageEditor(NamedImage source, ImageEditor proxyEditor, int viewPortW, int viewPortH) {
        super();
        setProxyEditor(proxyEditor);
        _history = new ImageEditHistory(new EditableImage(source.getImage(), 0, 0));
        _viewport = new ImageViewport(viewPortW, viewPortH);
        setInitialImage();
    }

    public void setProxyEditor(ImageEditor _proxyEditor) {
        this._proxyEditor = _proxyEditor;
    }

    public void setInitialImage() {
        if (_proxyEditor != null) {
            _proxyEditor.setInitialImage();
        }
        int x = 0;
        int y = 0;
        if (_img != null) {
            // Keeps the view centre proportional when the history image size differs from _img.
            // For example, with _img 1000 wide, _x = 300, W = 400 and a history image 500 wide,
            // (300 + 200) × 0.5 - 200 = 50.
            x = (int) ((_img.getX() + _viewport.getW() / 2) * ((double) _history.getCurrentImage().getWidth() / (double) _img.getImage().getWidth()) - _viewport.getW() / 2);
            y = (int) ((_img.getY() + _viewport.getH() / 2) * ((double) _history.getCurrentImage().getHeight() / (double) _img.getImage().getHeight()) - _viewport.getH() / 2);
            _img = new EditableImage(_history.getCurrentImage().clone().getImage(), x, y, _customQuality);
        } else {
            // With no working image yet (first call or after undo), the offset comes from the
            // history entry.
            _img = _history.getCurrentImage().clone();
        }
    }

    /**
     * Clamps to the closed ranges [0, W] and [0, H].
     */
    public Point checkPoint(final Point p) {
        int x = p.x;
        if (x > _viewport.getW())
            x = _viewport.getW();
        else if (x < 0)
            x = 0;
        int y = p.y;
        if (y > _viewport.getH())
            y = _viewport.getH();
        else if (y < 0)
            y = 0;
        return new Point(x, y);
    }

    /**
     * True only when all four corners of the rectangle, rotated by the direction vector about
     * rotationBase, lie within the viewport, edges included.
     */
    public boolean checkRect(final Rectangle2D rect, final Point2D rotation, final Point2D rotationBase) {

        AffineTransform rotationTx = AffineTransform.getRotateInstance(rotation.getX(), rotation.getY(), rotationBase.getX(), rotationBase.getY());

        double x = rect.getX();
        double y = rect.getY();
        double w = rect.getWidth();
        double h = rect.getHeight();

        Point2D[] source = new Point2D[]{new Point2D.Double(x, y), new Point2D.Double(x + w, y), new Point2D.Double(x + w, y + h), new Point2D.Double(x, y + h)};
        Point2D[] rotated = new Point2D[4];

        rotationTx.transform(source, 0, rotated, 0, 4);

        for (int i = 0; i < rotated.length; i++) {
            if (rotated[i].getX() < 0 || rotated[i].getX() > _viewport.getW())
                return false;
            if (rotated[i].getY() < 0 || rotated[i].getY() > _viewport.getH())
                return false;
        }
        return true;
    }

    public BufferedImage getImage() {
        if (_proxyEditor != null) {
            _proxyEditor.getImage();
        }
        // Re-clamps the offset and re-checks coverage before cropping, since edits such as pad or
        // rescale do not.
        _img.applyTransformation(_viewport, _img.getX(), _img.getY());
        return _viewport.getViewPortImage(_img);
    }

    /**
     * Returns null when there is no proxy.
     */
    public BufferedImage getCustomQualityImage() {
        if (_proxyEditor != null) {
            return _proxyEditor.getImage();
        }
        return null;
    }

    public void move(final int dx, final int dy) {
        if (_proxyEditor != null) {
            _proxyEditor.move(convertIntCoordForProxyEditor(dx), convertIntCoordForProxyEditor(dy));
        }
        _img.move(_viewport, dx, dy);
    }

    /**
     * The factor is relative, so the proxy receives it unconverted.
     */
    public double scale(double scale) {
        if (_proxyEditor != null) {
            _proxyEditor.scale(scale);
        }
        return _img.scale(_viewport, scale);
    }

    public double checkScale(final double scale) {
        return _img.checkScale(_viewport, scale);
    }

    public void pad() {
        if (_proxyEditor != null) {
            _proxyEditor.pad();
        }
        // EditableImage multiplies these paddings by its own quality.
        _img.pad(23, 17, Color.WHITE);
    }

    public void rotate() {
        if (_proxyEditor != null)
            _proxyEditor.rotate();
        _img.rotate(_viewport);
    }

    public void rescale(float scaleFactor, float offset) {
        if (_proxyEditor != null) {
            _proxyEditor.rescale(scaleFactor, offset);
        }
        _img.rescale(scaleFactor, offset);
    }

    public void ovalMagnifier(double x, double y, double w, double h, double scale, Point2D rotation, Point2D rotationBase, Color color) {
        if (_proxyEditor != null) {
            // Positions, sizes and the rotation vector and anchor are converted; the magnification
            // factor and colour are not.
            _proxyEditor.ovalMagnifier(convertDoubleCoordForProxyEditor(x), convertDoubleCoordForProxyEditor(y), convertDoubleCoordForProxyEditor(w), convertDoubleCoordForProxyEditor(h), scale, convertPoint2dForProxyEditor(rotation), convertPoint2dForProxyEditor(rotationBase), color);
        }
        _img.ovalMagnifier(x, y, w, h, scale, rotation, rotationBase, color);
    }

    public void drawLine(int x, int y, int x1, int y1, Color color, boolean dashed) {
        if (_proxyEditor != null) {
            _proxyEditor.drawLine(convertIntCoordForProxyEditor(x), convertIntCoordForProxyEditor(y), convertIntCoordForProxyEditor(x1), convertIntCoordForProxyEditor(y1), color, dashed);
        }
        _img.drawLine(x, y, x1, y1, color, dashed);
    }

    public void drawArrow(int xCenter, int yCenter, int x, int y, Color color) {
        if (_proxyEditor != null) {
            _proxyEditor.drawArrow(convertIntCoordForProxyEditor(xCenter), convertIntCoordForProxyEditor(yCenter), convertIntCoordForProxyEditor(x), convertIntCoordForProxyEditor(y), color);
        }
        _img.drawArrow(xCenter, yCenter, x, y, color);

    }

    public boolean canUndo() {
        if (_proxyEditor != null)
            _proxyEditor.canUndo();
        return _history.canUndo();
    }

    public void undo() {
        if (_proxyEditor != null)
            _proxyEditor.undo();
        _history.undo();
        // Clearing _img makes setInitialImage take the offset from the restored history entry
        // instead of carrying over the current view.
        _img = null;
        setInitialImage();
    }

    public ImageViewport getViewport() {
        return _viewport;
    }

    public void applyChanges() {
        if (_proxyEditor != null)
            _proxyEditor.applyChanges();
        // The history keeps this very instance. setInitialImage then builds a new _img with the
        // same offset, because the size ratio is 1, so further edits do not touch the stored
        // snapshot.
        _history.applyChanges(_img);
        setInitialImage();
    }


    private float convertFloatCoordForProxyEditor(final float coord) {
        return SettingsStorage.instance().getCustomPdfQuality() * coord;
    }

    /**
     * Reads the quality factor on every call, so a setting change affects the next mirrored edit.
     * The int version truncates, so 1.5 × 7 = 10.5 becomes 10.
     */
    private double convertDoubleCoordForProxyEditor(final double coord) {
        return SettingsStorage.instance().getCustomPdfQuality() * coord;
    }

    private int convertIntCoordForProxyEditor(final int coord) {
        return (int) (SettingsStorage.instance().getCustomPdfQuality() * coord);
    }

    private Point2D convertPoint2dForProxyEditor(final Point2D point2D) {
        return new Point2D.Double(point2D.getX() * SettingsStorage.instance().getCustomPdfQuality(), point2D.getY() * SettingsStorage.instance().getCustomPdfQuality());
    }
}
