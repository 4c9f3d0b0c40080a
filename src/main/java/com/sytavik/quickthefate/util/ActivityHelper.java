/*
 * Keeps a static, process-wide list of weak references to each activity passed to addActivity.
 * Being on the list does not by itself stop an activity from being garbage collected.
 */
package com.sytavik.quickthefate.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，以便统一关闭；只弱引用，关闭的Activity可被回收
 */
public class ActivityHelper {

	private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}
}
