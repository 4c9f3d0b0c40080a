/*
 * Gallery that sends gestures to the selected MyImageView. Its own ScaleGestureDetector zooms that
 * image, and while the image is zoomed, scrolls pan it and flings are refused. When the selected
 * view is not a MyImageView, the Gallery's normal scroll and fling apply.
 */
package com.sytavik.quickthefate.preview.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;

/**
 * 大图浏览的 Gallery：选中的 MyImageView 放大时，拖动先移动图片，移到边缘才翻页，甩动不翻页；
 * 双指缩放当前图片。setDetector 给的手势识别器另外收到全部触摸（单击、双击等）。
 */
public class PicGallery extends Gallery {

	private GestureDetector detector;
	private final ScaleGestureDetector scaleDetector;

	public PicGallery(Context context) {
		this(context, null);
	}

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				MyImageView image = selectedImage();
				if (image != null) {
					// The focus arrives in gallery coordinates, and subtracting the child's left
					// and top converts it to the image's own coordinates.
					image.zoomAround(image.getScale() * d.getScaleFactor(), d.getFocusX() - image.getLeft(),
							d.getFocusY() - image.getTop());
				}
				return true;
			}
		});
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	private MyImageView selectedImage() {
		View view = getSelectedView();
		return view instanceof MyImageView ? (MyImageView) view : null;
	}

	private boolean isZoomed(MyImageView image) {
		return image != null && image.getScale() > image.getMiniZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) {
			// Fed first and without conditions, so this detector sees taps even during a pinch.
			detector.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		// The Gallery receives nothing while a pinch runs, so a two-finger gesture does not scroll
		// the pages.
		if (scaleDetector.isInProgress()) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		MyImageView image = selectedImage();
		if (isZoomed(image)) {
			float moved = image.pan(-distanceX, -distanceY);
			// The scroll is consumed if the image moved sideways or the drag was purely vertical.
			// Only a horizontal drag that moves 0 at an edge falls through to the Gallery and can
			// change the page.
			if (moved != 0 || distanceX == 0) {
				return true;
			}
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (isZoomed(selectedImage())) {
			// A zoomed image blocks the fling, so only a drag past the image's edge changes the
			// page.
			return false;
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
