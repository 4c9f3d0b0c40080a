/*
 * Fixed help screen that shows the help title and the help_content text, with the title bar's back
 * button closing it.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.R;

/**
 * 帮助
 */
public class HelpLayoutActivity extends RootActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview)).setText(R.string.help_text);
		((TextView) findViewById(R.id.help_info)).setText(R.string.help_content);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so clicks with other ids never
		// reach this method.
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
