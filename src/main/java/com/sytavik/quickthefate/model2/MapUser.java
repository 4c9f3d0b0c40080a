/*
 * Read-only view of a user placed on a map: identity and display strings plus a coordinate pair.
 */
package com.sytavik.quickthefate.model2;

/**
 * 地图上的用户
 */
public class MapUser {

	private String userid;
	private String username;
	private String headimage;
	private String sex;
	private String distance;
	/**
	 * Latitude and longitude are primitive doubles, so they read 0.0 rather than null when never
	 * set.
	 */
	private double latitude;
	private double longitude;

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getSex() {
		return sex;
	}

	public String getDistance() {
		return distance;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
