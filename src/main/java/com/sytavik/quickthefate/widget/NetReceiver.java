/*
 * Shows a short toast with the noInternet string when a connectivity broadcast arrives and no
 * active network is connected.
 */
package com.sytavik.quickthefate.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.sytavik.quickthefate.R;

/**
 * 网络连接变化监听：断网时提示
 */
public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 注册时收到的粘性广播不提示
		if (isInitialStickyBroadcast()) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection at all; a network that is present but not
		// connected is treated the same way.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, R.string.noInternet, Toast.LENGTH_SHORT).show();
		}
	}
}
