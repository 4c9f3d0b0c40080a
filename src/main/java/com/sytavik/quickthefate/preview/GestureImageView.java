package com.sytavik.quickthefate.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.sytavik.quickthefate.photoview.PhotoView;

/**
 * 预览页里可双指缩放、拖动的图片（GalleryViewPager 的页面）
 */
public class GestureImageView extends PhotoView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Whether the picture is zoomed in, so drags belong to it rather than to the pager.
	 */
	boolean isZoomed() {
		// The check is strictly above minScale: exactly at the minimum counts as not zoomed, so
		// the pager may turn.
		return getScale() > minScale;
	}
}
