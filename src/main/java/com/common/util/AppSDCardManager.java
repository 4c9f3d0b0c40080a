/*
 * Singleton that writes byte arrays as named files into a fixed quickthefate_temp folder under
 * external storage, and deletes them by name from that folder.
 */
package com.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD 卡临时文件：保存在 /quickthefate_temp/ 目录下。
 */
public class AppSDCardManager {
	private static AppSDCardManager instance;

	private File dir;

	private AppSDCardManager(Context context) {
		dir = new File(Environment.getExternalStorageDirectory(), "quickthefate_temp");
	}

	public static synchronized AppSDCardManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppSDCardManager(context);
		}
		return instance;
	}

	/**
	 * 写入失败时返回 null
	 */
	public File saveFile(String fileName, byte[] data) {
		if (fileName == null || data == null) {
			return null;
		}
		// mkdirs returns false when the folder already exists, so its result is not checked; a
		// real failure shows up as an IOException when the stream opens.
		dir.mkdirs();
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			// Opening the stream replaces any existing file with the same name.
			out = new FileOutputStream(file);
			out.write(data);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public boolean deleteFile(String fileName) {
		// Gives false for a null name and when delete fails, for example when no such file exists.
		return fileName != null && new File(dir, fileName).delete();
	}
}
