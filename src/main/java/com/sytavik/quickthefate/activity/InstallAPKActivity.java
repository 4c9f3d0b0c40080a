/*
 * Installs the APK named by the "fileName" and "filePath" extras via ApkDownloader after
 * registering with ActivityHelper, then closes at once without a layout.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;

import com.sytavik.quickthefate.util.ActivityHelper;
import com.sytavik.quickthefate.util.ApkDownloader;

public class InstallAPKActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.addActivity(this);
		String fileName = getIntent().getStringExtra("fileName");
		String filePath = getIntent().getStringExtra("filePath");
		ApkDownloader.installApk(this, filePath, fileName);
		finish();
	}

}
