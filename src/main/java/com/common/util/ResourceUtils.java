/*
 * Reads a whole raw resource into memory and decodes it with the given charset name, returning
 * null when reading fails.
 */
package com.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 raw 资源文本
 */
public class ResourceUtils {

	/**
	 * 读取失败时返回 null
	 */
	public static String getTextFromResource(Context context, int resId, String charset) {
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns -1. An unknown charset name throws
			// UnsupportedEncodingException, which is an IOException, so it also ends in null.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), charset);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
