/*
 * Data for one feed entry: string fields for the poster, text, place, images and times, and int
 * fields sex, besttotal, isClick and trendstotal. Every field has a getter.
 */
package com.sytavik.quickthefate.model2;

/**
 * 动态列表的一项
 */
public class DynamicVo {

	private String trendsid;
	private String userid;
	private String username;
	private String headimage;
	private String headerimagestatus;
	private int sex;
	/**
	 * age is kept as a string, while sex is an int.
	 */
	private String age;
	private String feelingsstatus;
	private String selflabel;
	private String createtime;
	private String timeoffset;
	private String content;
	private String trendslocal;
	/**
	 * imageurls is a single string field, not a list.
	 */
	private String imageurls;
	private int besttotal;
	private int isClick;
	private int trendstotal;

	public String getTrendsid() {
		return trendsid;
	}

	public String getUserid() {
		return userid;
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

	public int getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getFeelingsstatus() {
		return feelingsstatus;
	}

	public String getSelflabel() {
		return selflabel;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getTimeoffset() {
		return timeoffset;
	}

	public String getContent() {
		return content;
	}

	public String getTrendslocal() {
		return trendslocal;
	}

	public String getImageurls() {
		return imageurls;
	}

	public int getBesttotal() {
		return besttotal;
	}

	/**
	 * besttotal, isClick and trendstotal are the only fields with setters, so only they can be
	 * changed on an entry after it is filled.
	 */
	public void setBesttotal(int besttotal) {
		this.besttotal = besttotal;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}

	public int getTrendstotal() {
		return trendstotal;
	}

	public void setTrendstotal(int trendstotal) {
		this.trendstotal = trendstotal;
	}
}
