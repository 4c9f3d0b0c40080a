/*
 * Downloads a URL into a local file with HttpURLConnection. It writes first to a .tmp file beside
 * the target and renames it into place once the body is fully read. Progress goes to an optional
 * Handler as message 0 (total length), message 1 (bytes so far) and message 2 (finished or
 * failed).
 */
package com.sytavik.quickthefate.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载辅助类
 * 
 */
public class FileDownloader {
	private static String methodPost = "POST";
	
	private static String methodGet = "GET";
	
	/**
	 * 下载文件
	 * 
	 * @param dest
	 *            待下载文件的地址
	 * @param localFile
	 *            本地保存的文件绝对路径
	 * @param handler
	 *            下载线程处理句柄，可为空，non-null时，将进度信息发送给handler.handleMessage()：
	 *            0 开始(总长度)，1 进度(已下载字节数)，2 结束
	 * @return boolean 下载是否成功
	 */
	public static boolean downloadFile(String dest, String localFile, Handler handler) {                
		int BUFFER_SIZE = 1024;
		boolean result = true;
		int readNum = 0;
		String tempFile = localFile + ".tmp";
		byte[] bytes = new byte[BUFFER_SIZE];
		try {
			// 如果文件夹不存在的话，首先创建
			String dir = (new File(localFile)).getParent();
        	FileUtils.ensureDir(dir);
			URL url = new URL(dest);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(tempFile);
			
			// getContentLength returns -1 when the server sends no length, so the total in message
			// 0 can be -1.
			int total = conn.getContentLength();
			int based = 0;
			if (handler != null) {
				// handleMessage is called directly rather than posted, so the handler's code runs
				// on the downloading thread after each read of up to 1024 bytes.
				handler.handleMessage(handler.obtainMessage(0, total));
			}
			while ((readNum = is.read(bytes)) != -1) {
				fos.write(bytes, 0, readNum);
				if (handler != null) {
					based += readNum;
					handler.handleMessage(handler.obtainMessage(1, based));
				}
			}
			if (handler != null) {
				handler.handleMessage(handler.obtainMessage(2));
			}
			// 释放请求资源
			fos.flush();
			fos.close();

			// 重命名
		    result = FileUtils.renameFile(tempFile, localFile);
		    
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				// Message 2 is also sent on failure, so receivers must use the return value, not
				// message 2, to know whether the download succeeded.
				handler.handleMessage(handler.obtainMessage(2));
			}
			result = false;
		}
		
		return result;
	}	
	
}
