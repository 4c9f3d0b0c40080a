// Stand-in for Umeng's FeedbackAgent (com.umeng.fb), which no registry serves. e() would open Umeng's
// feedback screen; this plain stand-in does nothing: no screen opens and no feedback is sent.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void e() {
	}
}
