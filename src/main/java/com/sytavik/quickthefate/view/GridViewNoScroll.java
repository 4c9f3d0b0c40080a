/*
 * Grid view that reports its full content height to its parent, so an enclosing scrolling
 * container scrolls it.
 */
package com.sytavik.quickthefate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewNoScroll extends GridView {
	
	public GridViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GridViewNoScroll(Context context) {
		super(context);
	}
	
	public GridViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Measure at full content height so the grid does not scroll by itself
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Integer.MAX_VALUE >> 2 is a very large size that still fits in a measure spec's size
        // bits, so with AT_MOST the grid may take as much height as its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
