/*
 * Shows another user's photos, passed in as the "photolist" extra, in a grid. Tapping a photo
 * opens PreviewPictureActivity with the tapped position and the whole list. PhotoAdapter reads the
 * activity's photos field directly, so that field is filled before the adapter is attached.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.PhotoAlbum;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 他人的相册，点击照片进入大图浏览
 */
public class UserPhotoAlbumActivity extends RootActivity implements OnClickListener {

	private List<PhotoAlbum> photos;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_album_layout);

		photos = (List<PhotoAlbum>) getIntent().getSerializableExtra("photolist");
		// A missing extra becomes an empty list, so PhotoAdapter.getCount does not meet null.
		if (photos == null) {
			photos = new ArrayList<PhotoAlbum>();
		}

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.photo_album_text);

		GridView gridView = (GridView) findViewById(R.id.photo_album_gridview);
		gridView.setAdapter(new PhotoAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserPhotoAlbumActivity.this, PreviewPictureActivity.class);
				// The tapped index is sent under the key "requestType", alongside the full list.
				intent.putExtra("requestType", position);
				intent.putExtra("photolist", (Serializable) photos);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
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
			// Grid cells are bare ImageViews; a recycled one is reused, and only its image is
			// loaded again.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(UserPhotoAlbumActivity.this);
				// Each cell fills the column width, is 110 dp tall and is center-cropped.
				imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(110)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// imageurl is joined directly to URL_BASET5, with no separator added.
			ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_BASET5 + photos.get(position).getImageurl(),
					imageView, AppState.getInstance().imageOptions);
			return imageView;
		}
	}
}
