/*
 * Displays the crash stack trace passed in the intent's "stacktrace" extra as scrollable text,
 * with the views built in code rather than from a layout.
 */
package com.common.Log;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class BugReportActivity extends Activity {

	/**
	 * Shows the "stacktrace" extra sent by the crash handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("stacktrace"));
		ScrollView scroll = new ScrollView(this);
		// The TextView is wrapped in a ScrollView so that traces longer than the screen can be
		// scrolled.
		scroll.addView(text);
		setContentView(scroll);
	}
}
