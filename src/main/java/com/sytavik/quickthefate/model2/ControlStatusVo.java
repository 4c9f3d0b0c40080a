/*
 * Two string flags, isreplies and ispullback, each with a getter and a setter; both are null until
 * set.
 */
package com.sytavik.quickthefate.model2;

/**
 * 关注/拉黑状态："1" 为是
 */
public class ControlStatusVo {

	private String isreplies;
	private String ispullback;

	public String getIsreplies() {
		return isreplies;
	}

	public void setIsreplies(String isreplies) {
		this.isreplies = isreplies;
	}

	public String getIspullback() {
		return ispullback;
	}

	public void setIspullback(String ispullback) {
		this.ispullback = ispullback;
	}
}
