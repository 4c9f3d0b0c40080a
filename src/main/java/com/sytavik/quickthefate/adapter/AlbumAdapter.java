/*
 * Binds each ImageBucket to an inflated image_bucket_cell row, reusing recycled rows. The bucket
 * list is kept exactly as it is passed in, not copied.
 */
package com.sytavik.quickthefate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.ImageBucket;
import com.sytavik.quickthefate.widget.ViewFinder;

import java.util.List;

/**
 * 手机相册列表：每个相册显示第一张图、名称和张数；空相册显示"添加图片"图标。
 */
public class AlbumAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<ImageBucket> buckets;

	public AlbumAdapter(Context context, List<ImageBucket> buckets) {
		this.inflater = LayoutInflater.from(context);
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getView assume a non-null list whenever they are
		// called.
		return buckets == null ? 0 : buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_bucket_cell, parent, false);
		}
		ImageBucket bucket = buckets.get(position);
		ImageView cover = ViewFinder.find(convertView, R.id.image);
		TextView name = ViewFinder.find(convertView, R.id.name);
		TextView count = ViewFinder.find(convertView, R.id.count);
		name.setText(bucket.bucketName);
		count.setText(String.valueOf(bucket.count));
		if (bucket.imageList != null && !bucket.imageList.isEmpty() && bucket.imageList.get(0).imagePath != null) {
			// The first image's local path is wrapped into a file URI, because the image loader
			// takes URIs rather than plain paths.
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(bucket.imageList.get(0).imagePath), cover);
		} else {
			// Cancelling any pending load for this recycled view stops an earlier bucket's cover
			// from landing on top of the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(cover);
			cover.setImageResource(R.drawable.icon_addpic_unfocused);
		}
		return convertView;
	}
}
