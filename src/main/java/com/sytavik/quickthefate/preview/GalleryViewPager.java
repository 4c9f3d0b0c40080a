/*
 * ViewPager that stops intercepting touches while the image it was given is zoomed in, so drags
 * reach that image instead of turning the page.
 */
package com.sytavik.quickthefate.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sytavik.quickthefate.widget.HackyViewPager;

/**
 * 图片预览的 ViewPager：当前页的图片（由适配器在 setPrimaryItem 中设置）放大时不翻页，拖动交给图片。
 * 多指触摸时的无效触点下标由 HackyViewPager 处理。
 */
public class GalleryViewPager extends HackyViewPager {

	/**
	 * Public and assigned from outside. While it is null, the pager intercepts touches exactly as
	 * its parent class does.
	 */
	public GestureImageView currentImageView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false leaves every event of the gesture with the child, and super is not
		// consulted.
		if (currentImageView != null && currentImageView.isZoomed()) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
