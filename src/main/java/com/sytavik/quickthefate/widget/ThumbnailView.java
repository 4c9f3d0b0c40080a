/*
 * An ImageView subclass with only a context constructor and no added behaviour.
 */
package com.sytavik.quickthefate.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * PhotoPanel 中的缩略图
 */
public class ThumbnailView extends ImageView {

	public ThumbnailView(Context context) {
		super(context);
	}
}
