/*
 * Lazily creates one Gson instance that every caller shares, guarded by the class lock.
 */
package com.common.json;

import com.google.gson.Gson;

public class GsonProvider {
	private static Gson gson;

	public static synchronized Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
}
