package com.sytavik.quickthefate.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，以便统一关闭
 */
public class ActivityHelper {

	/**
	 * Static, so each added activity stays referenced from this list.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}
}
