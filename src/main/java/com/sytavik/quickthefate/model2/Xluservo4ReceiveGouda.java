package com.sytavik.quickthefate.model2;

/**
 * 勾搭我的人
 */
public class Xluservo4ReceiveGouda {

	private String userid;
	private String username;
	private String sex;
	private String age;
	private String feelingsstatus;
	private String distance;
	private String createtime;
	private String timeoffset;
	private String headimage;
	private String headerimagestatus;

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getFeelingsstatus() {
		return feelingsstatus;
	}

	public String getDistance() {
		return distance;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getTimeoffset() {
		return timeoffset;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getHeaderimagestatus() {
		return headerimagestatus;
	}
}
