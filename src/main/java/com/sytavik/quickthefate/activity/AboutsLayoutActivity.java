/*
 * Shows the app name and version, and on the update button asks DownloadService to fetch the APK
 * into a temp path on external storage. The receiver is registered in onCreate and removed in
 * onDestroy, so it only hears results while this screen exists. It listens for the action passed
 * as result_action. A true download_result opens InstallAPKActivity with the folder and file name
 * of that same path; anything else shows a failure toast.
 */
package com.sytavik.quickthefate.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.service.DownloadService;
import com.sytavik.quickthefate.util.AppUtils;

import java.io.File;

/**
 * 关于我们：显示版本号和网址；“更新版本”由 DownloadService 下载最新安装包，下好后交给 InstallAPKActivity 安装
 */
public class AboutsLayoutActivity extends RootActivity implements OnClickListener {

	/** DownloadService 下载完成后发出的广播（result_action） */
	private static final String DOWNLOAD_RESULT = "com.sytavik.quickthefate.action.DOWNLOAD_RESULT";

	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("download_result", false)) {
				// The path is rebuilt from apkLocalPath, so it must match the download_local extra
				// sent in onClick; the full path splits into its parent folder and the file name
				// QuickTheFate.apk.
				File apk = new File(apkLocalPath());
				startActivity(new Intent(AboutsLayoutActivity.this, InstallAPKActivity.class)
						.putExtra("filePath", apk.getParent()).putExtra("fileName", apk.getName()));
			} else {
				AppUtils.showCenterToastText(AboutsLayoutActivity.this, "下载失败，请稍后再试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_layout);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview)).setText(R.string.about_text);

		// If the package lookup fails, version stays empty and the label shows the app name
		// followed by just " V".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.aboutusview_textview_version)).setText(getString(R.string.app_name) + " V" + version);
		findViewById(R.id.aboutusview_btn_update).setOnClickListener(this);
		// Each registerReceiver needs its matching unregisterReceiver in onDestroy; unregistering
		// a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(downloadReceiver, new IntentFilter(DOWNLOAD_RESULT));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else if (v.getId() == R.id.aboutusview_btn_update) {
			startService(new Intent(this, DownloadService.class).setAction("com.sytavik.quickthefate.action.DOWNLOADFILE")
					.putExtra("download_url", QuickTheFateRequestData.URL_BASETX + "download/QuickTheFate.apk")
					.putExtra("download_local", apkLocalPath())
					.putExtra("result_action", DOWNLOAD_RESULT));
		}
	}

	/**
	 * The same quickthefate_temp folder that AppSDCardManager writes into.
	 */
	private static String apkLocalPath() {
		return Environment.getExternalStorageDirectory() + "/quickthefate_temp/QuickTheFate.apk";
	}
}
