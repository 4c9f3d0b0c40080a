/*
 * Opens the system installer for an APK file given as a directory and a file name.
 */
package com.sytavik.quickthefate.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装下载好的APK
 */
public class ApkDownloader {

	public static void installApk(Context context, String filePath, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath, fileName)),
				"application/vnd.android.package-archive");
		// Needed because the Context passed in may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
