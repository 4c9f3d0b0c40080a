/*
 * Subclass of HackyViewPager that forwards both standard view constructors and adds no behaviour
 * of its own.
 */
package com.sytavik.quickthefate.photo.zoom;

import android.content.Context;
import android.util.AttributeSet;

import com.sytavik.quickthefate.widget.HackyViewPager;

/**
 * 放可缩放图片的 ViewPager：多指缩放时 ViewPager 会因触点下标无效抛出 IllegalArgumentException，由 HackyViewPager 吞掉它。
 */
public class ViewPagerFixed extends HackyViewPager {

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
