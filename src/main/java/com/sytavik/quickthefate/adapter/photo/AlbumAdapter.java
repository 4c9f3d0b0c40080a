/*
 * Grid adapter over a caller-owned list of photos that caps the number of cells at MAX_SHOWN. For
 * each cell it builds an image address and hands it to the shared ImageLoader with the app's image
 * options.
 */
package com.sytavik.quickthefate.adapter.photo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.PhotoAlbum;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.widget.ViewFinder;

import java.util.List;

/**
 * 资料页的相册格子：最多显示前 MAX_SHOWN 张服务器上的照片（更多的由"查看全部"打开）。
 */
public class AlbumAdapter extends BaseAdapter {

	static final int MAX_SHOWN = 6;

	private final LayoutInflater inflater;
	private final List<PhotoAlbum> photos;

	public AlbumAdapter(Context context, List<PhotoAlbum> photos) {
		this.inflater = LayoutInflater.from(context);
		this.photos = photos;
	}

	@Override
	public int getCount() {
		// A null list gives no cells; 10 photos give 6 cells, 4 photos give 4.
		return photos == null ? 0 : Math.min(MAX_SHOWN, photos.size());
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The grid reuses cells, so inflation happens only for a fresh cell; the binding below
			// runs on both fresh and reused cells.
			convertView = inflater.inflate(R.layout.album_layout_cell, parent, false);
		}
		ImageView image = ViewFinder.find(convertView, R.id.id_album_imgv);
		PhotoAlbum photo = photos.get(position);
		// 和我的相册一样：没有地址时用文件名拼出路径
		String url = photo.getImageurl();
		if (TextUtils.isEmpty(url)) {
			// A photo with an empty imageurl and filename a.jpg becomes /picDir/a.jpg.
			url = "/picDir/" + photo.getFilename();
		}
		// The base address is put in front of either form of the path.
		ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_BASET5 + url, image,
				AppState.getInstance().imageOptions);
		return convertView;
	}
}
