/*
 * Seven string filters for searching users on a map. They are fixed at construction and exposed
 * only through getters, so each instance stays unchanged after it is built. Because the class is
 * Serializable, a whole instance can be handed between components.
 */
package com.sytavik.quickthefate.model2;

import java.io.Serializable;

/**
 * 地图找人的筛选条件
 */
public class MapCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String isOnline;
	private String headerImageStatus;
	private String sex;
	private String age1;
	private String age2;
	private String feelingStatus;
	private String selfLabel;

	/**
	 * Stores every argument exactly as given, with no checks, so the order of age1 and age2 and
	 * any null values pass straight through.
	 */
	public MapCondition(String isOnline, String headerImageStatus, String sex, String age1, String age2,
			String feelingStatus, String selfLabel) {
		this.isOnline = isOnline;
		this.headerImageStatus = headerImageStatus;
		this.sex = sex;
		this.age1 = age1;
		this.age2 = age2;
		this.feelingStatus = feelingStatus;
		this.selfLabel = selfLabel;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public String getHeaderImageStatus() {
		return headerImageStatus;
	}

	public String getSex() {
		return sex;
	}

	public String getAge1() {
		return age1;
	}

	public String getAge2() {
		return age2;
	}

	public String getFeelingStatus() {
		return feelingStatus;
	}

	public String getSelfLabel() {
		return selfLabel;
	}
}
