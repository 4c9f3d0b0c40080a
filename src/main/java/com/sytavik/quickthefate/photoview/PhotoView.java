/*
 * Image view that draws through its own matrices. baseMatrix fits the drawable into the padded
 * view, suppMatrix holds the user's zoom and pan, and their product is set as the image matrix.
 * Touches feed a ScaleGestureDetector for pinch zoom and a GestureDetector for drag, double tap
 * and single tap. After every zoom or pan, keepInBounds corrects suppMatrix. resetMatrix rebuilds
 * the fit and discards the user's zoom whenever the drawable, the size or the requested scale type
 * changes.
 */
package com.sytavik.quickthefate.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：双指缩放、放大后拖动、双击在最小与最大倍数间切换，单击当作点击。
 * 图片先按 setScaleType 给的方式（CENTER 原样居中，其余按比例适应）放好，缩放倍数以此为 1。
 * 没有放大或已拖到边时，横向拖动交还给外层（如 ViewPager）。
 */
public class PhotoView extends ImageView {

	/**
	 * Zoom limits relative to the fitted image. zoomTo clamps to them, and a double tap jumps
	 * between them.
	 */
	protected float minScale = 1f;
	protected float maxScale = 3f;

	/** setScaleType 要求的摆放方式；ImageView 的构造函数可能先于字段初始化调用它 */
	private ScaleType requestedType;
	private final Matrix baseMatrix = new Matrix();
	/**
	 * User zoom and pan applied on top of the fit. It only ever receives uniform scales and
	 * translations, so its X scale entry is the zoom factor.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch matrix that is reused for base times supp, so drawing allocates no new matrix.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls super directly because the overridden setScaleType swallows MATRIX, and
		// setImageMatrix only takes effect in MATRIX mode.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplies the current zoom by this step's factor, so 1.5 times 1.2 gives 1.8,
				// and zoomTo then clamps the result.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags are ignored while a pinch runs, so zoom and pan do not fight.
				if (scaleDetector.isInProgress()) {
					return true;
				}
				float moved = panBy(-distanceX, -distanceY);
				// The image could not move sideways (it is unzoomed or already at an edge) and the
				// drag is mostly horizontal. The parent may then take over, which lets a pager
				// turn the page.
				if (moved == 0 && Math.abs(distanceX) > Math.abs(distanceY)) {
					allowParentIntercept(true);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above minScale drops back to minScale, and at minScale the zoom jumps
				// to maxScale, centred on the tap point.
				zoomTo(getScale() > minScale ? minScale : maxScale, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// MATRIX is swallowed so drawing always goes through these matrices. Any other type is
		// only remembered, and it changes how resetMatrix fits the image.
		if (scaleType != ScaleType.MATRIX) {
			requestedType = scaleType;
			// The ImageView constructor can call this before the final matrix fields are
			// initialised, so the reset is skipped in that case.
			if (suppMatrix != null) {
				resetMatrix();
			}
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Same constructor guard as in setScaleType. A new drawable otherwise discards the current
		// zoom and pan.
		if (suppMatrix != null) {
			resetMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size, so any resize also drops the user's zoom.
		resetMatrix();
	}

	/**
	 * Zoom relative to the fitted image.
	 */
	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to scale (kept between minScale and maxScale) around the focus point.
	 */
	protected void zoomTo(float scale, float focusX, float focusY) {
		// Clamps before dividing: with a current zoom of 2.5 and a request of 4, scale becomes 3
		// and factor becomes 1.2.
		scale = Math.max(minScale, Math.min(maxScale, scale));
		float factor = scale / getScale();
		suppMatrix.postScale(factor, factor, focusX, focusY);
		// Scaling around the focus can expose an edge, so bounds are corrected before the image is
		// drawn.
		keepInBounds();
		applyMatrix();
	}

	/**
	 * Drags the image by (dx, dy) as far as its edges allow; returns how far it went horizontally.
	 */
	protected float panBy(float dx, float dy) {
		suppMatrix.getValues(values);
		float before = values[Matrix.MTRANS_X];
		suppMatrix.postTranslate(dx, dy);
		keepInBounds();
		applyMatrix();
		suppMatrix.getValues(values);
		// Reports the travel left after correction. A leftward drag of 40 with only 15 of image
		// beyond the right edge returns -15. When the image fits the width, keepInBounds recentres
		// it, so the result is about 0.
		return values[Matrix.MTRANS_X] - before;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A new gesture lets the parent intercept only when the image is not zoomed in. A zoomed
		// image keeps the drag until onScroll hands it back at an edge.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 放大时先由图片处理拖动
			allowParentIntercept(getScale() <= minScale);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consumes the event so both detectors see the whole gesture. Clicks come only from
		// onSingleTapConfirmed.
		return true;
	}

	private void allowParentIntercept(boolean allow) {
		ViewParent parent = getParent();
		if (parent != null) {
			// The flag is inverted: allowing the parent to intercept means clearing the disallow
			// flag.
			parent.requestDisallowInterceptTouchEvent(!allow);
		}
	}

	private void resetMatrix() {
		suppMatrix.reset();
		baseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// Without a drawable, a laid-out size or a known intrinsic size, the base matrix stays
		// identity and the image draws at its own size from the content origin.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			// CENTER keeps the image at 1:1, and any other type fits it inside the view. For
			// example, a 2000x1000 image in a 1000x1000 view scales by min(0.5, 1.0) = 0.5 and
			// shifts down by (1000 - 500) / 2 = 250.
			float scale = requestedType == ScaleType.CENTER ? 1f : Math.min((float) vw / dw, (float) vh / dh);
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
		}
		applyMatrix();
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, else keeps the view covered.
	 */
	private void keepInBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// The correction is measured on the combined rectangle but applied to suppMatrix, because
		// the base fit must stay fixed.
		suppMatrix.postTranslate(boundDelta(rect.left, rect.right, vw), boundDelta(rect.top, rect.bottom, vh));
	}

	private static float boundDelta(float start, float end, int size) {
		if (end - start <= size) {
			// The image is no larger than the view on this axis, so it is centred. For example,
			// start 10, end 210 and size 400 give (400 - 200) / 2 - 10 = 90.
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			// The image is larger than the view but leaves a gap at the start, so it moves back
			// until the start reaches 0.
			return -start;
		} else if (end < size) {
			// A gap at the end moves the image until its end reaches size.
			return size - end;
		}
		return 0;
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		// Applies supp after base, so the user's zoom works in view coordinates; this is why focus
		// points are view positions.
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private void applyMatrix() {
		setImageMatrix(getDrawMatrix());
	}
}
