/*
 * Read-only summary of another user's profile, held as nine string fields that run from ids and
 * display details to distance and labels. The class has no setters and no constructor and never
 * assigns these fields, so each getter returns null unless the fields are filled from outside the
 * class.
 */
package com.sytavik.quickthefate.model2;

/**
 * 黑名单中的一项
 */
public class Focus {

	private String receiveuserid;
	private String username;
	private String headimage;
	private String headerimagestatus;
	private String sex;
	private String birthday;
	private String distance;
	private String feelingsstatus;
	private String selflabel;

	public String getReceiveuserid() {
		return receiveuserid;
	}

	public String getUsername() {
		return username;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getHeaderimagestatus() {
		return headerimagestatus;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getDistance() {
		return distance;
	}

	public String getFeelingsstatus() {
		return feelingsstatus;
	}

	public String getSelflabel() {
		return selflabel;
	}
}
