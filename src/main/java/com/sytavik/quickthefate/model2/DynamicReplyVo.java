/*
 * Read-only record of one user's entry on a feed item: the sender's id, name, head image and its
 * status, plus content and time fields. A second user is given by receiveuserid and
 * receiveusername, separate from the sender's userid.
 */
package com.sytavik.quickthefate.model2;

/**
 * 动态的评论或点赞的人
 */
public class DynamicReplyVo {

	private String userid;
	private String username;
	private String headimage;
	private String headerimagestatus;
	private String content;
	private String createtime;
	private String timeoffset;
	private String receiveuserid;
	private String receiveusername;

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

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getTimeoffset() {
		return timeoffset;
	}

	public String getReceiveuserid() {
		return receiveuserid;
	}

	public String getReceiveusername() {
		return receiveusername;
	}
}
