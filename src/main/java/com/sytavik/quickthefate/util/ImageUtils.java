/*
 * Image helpers that decode files at reduced size, turn them upright by EXIF orientation and
 * compress them to a JPEG size limit. compressToBytes chains these steps: getExifRotation reads
 * the angle, decodeSampled decodes near 480x800, rotateBitmap applies the angle, and a JPEG loop
 * lowers the quality until the data fits. Both decoding methods catch OutOfMemoryError and return
 * null instead of throwing.
 */
package com.sytavik.quickthefate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.common.Log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 * 
 */
public class ImageUtils {
	/** 获取缩放图(不失真) */
	@SuppressWarnings("deprecation")
	public static Bitmap decodeBitmapForScreen(Context ctx, String imagePath) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);

			options.inJustDecodeBounds = false;
			float w = AppUtils.getMinScreenSize();
			// The sample size is the image width divided by the value from
			// AppUtils.getMinScreenSize, truncated: a 3000-pixel-wide file and a value of 1080
			// give 2. When the image is not wider, 0 is used, which the decoder treats as 1.
			options.inSampleSize = w < options.outWidth ? (int)(options.outWidth/w ): 0;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			
			int angle = getExifRotation(imagePath);
			if (angle != 0){
				// 按EXIF方向旋转
				bitmap = rotateBitmap(angle,bitmap);
			}
		} catch (OutOfMemoryError e) {
			// On out-of-memory it asks for a garbage collection and returns null, so callers get
			// no bitmap rather than a crash.
			System.gc();
			bitmap = null;
		} catch (Exception e) {
			bitmap = null;
		}

		return bitmap;
	}
	
	public static int getExifRotation(String filepath){
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(filepath);
			int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	public static Bitmap rotateBitmap(int angle,Bitmap bitmap){
		// 需要图片旋转的时候
		if (bitmap == null) {
			bitmap = null;
		}else{			
			// If the rotated copy can't be allocated, the error is swallowed and the unrotated
			// bitmap is returned; a null bitmap comes back as null.
			try {
				Matrix matrix = new Matrix();
				matrix.postRotate(angle);
				Logger.debugCaller("angle2=" + angle);
				// 创建新的图片
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			} catch (OutOfMemoryError err) {
			}
		}
		
		return bitmap;
	}
	
	public static byte[] compressToBytes(String imagePath,int maxKbSize){
		int angle = getExifRotation(imagePath);
		Bitmap bm = decodeSampled(imagePath, 480, 800);
		bm = rotateBitmap(angle,bm);
		int options = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if(bm == null || Bitmap.CompressFormat.JPEG==null)
			return null;
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The quality drops by 20 per pass while the size in whole kilobytes exceeds maxKbSize,
		// trying 80, 60, 40, 20 and 0 at most. The last attempt is returned even if it is still
		// too large. Because of integer division, 200 KB plus up to 1023 bytes still passes a
		// limit of 200.
		while (options >= 20) {   
            if (baos.size() / 1024 > maxKbSize)   
            {    
            	options-=20;
            	baos.reset();
            	bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }else {
            	break;
            }
        } 
		return baos.toByteArray();
	}
	
	public static Bitmap decodeSampled(String filePath,int reqWidth,int reqHeight) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			bm = BitmapFactory.decodeFile(filePath, opt);
			opt.inJustDecodeBounds = false;
			int height = opt.outHeight;
			int width = opt.outWidth;
			int heightRatio = height / reqHeight;
			int weightRatio = width / reqWidth;
			int ratio = heightRatio < weightRatio ? heightRatio : weightRatio;
			// The smaller ratio, floored to a whole number, keeps the image at least the requested
			// size on one side. 4000x3000 with 480x800 gives ratios 8 and 3, so the sample size is
			// 3; a ratio of 0 becomes 1.
			opt.inSampleSize = ratio > 0?ratio:1;
			bm = BitmapFactory.decodeFile(filePath, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			bm = null;
		}
		return bm;
	}
	
	/**
	 * 根据ImageUrl获取改图片是否是gif
	 * 
	 * @param imageUrl
	 * @return
	 */
	public static boolean isGif(String imageUrl) {
		try {
			// Compares the text after the last dot, ignoring case. With no dot, lastIndexOf gives
			// -1 and the whole string is compared; a null URL is caught and gives false.
			String strKey = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
			if (("gif").equalsIgnoreCase(strKey)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
