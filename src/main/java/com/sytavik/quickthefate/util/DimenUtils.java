/*
 * Two Context-taking names for the same dp-to-pixel conversion, both handing off to
 * ViewUtils.dpToPx; toPixels accepts only whole dp.
 */
package com.sytavik.quickthefate.util;

import android.content.Context;

/**
 * dp 到像素的换算
 */
public class DimenUtils {

	public static int dipToPx(Context context, float dip) {
		return ViewUtils.dpToPx(context, dip);
	}

	public static int toPixels(Context context, int dip) {
		return ViewUtils.dpToPx(context, dip);
	}
}
