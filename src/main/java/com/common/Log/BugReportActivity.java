package com.common.Log;

import android.app.Activity;
import android.os.Bundle;

public class BugReportActivity extends Activity {

	/**
	 * Empty screen that only receives the "stacktrace" extra sent by the crash handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
