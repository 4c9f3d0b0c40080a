// Stand-in for Umeng's FeedbackAgent (com.umeng.fb), which no registry serves. e() would open Umeng's
// feedback screen; this stand-in opens nothing (what it should open is left to a later issue).
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void e() {
	}
}
