/*
 * Adds nothing to AlbumAdapter: same list, same six-photo cap and same image loading.
 */
package com.sytavik.quickthefate.adapter.photo;

import android.content.Context;

import com.sytavik.quickthefate.model2.PhotoAlbum;

import java.util.List;

/**
 * 用户详情页的相册格子，与 AlbumAdapter 相同
 */
public class GridViewPhotoAdapter extends AlbumAdapter {

	public GridViewPhotoAdapter(Context context, List<PhotoAlbum> photos) {
		super(context, photos);
	}
}
