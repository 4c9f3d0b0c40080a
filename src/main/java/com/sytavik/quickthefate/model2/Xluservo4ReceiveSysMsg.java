/*
 * Read-only message record that keeps its content and creation time as strings.
 */
package com.sytavik.quickthefate.model2;

/**
 * 系统消息
 */
public class Xluservo4ReceiveSysMsg {

	private String content;
	private String createtime;

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}
}
