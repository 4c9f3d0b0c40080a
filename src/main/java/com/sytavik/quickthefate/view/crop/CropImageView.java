/*
 * Shows a bitmap through two matrices: baseMatrix fits the whole bitmap inside the view, and
 * suppMatrix adds any extra zoom or shift. Their product is set as the image matrix. Whenever that
 * product changes, applyMatrix copies it into each CropHighlight and recomputes the box's screen
 * rectangle. onDraw paints the boxes over the image. Touches go to the first box that reports a
 * hit on press, and that box gets the drag deltas until release.
 */
package com.sytavik.quickthefate.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 裁剪用的图片控件：图片按比例居中放入控件（基础矩阵），再叠加调整矩阵；
 * 在图片上画出各个裁剪框，并把触摸交给被按住的裁剪框。
 */
public class CropImageView extends ImageView {

	/**
	 * Walked in list order for drawing and for touches; on a press, the earliest box in the list
	 * wins.
	 */
	public List<CropHighlight> highlights = new ArrayList<CropHighlight>();

	private Bitmap bitmap;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	/**
	 * A shared scratch matrix: getDisplayMatrix overwrites it on every call.
	 */
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	private CropHighlight motionHighlight;
	private int motionEdge;
	private float lastX;
	private float lastY;

	public CropImageView(Context context) {
		super(context);
		// The MATRIX scale type lets setImageMatrix take effect instead of the view's own scaling.
		setScaleType(ScaleType.MATRIX);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap fitted into the view; resetSupp also drops any extra zoom or offset.
	 */
	public void setBitmap(Bitmap b, boolean resetSupp) {
		bitmap = b;
		super.setImageBitmap(b);
		// Before the first layout the view size is 0, so the base matrix stays identity until
		// onLayout recomputes it.
		computeBaseMatrix();
		if (resetSupp) {
			suppMatrix.reset();
		}
		applyMatrix();
	}

	/**
	 * The extra zoom above the fitted size (1 when none).
	 */
	public float getScale() {
		suppMatrix.getValues(values);
		// Reads only the extra zoom, so the fitted scale in baseMatrix is not included.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Centres the image on the chosen axes where it is smaller than the view, and pulls it to
	 * the edges where it is larger.
	 */
	public void center(boolean horizontal, boolean vertical) {
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getDisplayMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		if (vertical) {
			// Examples of centerDelta: an image 600 high in an 800 view with its top at 0 gets
			// +100. An image taller than the view with its top at 50 gets -50, which closes the
			// gap.
			deltaY = centerDelta(rect.top, rect.bottom, getHeight());
		}
		if (horizontal) {
			deltaX = centerDelta(rect.left, rect.right, getWidth());
		}
		suppMatrix.postTranslate(deltaX, deltaY);
		applyMatrix();
	}

	private static float centerDelta(float start, float end, int viewSize) {
		float size = end - start;
		if (size < viewSize) {
			return (viewSize - size) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	public void addHighlight(CropHighlight hv) {
		highlights.add(hv);
		invalidate();
	}

	private Matrix getDisplayMatrix() {
		displayMatrix.set(baseMatrix);
		// postConcat applies suppMatrix after the fit, so the extra zoom and shift act in view
		// pixels.
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	private void computeBaseMatrix() {
		baseMatrix.reset();
		int width = getWidth();
		int height = getHeight();
		if (bitmap == null || width == 0 || height == 0) {
			return;
		}
		// Scales by the tighter ratio, then centres. A 1080 by 1920 view with a 2160 by 2160
		// bitmap gives scale 0.5: a 1080 by 1080 image shifted 420 down.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2F, (height - bitmap.getHeight() * scale) / 2F);
	}

	private void applyMatrix() {
		Matrix m = getDisplayMatrix();
		setImageMatrix(m);
		// 裁剪框跟着图片走
		for (CropHighlight hv : highlights) {
			// Each box keeps its own copy of the matrix and must recompute drawRect, or its hit
			// tests and drawing would use the old position.
			hv.matrix.set(m);
			hv.invalidate();
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recomputes the fit when the view size changes; suppMatrix is kept.
		if (changed && bitmap != null) {
			computeBaseMatrix();
			applyMatrix();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (CropHighlight hv : highlights) {
			hv.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops at the first box with a hit. If no box is hit, nothing is captured and the
			// moves that follow are ignored.
			for (CropHighlight hv : highlights) {
				int edge = hv.getHit(event.getX(), event.getY());
				if (edge != CropHighlight.GROW_NONE) {
					motionEdge = edge;
					motionHighlight = hv;
					lastX = event.getX();
					lastY = event.getY();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (motionHighlight != null) {
				// Deltas are measured from the previous event, not from the press, so each move
				// applies only the new distance.
				motionHighlight.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			motionHighlight = null;
			break;
		}
		// Returning true for every event keeps the view receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}
}
