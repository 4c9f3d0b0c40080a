/*
 * A plain ListView subclass with no added behaviour; its three constructors only pass their
 * arguments on.
 */
package com.sytavik.quickthefate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView，高度由 ViewUtils.adjustListViewHeight 或布局决定
 */
public class FastListView extends ListView {

	public FastListView(Context context) {
		super(context);
	}

	public FastListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FastListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
