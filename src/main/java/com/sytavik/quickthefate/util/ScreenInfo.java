/*
 * Caches a snapshot of the display metrics in one shared object, which the first getInstance call
 * creates.
 */
package com.sytavik.quickthefate.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenInfo {
	public int widthPixels;
	public int heightPixels;
	public int densityDpi;
	public float density;
	public float scaledDensity;
	public int orientation;

	private static ScreenInfo instance;
	
	private ScreenInfo(Context context) {
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		densityDpi = dm.densityDpi;
		density = dm.density;
		scaledDensity = dm.scaledDensity;
        // Orientation is inferred from the pixel sizes, so a square display counts as landscape.
        orientation = heightPixels > widthPixels ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
	}

    public static ScreenInfo getInstance(Context context) {
        // Later calls ignore their Context and return the first snapshot, so values taken before a
        // rotation or configuration change are not refreshed.
        if (instance == null) {
            instance = new ScreenInfo(context);
        }

        return instance;
    }

}
