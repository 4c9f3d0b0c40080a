/*
 * Downloads a file on a background thread when started with the download action, then broadcasts
 * the outcome. The worker thread posts the original intent to the handler, with what set to 0 for
 * success or 1 for failure. The handler copies the url, local path and result into a broadcast
 * sent to the intent's result_action.
 */
package com.sytavik.quickthefate.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.sytavik.quickthefate.util.FileDownloader;

public class DownloadService extends Service {

	final String downloadAction = "com.sytavik.quickthefate.action.DOWNLOADFILE";
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent clickIntent = (Intent)msg.obj;
            String downloadUrl = clickIntent.getStringExtra("download_url");
            String localFile = clickIntent.getStringExtra("download_local");
            String resultAction = clickIntent.getStringExtra("result_action");
            // Turns the worker's message code back into a boolean: 0 becomes true and any other
            // value false.
            boolean result = msg.what == 0 ? true:false;
            // No broadcast is sent when result_action is missing or empty, so the outcome is
            // silently dropped.
            if (resultAction != null && resultAction.length() > 0) {
                Intent intent = new Intent(resultAction);
                intent.putExtra("download_url", downloadUrl);
                intent.putExtra("download_local", localFile);
                intent.putExtra("download_result", result);
                sendBroadcast(intent);
            } 
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (downloadAction.equals(intent.getAction())) {
			startDownload(intent);
		} 	
		// Called right after the thread is launched, without waiting for the download to finish.
		stopSelf();
	}
	
	private void startDownload(final Intent intent) {
		new Thread (new Runnable() {
			public void run() {
				boolean result = FileDownloader.downloadFile( 
						intent.getStringExtra("download_url"), 
						intent.getStringExtra("download_local"), null);
				DownloadService.this.handler.sendMessage
				(DownloadService.this.handler.obtainMessage
						(result ? 0 : 1, intent));
			}
		}).start();
	}

	
}
