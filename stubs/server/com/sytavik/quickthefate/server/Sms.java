/*
 * 替身（stand-in）：代替后端服务器所用的短信网关（无法获得）。不真正发短信，只打印并记下每个手机号最后收到的验证码，
 * 供测试（Sms.lastCode）和本机试用读取。
 */
package com.sytavik.quickthefate.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Sms {

	private static final Map<String, String> outbox = new ConcurrentHashMap<String, String>();

	static void send(String phone, String code) {
		outbox.put(phone, code);
		System.out.println("短信 -> " + phone + ": 验证码 " + code);
	}

	/** 该手机号最后收到的验证码，没有则为 null */
	public static String lastCode(String phone) {
		return outbox.get(phone);
	}
}
