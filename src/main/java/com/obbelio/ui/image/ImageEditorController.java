/*
 * Builds a toolbar panel of image-editing controls and turns button presses and mouse drags on the
 * attached view into calls on an ImageEditor. Each edit starts as a pending preview. The editor is
 * reset with setInitialImage, the edit is drawn again with the current values, and it becomes
 * permanent only when applyChanges runs. Pending state lives in the controller fields (_scale,
 * _offset, _scaleFactor, and the shape in _rectDrag with its rotation), and each button action
 * first commits the other kinds of pending edit. The inner mouse listener builds the oval, arrow
 * or line shape while dragging and hands it to those fields on release. updateView then refreshes
 * the views on the event thread.
 */
package com.obbelio.ui.image;

import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.IconManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageEditorController extends JPanel {
	private static final Log log = LogFactory.getLog(ImageEditorController.class);

	/**
	 * ScaleInit marks "no pending magnification": applyScale commits only when _scale differs from
	 * it or an oval is finished.
	 */
	final double ScaleInit = 1.0;
	final double ScaleDelta = 0.1;

	/**
	 * OffsetInit (0) and ScaleFactorInit (1) are the neutral brightness offset and contrast
	 * factor; the +/- buttons step them by OffsetDelta and ScaleFactorDelta.
	 */
	final float OffsetInit = 0;
	final float OffsetDelta = 5;

	final float ScaleFactorInit = 1;
	final float ScaleFactorDelta = 0.1f;
	
	ImageEditorView _view;
	ImageEditorView _customQualityView;
	
	ImageEditor _editor;
	
	/**
	 * Pending magnification, or the value last returned by the editor's scale call; any value
	 * other than ScaleInit is treated as an uncommitted edit.
	 */
	double _scale;
	double _scaleMin; 
	Color _color;
	boolean _isChanged = false;

	ColorPicker _btnColor;
	JButton _btnUndo;
	JToggleButton _btnOval;
	JToggleButton _btnArrow;

	JToggleButton _btnLine;
    JToggleButton _btnLineDashed;

	/**
	 * _scaleFactor and _offset are always passed together to rescale, so a brightness preview uses
	 * the current contrast factor and vice versa.
	 */
	float _scaleFactor;
	float _offset;
	
	/**
	 * (1,0) is the direction vector of zero rotation; AffineTransform.getRotateInstance with it
	 * yields the identity.
	 */
	private static final Point2D idRotation = new Point2D.Double(1,0);
	
	/**
	 * Finished shape from the last mouse release, or null when none is pending. For ovals it is
	 * the unrotated rectangle with positive size; for arrows and lines it carries the start point
	 * in x/y and the end point in width/height.
	 */
	Rectangle2D _rectDrag = null;
	/**
	 * Rotation of the oval as a direction vector, pivoting on _rectRotationBase, the press point.
	 * After a release this is the same object as the listener's rectRotation, so resetting one in
	 * place resets both.
	 */
	Point2D _rectRotation = (Point2D)idRotation.clone(); 
	Point2D _rectRotationBase = null;
	
	/**
	 * Each tool's SELECTED handler deselects the other tool buttons, whose DESELECTED handlers
	 * clear their flags, so normally one mode is on; _isDashedLine only picks the line style.
	 */
	boolean _isOvalMode = false;
	boolean _isArrowMode = false;
    boolean _isLineMode = false;
    boolean _isDashedLine = false;

    /**
     * Keeps its own copy of the shape while a drag runs, so the controller fields see a shape only
     * once the mouse is released; start is non-null only between press and release.
     */
    private class ImageEditorMouseListener implements MouseListener, MouseMotionListener {
		private Point start = null;
		private Point last = null;

		private Rectangle2D rectDrag;
		private Rectangle2D savedRectDrag = new Rectangle2D.Double(); 
		private Point2D rectRotation = (Point2D)idRotation.clone();
		private Point2D savedRectRotation = new Point2D.Double();
		
		/**
		 * Bit 0x1 set means the drag went left of start (width was negative), 0x2 means it went
		 * up; the bits tell which rectangle corner is the fixed start point.
		 */
		private int rectQuad = 0;
		private int savedRectQuad;
		
		private void fixRectSize() {
			// normalize negative width/height and remember the flipped quadrant
			
			double x = rectDrag.getX();
			double y = rectDrag.getY();
			double dx = rectDrag.getWidth();
			double dy = rectDrag.getHeight();
			
			// Example: start (50,50) dragged to (30,70) gives (50,50,-20,20), which becomes
			// (30,50,20,20) with rectQuad 1, so start is the top-right corner.
			rectQuad = 0;
			if (dx < 0) {
				x = x + dx;
				dx = -dx;
				rectQuad |= 0x1;
			}
			if (dy < 0) {
				y = y + dy;
				dy = -dy;
				rectQuad |= 0x2;
			}
			rectDrag.setRect(x,y,dx,dy);
		}
		
		private void setRect(Point2D start, Point2D last) {
			if (rectDrag == null) {
				rectDrag = new Rectangle2D.Double(start.getX(), start.getY(), 
					last.getX() - start.getX(), last.getY() - start.getY());
			} else {
				rectDrag.setRect(start.getX(), start.getY(), last.getX()-start.getX(), 
					last.getY()-start.getY());
			}
			fixRectSize();
		}
		
		/**
		 * With rectQuad 0 this is the bottom-right corner (x+width, y+height); a set bit picks the
		 * left or top edge instead, because start then lies on the right or bottom.
		 */
		private Point2D getRectMoveableCorner() {
			// rect corner opposite to the fixed start point
			
			double x = (rectQuad & 0x1) > 0 ? rectDrag.getX() : rectDrag.getX() + rectDrag.getWidth();
			double y = (rectQuad & 0x2) > 0 ? rectDrag.getY() : rectDrag.getY() + rectDrag.getHeight();
			return new Point2D.Double(x,y);
		}
		
		/**
		 * Resizes while keeping the start corner in place. Example: x 10, width 20 and bit 0x1 set
		 * keep the right edge at 30, so a new width 40 gives x -10; without the bit x stays 10.
		 */
		private void setRectSize(double newWidth, double newHeight) {
			double x = (rectQuad & 0x1) > 0 ? rectDrag.getX() + rectDrag.getWidth() - newWidth : rectDrag.getX();
			double y = (rectQuad & 0x2) > 0 ? rectDrag.getY() + rectDrag.getHeight() - newHeight : rectDrag.getY();
			rectDrag.setRect(x, y, newWidth, newHeight);
		}
		
		@Override
		public void mouseMoved(MouseEvent e) {
		}
		
		private Point2D substract(Point2D a, Point2D b) {
			return new Point2D.Double(a.getX() - b.getX(), a.getY() - b.getY());
		}

		private Point2D calcRotation(Point2D base, Point2D source, Point2D dest) {
			// returns a vector whose direction is the rotation from source to dest around 'base' - such 
			// that rotating source by this value would get dest 
			
			AffineTransform tr = AffineTransform.getRotateInstance(source.getX() - base.getX(), 
					source.getY() - base.getY(), base.getX(), base.getY());
		
			// getRotateInstance turns by the angle of source minus base, so the result is dest
			// turned back by that angle and taken relative to base. Example: base (0,0), source
			// (10,0), dest (0,10) give the identity turn and a result of (0,10), a quarter turn.
			// If source equals base the vector is zero and the turn is the identity.
			Point2D rotation = (Point2D)idRotation.clone();
			try {
				double len = base.distance(source);
				Point2D test = new Point2D.Double(base.getX() + len, base.getY());
				tr.transform(test, rotation);
				tr.inverseTransform(source, rotation);
				tr.inverseTransform(dest, rotation);
				rotation.setLocation(rotation.getX() - base.getX(), rotation.getY() - base.getY());
			} catch (NoninvertibleTransformException e) {
			}
			return rotation;
		}
		
		/**
		 * Snapshot taken before each reshape so checkRectRestore can undo a step the editor
		 * rejects; restoreRect copies the values back into the current objects.
		 */
		private void saveRect() {
			savedRectDrag.setRect(rectDrag);
			savedRectRotation.setLocation(rectRotation);
			savedRectQuad = rectQuad;
		}
		
		private void restoreRect() {
			rectDrag.setRect(savedRectDrag);
			rectRotation.setLocation(savedRectRotation);
			rectQuad = savedRectQuad;
		}
		
		private void checkRectRestore() {
			// restore last rect if out of picture
			if (!_editor.checkRect(rectDrag, rectRotation, start)) {
				restoreRect();
			}
		}
		
		/**
		 * Shift-drag: scales the rectangle about start by newLength/oldLength and turns it so its
		 * moving corner points at the mouse. Example: a 40x30 rectangle has oldLength 50; a mouse
		 * 100 away from start gives 80x60.
		 */
		private void recalcRotationPreserveAspect(Point2D corner) {
			saveRect();
			
			// resize current rect preserving ratio
			// start is the fixed point, corner is target point
			
			// maintaining proportions, resize current rectangle 
			double oldLength = this.getRectMoveableCorner().distance(start);
			
			double len = Math.sqrt(rectDrag.getWidth()*rectDrag.getWidth() +
					rectDrag.getHeight()*rectDrag.getHeight());

			double newLength = corner.distance(start);
			
			// calculate new rect size
			double newWidth = rectDrag.getWidth() * newLength/oldLength;
			double newHeight = rectDrag.getHeight() * newLength/oldLength; 
			
			// The rotation is then measured from the resized, still unrotated corner and assigned,
			// so it replaces the previous rotation rather than adding to it.
			setRectSize(newWidth, newHeight);
						
			// get new rotation
			rectRotation = calcRotation(start, getRectMoveableCorner(), corner);
			checkRectRestore();
		}
		
		/**
		 * Plain drag after the first event: the mouse point is turned back by the current rotation
		 * about start, so the rectangle is resized in its own unrotated frame and keeps the
		 * rotation set by an earlier shift-drag.
		 */
		private void recalcRect(Point2D corner) {
			saveRect();
			
			// transform corner point using current rect rotation and keep it as a new initial rectangle
			AffineTransform tr = AffineTransform.getRotateInstance(rectRotation.getX(), 
					rectRotation.getY(), start.x, start.y);
			Point2D newCorner = new Point2D.Double();
			try {
				tr.inverseTransform(corner, newCorner);
			} catch (NoninvertibleTransformException e) {
			}
			this.setRect(start, newCorner);
			checkRectRestore();
		}
		
		@Override
		public void mouseDragged(MouseEvent e) {
			// Drags count only after mousePressed has set start.
			if (start != null) {
				// The colour is read from the picker on every event, so a colour change shows in
				// the next preview.
				_color = _btnColor.getColor();
				
				// Delta from the previous event, not from start, because panning is applied step
				// by step.
				int dx = e.getPoint().x - last.x;
				int dy = e.getPoint().y - last.y;
				
				if (_isOvalMode) {
					// Commits other pending edits; _rectDrag has been null since the press, so the
					// shape being drawn here is not committed by this call.
					apply();
					if (rectDrag == null) {
						setRect(start, e.getPoint());
					} else if (e.isShiftDown()) {
						recalcRotationPreserveAspect(e.getPoint());
					} else {
						recalcRect(e.getPoint());
					}

					// Resets to the last committed image so each event shows a single preview
					// instead of stacking them; the oval is drawn with scale 1.0 until the +/-
					// buttons change it.
					_editor.setInitialImage();
					_editor.ovalMagnifier(rectDrag.getX(), rectDrag.getY(), rectDrag.getWidth(), rectDrag.getHeight(), 
							1.0, 
							rectRotation,
							start,
							_color);
					
				} else if (_isArrowMode || _isLineMode) {
					apply();

					// rectangle here is Rectangle with initial coordinates and width and height = finish coordinates
					rectDrag = new Rectangle(_editor.checkPoint(start).x, _editor.checkPoint(start).y, 
							_editor.checkPoint(e.getPoint()).x, _editor.checkPoint(e.getPoint()).y);
					
					_editor.setInitialImage();

					if (_isArrowMode)
						_editor.drawArrow((int)rectDrag.getX(), (int)rectDrag.getY(), 
								(int)rectDrag.getWidth(), (int)rectDrag.getHeight(), _color);
					else {
					    _editor.drawLine((int)rectDrag.getX(), (int)rectDrag.getY(), 
                            (int)rectDrag.getWidth(), (int)rectDrag.getHeight(), _color, _isDashedLine);

					}
				} else {
					// Panning: the editor is moved by the negated drag delta, e.g. dragging 5
					// pixels right calls move(-5, 0).
					_editor.move(-dx, -dy);
				} 
				// Queues a refresh; last is then advanced so the next delta is relative to this
				// event.
				updateView();
				last = e.getPoint();
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
		}
		@Override
		public void mouseEntered(MouseEvent e) {
			// Crosshair while a drawing tool is on, move cursor for panning; it is set only on
			// entry, so a tool switch with the pointer inside shows after re-entry.
			if (_isOvalMode || _isArrowMode || _isLineMode)
				_view.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
			else 
				_view.setCursor(new Cursor(Cursor.MOVE_CURSOR));
		}
		@Override
		public void mouseExited(MouseEvent e) {
			_view.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		@Override
		public void mousePressed(MouseEvent e) {
			// Commits a finished oval or pending scale from the previous gesture; with false the
			// magnify button stays selected so the next drag starts a new oval.
			applyScale(false);

			// Clearing the shared fields keeps the +/- and apply paths from acting on the old
			// shape while the new one is drawn.
			_rectDrag = null;
			_rectRotation.setLocation(idRotation);
			_rectRotationBase = null;

			rectDrag = null;
			rectRotation.setLocation(idRotation);
			
			start = e.getPoint();
			last = start;
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			// Hands the finished shape to the controller; an oval stays pending so the +/- buttons
			// can magnify it, while lines and arrows are committed right away below.
			_rectDrag = rectDrag;
			_rectRotation = rectRotation;
			_rectRotationBase = start;
			start = null;
            if (_isLineMode) {
                // applyLine commits and deselects both line buttons, whose handlers clear
                // _isLineMode; reselecting the button of the current style fires SELECTED again
                // and restores line mode and _isDashedLine. A click without a drag leaves
                // _rectDrag null, so nothing is committed and the buttons keep their state.
                applyLine();
                _btnLine.setSelected(!_isDashedLine);
                _btnLineDashed.setSelected(_isDashedLine);
            } else if (_isArrowMode) {
                // Same round trip for the arrow: applyArrow deselects the button, which clears
                // _isArrowMode, and setSelected(true) sets it again.
                applyArrow();
                _btnArrow.setSelected(true);
            }
		}
	}

	/**
	 * A shape counts as finished only while its tool mode is still on, so the one _rectDrag field
	 * serves all three tools.
	 */
	private boolean isOvalFinished() {
		return _rectDrag != null  && _isOvalMode;
	}

	private boolean isArrowFinished() {
		return _rectDrag != null && _isArrowMode;
	}

	private boolean isLineFinished() {
        return _rectDrag != null && _isLineMode;
    }
	
	/**
	 * addMagnifyButtons adds the "+" button to its grid before "-", so index 0 means an increase;
	 * this holds only for buttons placed by that method.
	 */
	private boolean isFirstButton(Object button) {
		return ((JButton)button).getParent().getComponent(0) == button;  
	}

    /**
     * Runs only while the editor has no undo history; the returned value is stored in _scale, and
     * if it differs from ScaleInit it counts as a pending scale that the next apply commits.
     */
    public void initToFitViewport() {
        if (_editor.canUndo()) return;
        _scale = _editor.scale(0.01);  // scale as much as possible to fit viewport or full image in viewport
    }

    /**
     * Delegates first, so listeners and the initial fit are set up before _customQualityView is
     * assigned; with the two-argument constructor it stays null.
     */
    public ImageEditorController(ImageEditor editor, ImageEditorView view, ImageEditorView customQualityView) {
        this(editor, view);
        _customQualityView = customQualityView;
    }

    /**
     * Listeners created here reference buttons assigned later in the constructor, so none may fire
     * before construction ends. Components are added to the FlowLayout in creation order.
     */
    public ImageEditorController(ImageEditor editor, ImageEditorView view) {
		SettingsStorage ss = SettingsStorage.instance();

		this.setLayout(new FlowLayout());
		
		_editor = editor;
		_view = view;
		
		_scaleFactor = ScaleFactorInit;
		_offset = OffsetInit;
		
		initToFitViewport();
		
		ImageEditorMouseListener mouseListener = new ImageEditorMouseListener();
		_view.addMouseListener(mouseListener);
		_view.addMouseMotionListener(mouseListener);
		
		_btnUndo = new JButton();
		_btnUndo.setFocusPainted(false);
		_btnUndo.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pending previews are committed first, so undo steps back from a committed state;
				// scale is then reset and the image refit if the history is now empty.
				apply();
				_btnLine.setSelected(false);
				_btnLineDashed.setSelected(false);
				_btnArrow.setSelected(false);
				_editor.undo();
				_rectDrag = null;
				_rectRotation.setLocation(idRotation);
				_rectRotationBase = null;
				_scale = ScaleInit;
				initToFitViewport();
				_btnUndo.setEnabled(_editor.canUndo());
				updateView();
			}
		});
		addButton(_btnUndo, "icon-undo.gif", "icon-undo-s.gif", "Undo");
		
		ActionListener scaleActionListener = 
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Commits the other pending edits but not the scale or oval, so repeated
					// presses keep adjusting one pending magnification.
					applyLine();
					applyArrow();
					applyBrightness();
					applyContrast();
					
					// Drops the previous preview so the new scale is applied to the committed
					// image, not on top of the last preview.
					_editor.setInitialImage();

					_scale += isFirstButton(e.getSource()) ? ScaleDelta : -ScaleDelta;
					if (isOvalFinished()) {
						// Example: a finished oval at scale 1.0 with "-" pressed gives 0.9,
						// clamped back to 1.
						if (_scale < 1) _scale = 1;
						// scale preserves pic size
						_editor.ovalMagnifier(_rectDrag.getX(), _rectDrag.getY(), _rectDrag.getWidth(), 
								_rectDrag.getHeight(), _scale, _rectRotation, _rectRotationBase, _color);
						
					} else {
						if (_editor.checkScale(_scale) != _scale) {
							// scale out of range => pad the image and commit
							_editor.pad();
							_scale = _editor.scale(_scale);
							_editor.applyChanges();
							_scale = ScaleInit; // committed, so no scale is left pending
						} else {
							// The editor may adjust the requested value; its return is kept so the
							// next step starts from it.
							_scale = _editor.scale(_scale);
						}
					}
					
					_btnUndo.setEnabled(true);
					updateView();
				}
			};
		JButton btnScaleUp = new JButton("(+)");
		JButton btnScaleDown = new JButton("(-)");
		btnScaleUp.addActionListener(scaleActionListener);
		btnScaleDown.addActionListener(scaleActionListener);
		
		_btnOval = new JToggleButton();
		_btnOval.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				int state = e.getStateChange();
				// Mode flags are set after the other buttons are deselected, because their
				// DESELECTED handlers commit their own pending shape and clear their flags.
				if (state == ItemEvent.SELECTED) {
					_btnLine.setSelected(false);
					_btnLineDashed.setSelected(false);
					_btnArrow.setSelected(false);
					_isOvalMode = true;
				} else if (state == ItemEvent.DESELECTED) {
					// applyScale deselects this button again, which fires no further event since
					// it is already deselected.
					if (isOvalFinished()) {
						// old oval = commit
						applyScale();
					}
					_isOvalMode = false;
				}
			}
		});
		_btnOval.setIcon(ss.scaledImageIcon(new ImageIcon(IconManager.ICON_BASE + "/icon-magnify.gif")));
		_btnOval.setSelectedIcon(ss.scaledImageIcon(new ImageIcon(IconManager.ICON_BASE + "/icon-magnify-s.gif")));
		_btnOval.setFocusPainted(false);
		addMagnifyButtons(_btnOval, btnScaleUp, btnScaleDown, "Magnify");
		
		_btnArrow = new JToggleButton();
		_btnArrow.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				int state = e.getStateChange();
				if (state == ItemEvent.SELECTED) {
					_btnOval.setSelected(false);
					_btnLine.setSelected(false);
					_btnLineDashed.setSelected(false);
					_isArrowMode = true;
				} else if (state == ItemEvent.DESELECTED) {
					// Commits an arrow drawn in this mode; applyArrow nulls _rectDrag first, so
					// its own setSelected(false) re-enters here with nothing to commit.
					applyArrow();
					_isArrowMode = false;
				}
			}
		});
		addButton(_btnArrow, "icon-arrow.gif", "icon-arrow-s.gif", "Arrow");

        _btnLine = new JToggleButton();
        _btnLine.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                int state = e.getStateChange();
                if (state == ItemEvent.SELECTED) {
                    _btnArrow.setSelected(false);
                    _btnOval.setSelected(false);
                    _btnLineDashed.setSelected(false);
                    // Set last because deselecting the dashed button above ran its handler, which
                    // committed any pending dashed line in the dashed style and cleared
                    // _isLineMode.
                    _isLineMode = true;
                    _isDashedLine = false;
                } else if (state == ItemEvent.DESELECTED) {
                    applyLine();
                    _isLineMode = false;
                }
            }
        });
        addButton(_btnLine, "icon-line.gif", "icon-line-s.gif", "Line");

        _btnLineDashed = new JToggleButton();
        _btnLineDashed.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                int state = e.getStateChange();
                if (state == ItemEvent.SELECTED) {
                    _btnArrow.setSelected(false);
                    _btnOval.setSelected(false);
                    _btnLine.setSelected(false);
                    // Likewise, deselecting the solid button committed a pending solid line and
                    // cleared _isLineMode before these flags are set.
                    _isLineMode = true;
                    _isDashedLine = true;
                } else if (state == ItemEvent.DESELECTED) {
                    applyLine();
                    _isLineMode = false;
                }
            }
        });
        addButton(_btnLineDashed, "icon-line-dashed.gif", "icon-line-dashed-s.gif", "Dashed Line");


		ActionListener brightnessActionListener = 
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Commits every other pending edit, including contrast, so _scaleFactor is
					// back at 1 when the brightness preview is drawn.
					applyLine();
					applyArrow();
					applyScale();
					applyContrast();
					
					// Brightness stays within -255..255. Starting at 0, five "+" clicks give 25.
					_offset += isFirstButton(e.getSource()) ? OffsetDelta : -OffsetDelta;
					if (_offset > 255)
						_offset = 255;
					else if (_offset < -255)
						_offset = -255;
					
					_editor.setInitialImage();
					// Preview only; applyBrightness commits it when another edit starts.
					_editor.rescale(_scaleFactor, _offset);
					
					_btnUndo.setEnabled(true);
					updateView();
				}
			};
		JButton btnBrightnessUp = new JButton("(+)");
		JButton btnBrightnessDown = new JButton("(-)");
		btnBrightnessUp.addActionListener(brightnessActionListener);
		btnBrightnessDown.addActionListener(brightnessActionListener);
		JLabel labelBrightness = new JLabel(ss.scaledImageIcon(new ImageIcon(IconManager.ICON_BASE + "/icon-brightness.gif")));
		addMagnifyButtons(labelBrightness, btnBrightnessUp, btnBrightnessDown, "Brightness");
		
		ActionListener contrastActionListener = 
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Brightness is committed first, so _offset is 0 in the contrast preview.
					applyLine();
					applyArrow();
					applyScale();
					applyBrightness();
					
					_scaleFactor += isFirstButton(e.getSource()) ? 
						ScaleFactorDelta : -ScaleFactorDelta;
					// Clamped to 0..2; starting at 1, three "-" presses give about 0.7, since
					// float steps of 0.1 are not exact.
					if (_scaleFactor > 2)
						_scaleFactor = 2;
					else if (_scaleFactor < 0)
						_scaleFactor = 0;
					
					_editor.setInitialImage();
					_editor.rescale(_scaleFactor, _offset);
					
					_btnUndo.setEnabled(true);
					updateView();
				}
			};
		JButton btnContrastUp = new JButton("(+)");
		JButton btnContrastDown = new JButton("(-)");
		btnContrastUp.addActionListener(contrastActionListener);
		btnContrastDown.addActionListener(contrastActionListener);
		JLabel labelContrast = new JLabel(ss.scaledImageIcon(new ImageIcon(IconManager.ICON_BASE + "/icon-contrast.gif")));
		addMagnifyButtons(labelContrast, btnContrastUp, btnContrastDown, "Contrast");

		JButton btnRotate = new JButton();
		btnRotate.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rotation is committed immediately and keeps no pending state.
				apply();
				_editor.rotate();
				_editor.applyChanges();
				_btnUndo.setEnabled(true);
				updateView();
			}
		});
		addButton(btnRotate, "icon-rotate.gif", "icon-rotate-s.gif", "Rotate");
		
		// The initial colour comes from saved settings; drags read the picker's colour at each
		// event.
		_btnColor = new ColorPicker(SettingsStorage.instance().getImageEditorColor());
		addButton(_btnColor, "icon-color.gif", "icon-color-s.gif", "Colors");
        addQuickColorButtons();

	}

	/**
	 * Six swatch buttons in a 2x3 grid; a click copies the swatch background into the picker and
	 * saves it as the editor colour in settings.
	 */
	private void addQuickColorButtons() {
		JPanel panelMain = new JPanel(new GridLayout(2,3));
		panelMain.setPreferredSize(SettingsStorage.instance().scaledDimension(81,54));

		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color color = ((JButton)e.getSource()).getBackground();
				_btnColor.setColor(color);
				_btnColor.setBackground(color);
				_btnColor.updateUI();
				SettingsStorage.instance().setImageEditorColor(color);
			}
		};

		for (Color color : new Color[] {Color.RED, Color.WHITE, Color.YELLOW, Color.GREEN, Color.BLUE,  Color.BLACK}) {
			JButton btn = new JButton();
			btn.setBackground(color);
			btn.addActionListener(actionListener);
			panelMain.add(btn);
		}
		addLabeled(panelMain, "Quick colors");
	}

	public ImageEditorView getView() {
		return _view;
	}
	
	public ImageEditorView getCustomQualityView() {
		return _customQualityView;
	}

    public BufferedImage getImage() {
		return _editor.getImage();
	}
	public BufferedImage getCustomQualityImage() {
		return _editor.getCustomQualityImage();
	}
	
	/**
	 * Commits pending edits in a fixed order: shapes, then magnification, brightness and contrast.
	 * Each step that finds something pending resets to the last committed image, redraws its edit,
	 * calls applyChanges and enables undo.
	 */
	private void apply() {
		applyArrow();
		applyLine();
		applyScale();
		applyBrightness();
		applyContrast();
	}

	private void applyLine() {
		// _rectDrag is cleared before the buttons are deselected so their DESELECTED handlers,
		// which call applyLine again, find nothing to commit.
		if (isLineFinished()) {
			_editor.setInitialImage();
            _editor.drawLine((int)_rectDrag.getX(), (int)_rectDrag.getY(),
                    (int)_rectDrag.getWidth(), (int)_rectDrag.getHeight(), _color, _isDashedLine);
			_rectDrag = null;
			_btnLine.setSelected(false);
			_btnLineDashed.setSelected(false);
			_editor.applyChanges();
			_btnUndo.setEnabled(true);
			updateView();
		}
	}

	private void applyArrow() {
		if (isArrowFinished()) {
			_editor.setInitialImage();
			_editor.drawArrow((int)_rectDrag.getX(), (int)_rectDrag.getY(),
					(int)_rectDrag.getWidth(), (int)_rectDrag.getHeight(), _color);
			_rectDrag = null;
			_btnArrow.setSelected(false);
			_editor.applyChanges();
			_btnUndo.setEnabled(true);
			updateView();
		}
	}
	
	private void applyScale() {
		applyScale(true);
	}
	/**
	 * With false the magnify button stays selected; mousePressed uses this so a new oval can be
	 * drawn right after the old one is committed.
	 */
	private void applyScale(boolean isUnselectBtn) {
		if (_scale != ScaleInit || isOvalFinished()) {
			// if the scale button is not fully pressed, 
			// apply current value and turn image back
			_editor.setInitialImage();
			// A finished oval is drawn with the current _scale; otherwise the whole image is
			// scaled.
			if (isOvalFinished()) {
				_editor.ovalMagnifier(_rectDrag.getX(), _rectDrag.getY(), _rectDrag.getWidth(), 
						_rectDrag.getHeight(), _scale, _rectRotation, _rectRotationBase, _color);

				_rectDrag = null;
				if (isUnselectBtn) {
					_btnOval.setSelected(false);
				}
			} else {
				_scale = _editor.scale(_scale);
			}
			_scale = ScaleInit; // or the image will turn back on scaled size
			_editor.applyChanges();
			_btnUndo.setEnabled(true);
			updateView();
		}
	}
	private void applyBrightness() {
		if (_offset != OffsetInit) {
			// if the brightness button is not fully pressed, 
			// apply current value and turn image back
			_editor.setInitialImage();
			_editor.rescale(_scaleFactor, _offset);
			// The neutral state is OffsetInit (0). Any other value counts as a pending brightness
			// edit.
			_offset = OffsetInit;
			_editor.applyChanges();
			_btnUndo.setEnabled(true);
			updateView();
		}
	}
	private void applyContrast() {
		if (_scaleFactor != ScaleFactorInit) {
			// if the scc button is not fully pressed, 
			// apply current value and turn image back
			_editor.setInitialImage();
			_editor.rescale(_scaleFactor, _offset);
			_scaleFactor = ScaleFactorInit;
			_editor.applyChanges();
			_btnUndo.setEnabled(true);
			updateView();
		}
	}
	
	/**
	 * Posts the refresh to the AWT event thread with invokeLater, so it runs after the current
	 * handler returns; each call queues one refresh.
	 */
	public void updateView() {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				_doUpdateView();
			}
		});
	}
	
	/**
	 * _customQualityView is null after the two-argument constructor, and then only the main view
	 * is updated.
	 */
	private void _doUpdateView() {
		_view.setImage(_editor.getImage());
        if (_customQualityView != null) {
            _customQualityView.setImage(_editor.getCustomQualityImage());
        }
	}

	
	
	/**
	 * Wraps a panel with a centred caption below it and adds the pair to this toolbar in call
	 * order.
	 */
	private void addLabeled(JPanel panel, String label) {
		JPanel panelLabel = new JPanel(new BorderLayout());
		panelLabel.add(panel, BorderLayout.CENTER);
		panelLabel.add(new JLabel(label, SwingConstants.CENTER), BorderLayout.SOUTH);
		add(panelLabel);
	}
	
	/**
	 * An empty iconS skips the selected and pressed icons; icons and sizes go through
	 * SettingsStorage scaling.
	 */
	private void addButton(AbstractButton button, String icon, String iconS, String label) {
		SettingsStorage ss = SettingsStorage.instance();

		ImageIcon defaultIcon = ss.scaledImageIcon(new ImageIcon(IconManager.ICON_BASE + "/" + icon));
		button.setIcon(defaultIcon);
		if (!iconS.equals("")) {
			button.setSelectedIcon(ss.scaledImageIcon(new ImageIcon(IconManager.ICON_BASE + "/" + iconS)));
			button.setPressedIcon(ss.scaledImageIcon(new ImageIcon(IconManager.ICON_BASE + "/" + iconS)));
		}
		button.setFocusPainted(false);
		button.setPreferredSize(ss.scaledDimension(58,28));

		JPanel panelHolder = new JPanel(new BorderLayout());
		panelHolder.setPreferredSize(ss.scaledDimension(66,54));
		panelHolder.add(button, BorderLayout.SOUTH);
		
		addLabeled(panelHolder, label);
	}
	/**
	 * up and down must be AbstractButtons since they are cast; their "(+)"/"(-)" text is cleared
	 * and replaced by icons. A JLabel caption is wrapped in an etched panel, while a button
	 * caption such as the magnify toggle is placed as is. up is added to the grid before down,
	 * which isFirstButton relies on.
	 */
	private void addMagnifyButtons(Component caption, Component up, Component down, String label) {
		SettingsStorage ss = SettingsStorage.instance();

		JPanel panelMain = new JPanel(new BorderLayout());
		if (caption instanceof JLabel) {
			JPanel panelCaption = new JPanel(new BorderLayout());
			caption.setPreferredSize(ss.scaledDimension(66, 25));
			panelCaption.add(caption, BorderLayout.NORTH);
			panelCaption.setBorder(BorderFactory.createEtchedBorder());
			caption = panelCaption;
		}
		panelMain.setPreferredSize(ss.scaledDimension(66,54));
		panelMain.add(caption, BorderLayout.CENTER);
		
		JPanel panelScale = new JPanel(new GridLayout(1,2));
		panelScale.add(up); ((AbstractButton)up).setText("");
		((AbstractButton)up).setIcon(ss.scaledImageIcon(new ImageIcon(IconManager.ICON_BASE + "/icon-plus.gif")));
		((AbstractButton)up).setPressedIcon(ss.scaledImageIcon(new ImageIcon(IconManager.ICON_BASE + "/icon-plus-s.gif")));
		((AbstractButton)up).setFocusPainted(false);
		((AbstractButton)down).setText("");
		((AbstractButton)down).setIcon(ss.scaledImageIcon(new ImageIcon(IconManager.ICON_BASE + "/icon-minus.gif")));
		((AbstractButton)down).setPressedIcon(ss.scaledImageIcon(new ImageIcon(IconManager.ICON_BASE + "/icon-minus-s.gif")));
		panelScale.add(down); 
		panelScale.setPreferredSize(ss.scaledDimension(60, 26));
		((AbstractButton)down).setFocusPainted(false);
		panelMain.add(panelScale, BorderLayout.SOUTH);
		
		addLabeled(panelMain, label);
	}
}
