/*
 * Converts dp to pixels through ViewUtils and reads the screen width from ScreenInfo; dp is a
 * shorter name for dpToPx.
 */
package com.sytavik.quickthefate.util;

import com.sytavik.quickthefate.AppState;

/**
 * 不带Context的尺寸换算，使用AppState中的应用Context。
 */
public class DisplayUtil {

	public static int dpToPx(int dp) {
		return ViewUtils.dpToPx(AppState.getInstance().getContext(), dp);
	}

	public static int dp(int dp) {
		return dpToPx(dp);
	}

	public static int getScreenWidth() {
		return ScreenInfo.getInstance(AppState.getInstance().getContext()).widthPixels;
	}
}
