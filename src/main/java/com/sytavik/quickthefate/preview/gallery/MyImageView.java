/*
 * PhotoView that ignores its own touches and exposes its zoom limits, centre zoom, focus zoom and
 * panning so that a containing view can drive it.
 */
package com.sytavik.quickthefate.preview.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sytavik.quickthefate.photoview.PhotoView;

/**
 * PicGallery 里的可缩放图片：自己不处理触摸，缩放和拖动由 PicGallery 转来。
 */
public class MyImageView extends PhotoView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getMiniZoom() {
		return minScale;
	}

	public float getMaxZoom() {
		return maxScale;
	}

	/**
	 * Zooms around the centre of the view.
	 */
	public void zoomTo(float scale) {
		// Uses the view centre as the focus, so a 600x800 view zooms around (300, 400).
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	void zoomAround(float scale, float focusX, float focusY) {
		zoomTo(scale, focusX, focusY);
	}

	/**
	 * Returns the horizontal distance the image actually moved, which lets the caller detect an
	 * edge when the result is 0.
	 */
	float pan(float dx, float dy) {
		return panBy(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture to the parent, so the inherited detectors never see
		// these events.
		return false;
	}
}
