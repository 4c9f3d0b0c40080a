/*
 * Lazily created singleton that stores string values in the app's default SharedPreferences. The
 * preferences are looked up again on every call through AppState's context, so AppState must
 * already hold a context before any method here runs.
 */
package com.common.store;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytavik.quickthefate.AppState;

/**
 * 应用的 SharedPreferences 封装，使用 AppState 的 Context。
 */
public class PreferenceStore {
	private static PreferenceStore instance;

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppState.getInstance().getContext());
	}

	public static synchronized PreferenceStore getInstance() {
		if (instance == null) {
			instance = new PreferenceStore();
		}
		return instance;
	}

	public void put(String key, String value) {
		// apply() writes to disk in the background, but a get right after it already sees the new
		// value.
		prefs().edit().putString(key, value).apply();
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public String get(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public void remove(String key) {
		prefs().edit().remove(key).apply();
	}
}
