/*
 * Read-only holder of string fields only: belongid plus the sender, content and time fields. With
 * no setters, each getter returns null until its field is filled.
 */
package com.sytavik.quickthefate.model2;

/**
 * 动态消息，belongid 为所属动态
 */
public class DynamicMessageVo {

	private String belongid;
	// 发消息的人，评论内容（为空时是赞）和时间，由 DynamicMessageAdapter 显示
	private String username;
	private String headimage;
	private String content;
	private String createtime;
	private String timeoffset;

	public String getBelongid() {
		return belongid;
	}

	public String getUsername() {
		return username;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getTimeoffset() {
		return timeoffset;
	}
}
