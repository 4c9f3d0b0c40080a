/*
 * String checks that accept null, and a helper that turns a throwable's full stack trace into
 * text. isEmpty treats only null or length 0 as empty, so " " is not empty.
 */
package com.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNullOrEmpty(String str) {
		return isEmpty(str);
	}

	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		tr.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
