/*
 * Keeps a running count per message type in a private preferences file, with one integer entry per
 * type. The counts are summed for a total and wiped together in one call.
 */
package com.sytavik.quickthefate.model2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送消息计数：按消息类型累加未读数，保存在 SharedPreferences 中。
 */
public class PushMsgCountHelper {

	private static final String PREF_NAME = "push_msg_count";

	public static void setMsgData(Context context, int msgType, int count) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String key = String.valueOf(msgType);
		// Reads the stored value, adds count and writes the sum back. Calling with type 3 and
		// count 2 twice leaves key "3" at 4, and a negative count subtracts.
		prefs.edit().putInt(key, prefs.getInt(key, 0) + count).apply();
	}

	public static int getTotalCount(Context context) {
		int total = 0;
		for (Object value : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getAll().values()) {
			// The cast holds because setMsgData writes every entry in this file as an int.
			total += (Integer) value;
		}
		return total;
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
