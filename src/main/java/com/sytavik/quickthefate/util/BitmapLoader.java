/*
 * Decodes an image file downscaled by a power of two so that neither side exceeds 1000 pixels. It
 * reads the file twice: once for its dimensions only, then once for the pixels.
 */
package com.sytavik.quickthefate.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BitmapLoader {
	public static int counter = 0;
	public static boolean flag = true;
	public static List<Bitmap> bitmapCache = new ArrayList<Bitmap>();
	public static List<String> pathCache = new ArrayList<String>();
	
	public static Bitmap decodeSampled(String pathName) throws IOException {
		BufferedInputStream bis1 = new BufferedInputStream(new FileInputStream(new File(pathName)));
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode returns no bitmap and only fills outWidth
		// and outHeight, so the stream is reopened for the real decode.
		opt.inJustDecodeBounds = true;
		Bitmap bm1 = BitmapFactory.decodeStream(bis1, null, opt);
		bis1.close();
		// 以2的幂缩小，直到宽高都不超过1000
		int d = 0,w = opt.outWidth,h = opt.outHeight;
		// Example: a 3000x2000 image gives 1500x1000 at d=1, which is still over on width, and
		// 750x500 at d=2, so d ends at 2 and the sample size is 4.
		while(((w>>d) > 1000) || ((h>>d) > 1000)){
			d++;
		}
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(pathName)));
		opt.inSampleSize = (int) Math.pow(2,d);
		opt.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeStream(bis, null, opt);
		bis.close();
		return bm;
	}
	
}
