package com.sytavik.quickthefate.preview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片预览的 ViewPager：当前页的图片（由适配器在 setPrimaryItem 中设置）放大时不翻页，拖动交给图片。
 */
public class GalleryViewPager extends ViewPager {

	public GestureImageView currentImageView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (currentImageView != null && currentImageView.isZoomed()) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			// 多指触摸时 ViewPager 可能拿到无效的触点下标
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
