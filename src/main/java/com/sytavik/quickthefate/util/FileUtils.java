/*
 * File helpers for a folder named flower on external storage, plus general rename, existence,
 * directory and copy routines. The flower methods build paths by appending names to flowerDir, so
 * names are relative to that folder and an empty name means the folder itself. Both copy methods
 * open a source and a destination stream and pass them to copyStream, which copies the data and
 * closes both.
 */
package com.sytavik.quickthefate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.common.Log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	/**
	 * Read once when the class loads, with a trailing slash so that names can be appended
	 * directly.
	 */
	public static String flowerDir = Environment.getExternalStorageDirectory()
			+ "/flower/";
	
	/*
	 * 保存图片
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			// An empty name tests the flower folder itself, and createDir("") makes that folder.
			if (!flowerFileExists("")) {
				createDir("");
			}
			File f = new File(flowerDir, picName + ".JPEG");
			// An existing picture with the same name is deleted first so that the new JPEG
			// replaces it.
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 在SD卡上创建目录
	 * 
	 * @throws IOException
	 */
	public static File createDir(String dirName) throws IOException {
		File dir = new File(flowerDir + dirName);
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Logger.debugCaller("createSDDir:" + dir.getAbsolutePath());
			// mkdir creates only the last level of the path, and its result is only logged. The
			// File is returned whether or not the folder exists or the card is mounted.
			Logger.debugCaller("createSDDir:" + dir.mkdir());
		}
		return dir;
	}

	
	public static boolean flowerFileExists(String fileName) {
		File file = new File(flowerDir + fileName);
		@SuppressWarnings("unused")
		boolean result = file.isFile();
		// True for a folder as well as a file, because exists is checked rather than isFile.
		return file.exists();

	}
	
	public static void deleteFile(String fileName) {
		File file = new File(flowerDir + fileName);
		// Only regular files are removed; a folder with that name is left in place.
		if (file.isFile()) {
			file.delete();
		}
		file.exists();

	}
	
	public static void deleteFlowerDir() {
		deleteDir(new File(flowerDir));
	}

	private static void deleteDir(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}

		// Depth-first: the contents are removed before the folder, because delete fails on a
		// non-empty directory.
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				file.delete(); // 删除所有文件
			} else if (file.isDirectory()) {
				deleteDir(file); // 递归的方式删除文件夹
			}
		}
		dir.delete();// 删除目录本身

	}
	
	public static void ensureDir(String dir)
	{
		File targetDir = new File(dir);

		if (!targetDir.exists())
		{
			// mkdirs also creates missing parent folders; its result is not checked.
			targetDir.mkdirs();
		}
	}
	
	public static boolean renameFile(String fromFile, String targetFile)
	{
		boolean result = false;
		// Null or empty paths return false without touching the disk.
		if (fromFile != null && fromFile.length() != 0 && targetFile != null && targetFile.length() != 0)
		{
			try
			{
				result = new File(fromFile).renameTo(new File(targetFile));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static boolean fileExists(String filename)
	{
		return new File(filename).exists();
	}	
	
	public static boolean copyFileToPrivate(Context context, String sourceFile, String dstFileName)
	{
		boolean result = true;
		try
		{
			FileInputStream copyFrom = new FileInputStream(sourceFile);
			// openFileOutput writes into the app's private files directory, so dstFileName must be
			// a plain name, and MODE_PRIVATE replaces an existing file.
			FileOutputStream out = context.openFileOutput(dstFileName, Context.MODE_PRIVATE);
			result = copyStream(copyFrom, out);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	public static boolean copyRawResource(Context context, int resId, String destFileName)
	{
		boolean result = true;
		try
		{
			InputStream in = context.getResources().openRawResource(resId);
			FileOutputStream out = new FileOutputStream(destFileName);
			result = copyStream(in, out);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	private static boolean copyStream(InputStream source, FileOutputStream output) throws Exception
	{
		byte[] buffer = new byte[1024];
		int read;
		// Stops when read returns -1 at the end of the stream. Both streams are closed only after
		// a complete copy; otherwise the method reports failure by throwing.
		while ((read = source.read(buffer)) > 0)
		{
			output.write(buffer, 0, read);
		}
		output.close();
		source.close();
		return true;
	}
}
