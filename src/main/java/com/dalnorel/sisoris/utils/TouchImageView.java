/*
 * The image matrix is the one shared state: fit resets it to centre the drawable whenever a bitmap
 * is set or the view changes size, the scale listener multiplies it around the pinch focus, and
 * onTouchEvent adds drags. zoom tracks the total scale relative to the fitted image so pinches
 * stay between MIN_ZOOM and MAX_ZOOM.
 */
package com.dalnorel.sisoris.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view and then zooms with a pinch, between 1 and 4 times, and
 * moves with a drag while zoomed in.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_ZOOM = 1f, MAX_ZOOM = 4f;
	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private float zoom = MIN_ZOOM;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps each step so the product stays in range; at zoom 3 a pinch factor of 2 is
				// cut to 4/3, giving zoom 4.
				float factor = Math.max(MIN_ZOOM / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/**
	 * Centres the whole image in the view and forgets any zoom.
	 */
	private void fit() {
		// Before layout the width is 0; onSizeChanged calls fit again once the view has a size.
		if (getDrawable() == null || getWidth() == 0) {
			return;
		}
		zoom = MIN_ZOOM;
		matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Drags move the image only when zoomed in and no pinch is running; last is set on every
		// event, ACTION_DOWN included, so the first move measures from the touch point.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && zoom > MIN_ZOOM) {
			matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
			setImageMatrix(matrix);
		}
		last.set(event.getX(), event.getY());
		return true;
	}
}
