package com.sytavik.quickthefate.util;

import android.graphics.Bitmap;

/**
 * 位图缩放
 */
public class BitmapUtil {

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
