/*
 * Pairs a map user with the marker options for it. The user is fixed at construction, while the
 * options can be replaced through setOptions.
 */
package com.sytavik.quickthefate.model2;

import com.amap.api.maps2d.model.MarkerOptions;

/**
 * 地图上的用户及其标记
 */
public class UserInfo {

	private MapUser user;
	private MarkerOptions options;

	public UserInfo(MapUser user, MarkerOptions options) {
		this.user = user;
		this.options = options;
	}

	public MapUser getUser() {
		return user;
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public void setOptions(MarkerOptions options) {
		this.options = options;
	}
}
