package com.sytavik.quickthefate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 中、按内容全高显示的 GridView
 */
public class FastGridView extends GridView {

	public FastGridView(Context context) {
		super(context);
	}

	public FastGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FastGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
