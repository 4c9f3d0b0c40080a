/*
 * Connects an AMap map to the AMap location client. The constructor registers this object as the
 * map's location source. The map then calls activate to start a single high-accuracy fix and
 * deactivate to stop and destroy the client. This object is also the client's location listener,
 * and subclasses handle the callbacks.
 */
package com.sytavik.quickthefate;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;

public abstract class MapLocationSource implements AMapLocationListener, LocationSource {

	private Context context;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption clientOption;

	public MapLocationSource(Context context, AMap aMap) {
		super();
		this.context = context;
		if (aMap != null) {
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
		}
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// A client is created only when none exists, so repeated activate calls never start a
		// second one; after deactivate a fresh client is built.
		if (locationClient == null) {
			// 初始化定位
			locationClient = new AMapLocationClient(context);
			clientOption = new AMapLocationClientOption();
			// 设置定位回调监听
			locationClient.setLocationListener(this);
			// 设置为高精度定位模式
			clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			locationClient.setLocationOption(clientOption);

			clientOption.setNeedAddress(true);
			// 设置只定位一次
			clientOption.setOnceLocation(true);
			// 设置强制刷新WIFI
			clientOption.setWifiActiveScan(true);
			// 设置不允许模拟位置
			clientOption.setMockEnable(false);
			// 设置定位间隔为2秒
			clientOption.setInterval(2000);

			// Applied a second time because the options below the first setLocationOption call
			// were changed on the same object; this passes the finished set to the client.
			locationClient.setLocationOption(clientOption);
			locationClient.startLocation(); // 启动定位
		}
	}

	@Override
	public void deactivate() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		// Cleared so that the next activate builds a new client.
		locationClient = null;
	}

	/**
	 * 结束定位服务。
	 */
	public void stopLocating() {
		// Keeps the client, so a later activate will not restart it; restartLocating does that.
		if (null != locationClient) {
			locationClient.stopLocation();
		}
	}

	/**
	 * 恢复定位服务。
	 */
	public void restartLocating() {
		// Does nothing until activate has created a client.
		if (null != locationClient) {
			locationClient.stopLocation();
			locationClient.startLocation();
		}
	}

}
