/*
 * Bitmap helpers that decode image files, turn them upright by their EXIF orientation, save them
 * as PNG or JPEG, find a JPEG quality that fits a byte limit, and make video thumbnails and scaled
 * copies. Both decode methods read the EXIF tag through readExifRotation and pass the angle to
 * rotateBitmap, so the returned bitmaps are upright. Most methods swallow exceptions rather than
 * throw them.
 */
package com.sytavik.quickthefate.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@SuppressLint("NewApi")
public class BitmapUtils
{
	public static Bitmap decodeScaledFile(String path, float reqWidth,
			float reqHeight)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Calculate inSampleSize
		// Raw height and width of image
		options.inJustDecodeBounds = false;
		final int heightRatio = (int) ( (float) options.outHeight / reqHeight);
		final int widthRatio = (int) ( (float) options.outWidth / reqWidth);
		// The smaller of the two ratios is used, so the tighter side still reaches the requested
		// size. A 4000x3000 file with a 1000x1000 request gives ratios 4 and 3, so the sample size
		// is 3. A ratio of 0, from a file smaller than the request, decodes at full size.
		options.inSampleSize = heightRatio > widthRatio ? widthRatio
				: heightRatio;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		options.inPurgeable = true;
		// Decode bitmap with inSampleSize set
		FileInputStream in;
		// If the file can't be opened or decoded, the exception is swallowed and bitmap keeps the
		// null from the bounds-only pass.
		try
		{
			in = new FileInputStream(path);
		
			bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		}
		catch (Exception e)
		{			
		}		
		int degree = readExifRotation(path);
		if (degree != 0)
		{
			bitmap = rotateBitmap(bitmap, degree);
		}
		return bitmap;
	}

	/**
	 * Decodes the whole file at full resolution with no sampling and then rotates it by the EXIF
	 * angle, so a large image costs its full pixel memory.
	 */
	public static Bitmap decodeRotated(String path)
	{
		FileInputStream in = null;
		Bitmap bitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		try
		{
			in = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			
		in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();			
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception ignored)
			{
			}
		}

		int degree = readExifRotation(path);
		if (degree != 0)
		{
			bitmap = rotateBitmap(bitmap, degree);
		}
		return bitmap;
	}

	public static Bitmap rotateBitmap(Bitmap src, int degree)
	{
		if (degree != 0)
		{
			// rotate
			final Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// createBitmap with the rotation matrix yields a new bitmap whose width and height are
			// swapped for 90 and 270 degrees. Filtering is off, and the source bitmap is left as
			// it is.
			final Bitmap new_bmp = Bitmap.createBitmap(src, 0, 0,
					src.getWidth(), src.getHeight(), matrix, false);
			return new_bmp;
		}
		else
		{
			return src;
		}
	}

	public static int readExifRotation(String filePath)
	{
		int degree = 0;
		try
		{
			if (filePath != null)
			{
				filePath = filePath.replace("file://", "");
				final ExifInterface exif = new ExifInterface(filePath);
				final int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				// Only the three pure rotations map to angles; mirrored and transposed
				// orientations give 0, as NORMAL does.
				switch (ori)
				{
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
						break;
				}
			
			}
		}
		catch (Exception e)
		{
		}
		return degree;
	}

	/**
	 * 保存为.png
	 * 
	 * @param bitmap
	 * @param fileName
	 */
	public static void saveAsPng(Bitmap bitmap, String fileName)
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(fileName);
			// PNG is lossless, so the quality argument 100 has no effect. Failures are ignored
			// without notice, which can leave no file or a partial one.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			
		}
	}

	public static void saveAsJpeg(Bitmap bitmap, int quality, String fileName)
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Re-encodes the bitmap to JPEG in memory, starting at quality 100 and lowering it by 10 until
	 * the output is at most maxBytes. If 100 gives 300000 bytes and 90 gives 180000 with a limit
	 * of 200000, it returns 90. If compress throws, the loop stops and the quality reached so far
	 * is returned.
	 */
	public static int findJpegQuality(Bitmap bitmap, int maxBytes)
	{
		int quality = 100;
		boolean sizeOk = false;
		ByteArrayOutputStream bout = null;
		while (!sizeOk)
		{
			try
			{
				bout = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bout);
				final byte[] dataBytes = bout.toByteArray();
				if (dataBytes.length > maxBytes)
				{
					quality -= 10;
				}
				else
				{
					sizeOk = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				break;
			}
			finally
			{
				try
				{
					bout.close();
				}
				catch (Exception ignored)
				{
				}
			}
		}

		return quality;
	}

	/**
	 * 视频缩略图
	 */
	public static Bitmap createVideoThumbnail(String path)
	{
		// MINI_KIND asks the platform for a small thumbnail frame; the result is null if the video
		// can't be read.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * 位图缩放
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
	{
		// Passing true turns on bilinear filtering; the output is stretched to exactly width by
		// height without keeping the aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

}
