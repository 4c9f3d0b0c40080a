/*
 * Each page is a new PhotoView that ImageLoader fills from the photo's url, with bare paths turned
 * into file addresses first. The selection calls and removePhoto work on the same list the pages
 * are drawn from.
 */
package com.sytavik.quickthefate.adapter.photo;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sytavik.quickthefate.photoview.PhotoView;
import com.sytavik.quickthefate.widget.PhotoPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片的预览页：每页一张可缩放的图片。ImageInfo.local 记录该图是否被选中。
 * 直接改动调用者的列表（删除即从中移除）。
 */
public class PreviewImagePagerAdapter extends PagerAdapter {

	private final List<PhotoPanel.ImageInfo> photos;

	public PreviewImagePagerAdapter(List<PhotoPanel.ImageInfo> photos) {
		this.photos = photos;
	}

	public PhotoPanel.ImageInfo getPhoto(int position) {
		return photos.get(position);
	}

	public void setPhotoSelected(int position, boolean selected) {
		// The local flag doubles as the selected mark that getSelectedPhotos reads.
		photos.get(position).local = selected;
	}

	public void removePhoto(int position) {
		// Photos after position move down by one; the pages show the change only after the pager
		// is told the data changed.
		photos.remove(position);
	}

	public List<PhotoPanel.ImageInfo> getPhotos() {
		// Returns the same list object held here, not a copy.
		return photos;
	}

	public List<PhotoPanel.ImageInfo> getSelectedPhotos() {
		// Collects the photos whose local flag is set, in list order; the result is empty when
		// none is set.
		List<PhotoPanel.ImageInfo> selected = new ArrayList<PhotoPanel.ImageInfo>();
		for (PhotoPanel.ImageInfo photo : photos) {
			if (photo.local) {
				selected.add(photo);
			}
		}
		return selected;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(container.getContext());
		String url = photos.get(position).url;
		if (url != null && ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.UNKNOWN) {
			url = ImageDownloader.Scheme.FILE.wrap(url);
		}
		ImageLoader.getInstance().displayImage(url, photoView);
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object returned by instantiateItem is the view itself, so it can be removed
		// directly.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are rebuilt after a removal, so the pager never keeps a page for a removed photo.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
