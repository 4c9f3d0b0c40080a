/*
 * Pager adapter over a list of ImageSource entries. Each page is a new PhotoView that ImageLoader
 * fills from the original address when there is one, else from the plain url, and each page's
 * click is forwarded to the listener held here.
 */
package com.sytavik.quickthefate.adapter.photo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.photoview.PhotoView;
import com.sytavik.quickthefate.widget.PhotoPanel;

import java.util.List;

/**
 * 网络图片的预览页：每页一张可缩放的图片，点一下交给 setItemClickListener 给的监听。
 */
public class PreviewNetImagePagerAdapter extends PagerAdapter {

	private final List<PhotoPanel.ImageSource> photos;
	private final Context context;
	/**
	 * May stay null, and may be set at any time, including after pages exist.
	 */
	private View.OnClickListener itemClickListener;

	public PreviewNetImagePagerAdapter(List<PhotoPanel.ImageSource> photos, Context context) {
		this.photos = photos;
		this.context = context;
	}

	public void setItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public int getCount() {
		// A null list shows no pages.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(context);
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after a page was built still
				// gets that page's clicks.
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});
		// 有原图地址时看原图，否则看缩略图
		PhotoPanel.ImageSource source = photos.get(position);
		// An empty or null originalUrl falls back to url.
		String url = TextUtils.isEmpty(source.originalUrl) ? source.url : source.originalUrl;
		ImageLoader.getInstance().displayImage(url, photoView, AppState.getInstance().imageOptions);
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
