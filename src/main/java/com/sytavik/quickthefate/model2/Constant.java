package com.sytavik.quickthefate.model2;

/**
 * 常量
 */
public class Constant {

	// 推送消息广播的 action
	public static String PUST_ACTION = "com.sytavik.quickthefate.PUSH_MESSAGE";

	// 推送消息类型的 extra key
	public static String PUST_MSG_TYPE = "msgtype";
}
