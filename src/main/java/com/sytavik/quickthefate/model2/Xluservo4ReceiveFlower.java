package com.sytavik.quickthefate.model2;

/**
 * 给我送花的人
 */
public class Xluservo4ReceiveFlower {

	private String userid;
	private String username;
	private String sex;
	private String age;
	private String feelingsstatus;
	private String distance;
	private String createtime;
	private String timeoffset;
	private int flowerstotal;
	private String flowercount;
	private String headerimagestatus;
	private String headimage;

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

	public int getFlowerstotal() {
		return flowerstotal;
	}

	public String getFlowercount() {
		return flowercount;
	}

	public String getHeaderimagestatus() {
		return headerimagestatus;
	}

	public String getHeadimage() {
		return headimage;
	}
}
