// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves. No network:
// initialize() does nothing and bindAlias() keeps the alias in SharedPreferences.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
	}

	public boolean bindAlias(Context context, String alias) {
		context.getSharedPreferences("push_manager", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
		return true;
	}
}
