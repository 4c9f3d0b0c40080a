/*
 * Serializable holder for one flower-giving entry that exposes a user id and a head image string
 * through getters only.
 */
package com.sytavik.quickthefate.model2;

import java.io.Serializable;

/**
 * 送花记录(Xluservo.flowslist 的元素)
 */
public class Flows implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;
	private String headimage;

	public String getUserid() {
		return userid;
	}

	public String getHeadimage() {
		return headimage;
	}
}
