/*
 * Singleton that decides whether requests should go through the system default proxy, and builds a
 * RequestInfo that carries that proxy's host and port.
 */
package com.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.common.net.ProxyHost;
import com.common.net.RequestInfo;

/**
 * 网络工具：移动网络(APN)设有代理时，请求经代理发出。
 */
public class NetworkHelper {
	private static NetworkHelper instance;

	public static synchronized NetworkHelper getInstance() {
		if (instance == null) {
			instance = new NetworkHelper();
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	public boolean useProxy(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only on an active mobile connection that has a non-empty default proxy host; Wi-Fi,
		// no network or a null ConnectivityManager all give false.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& !StringUtils.isEmpty(Proxy.getDefaultHost());
	}

	@SuppressWarnings("deprecation")
	public RequestInfo getRequestInfo(Context context) {
		RequestInfo info = new RequestInfo();
		// Reads the global default proxy whatever the context is, and turns the port into text, so
		// port 80 becomes "80"; call it after useProxy returns true so a host is actually set.
		info.setProxy(new ProxyHost(Proxy.getDefaultHost(), String.valueOf(Proxy.getDefaultPort())));
		return info;
	}
}
