/*
 * Groups the device's images by bucket using one MediaStore query and caches the grouping in a
 * static singleton. init must be given a Context before the first getImagesBucketList call, or the
 * query has no resolver to use. The query runs again only when the caller asks for a refresh or
 * nothing has been loaded yet. Every call returns a new list, but the ImageBucket objects inside
 * it are the cached ones.
 */
package com.sytavik.quickthefate.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sytavik.quickthefate.model2.ImageBucket;
import com.sytavik.quickthefate.model2.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机相册：按相册（bucket）分组的图片
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private Context context;

	/**
	 * Keyed by bucket id. LinkedHashMap keeps the buckets in the order they first appear in the
	 * cursor.
	 */
	private final Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();

	/**
	 * Set even when the query returns no cursor, so an empty result stays cached until a refresh.
	 */
	private boolean loaded = false;

	public static synchronized AlbumHelper getInstance() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * refresh 为 false 且已读过时直接返回上次的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !loaded) {
			buildBuckets();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	private void buildBuckets() {
		// Clearing first makes a refresh rebuild every bucket instead of adding a second copy of
		// each image.
		buckets.clear();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Indexes 0 to 3 follow the order of the columns array: id, bucket id, bucket name
				// and file path.
				String bucketId = cursor.getString(1);
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(3);
				bucket.imageList.add(item);
				// count is updated on each add, so it always equals imageList.size() once the loop
				// ends.
				bucket.count = bucket.imageList.size();
			}
			cursor.close();
		}
		loaded = true;
	}
}
