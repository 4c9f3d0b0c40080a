/*
 * Shows the upgrade license and keeps its OK button enabled only while the checkbox is ticked. OK
 * opens UpgradeCodeLayoutActivity with clear-top and then closes this screen.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 升级许可协议：同意后才能进入升级码页面
 */
public class AccessUpgradeLicenseLayoutActivity extends RootActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.access_upgrade_license_layout);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview)).setText(R.string.access_upgrade_license_text);

		final View okButton = findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		((CheckBox) findViewById(R.id.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The button's enabled state follows each checkbox change; its state before the
				// first change comes from the layout.
				okButton.setEnabled(isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.ok_btn:
			// finish() runs after the start, so pressing back on the code page does not return to
			// the license.
			AppUtils.startActivityClearTop(this, UpgradeCodeLayoutActivity.class);
			finish();
			break;
		}
	}
}
