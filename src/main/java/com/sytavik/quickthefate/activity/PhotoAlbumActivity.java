/*
 * Shows the device's image buckets in a grid and, on a tap, opens ImageGridActivity with that
 * bucket's image list. onCreate initialises the AlbumHelper singleton with the application context
 * before loading. loadAlbums fills albumList before initViews hands it to the adapter. The back
 * button and the back key both finish the activity.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.adapter.AlbumAdapter;
import com.sytavik.quickthefate.model2.ImageBucket;
import com.sytavik.quickthefate.util.AlbumHelper;

import java.io.Serializable;
import java.util.List;

public class PhotoAlbumActivity extends RootActivity implements OnClickListener {
	
	AlbumHelper albumHelper;
	GridView gridView;
	List<ImageBucket> albumList;
	AlbumAdapter albumAdapter;
	
	public static Bitmap addPicBitmap;
	
	private ImageButton backButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_bucket_layout);
		
		albumHelper = AlbumHelper.getInstance();
		albumHelper.init(getApplicationContext());
		
		// Must run before initViews, because the AlbumAdapter is built from albumList; in the
		// reverse order the adapter would receive null.
		loadAlbums();
		initViews();
	}
	
	private void loadAlbums(){
		albumList = albumHelper.getImagesBucketList(false);
		// Static, so each onCreate replaces the bitmap left by any earlier instance, and it can be
		// read without an instance.
		addPicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
	}
	
	private void initViews(){
		backButton = (ImageButton)findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.mobile_phone_photo_albums_text);
		
		gridView = (GridView)findViewById(R.id.gridview);
		albumAdapter = new AlbumAdapter(this, albumList);
		gridView.setAdapter(albumAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoAlbumActivity.this, ImageGridActivity.class);                
				// The cast is needed to pick the Serializable overload of putExtra; it throws
				// ClassCastException if the list's runtime class is not Serializable.
				intent.putExtra("imagelist", (Serializable)albumList.get(position).imageList);
				startActivity(intent);
			}
		});
	}
	
	public void goBack(){
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			// The activity is already finishing, and returning false reports the key as not
			// consumed.
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			goBack();
			break;
		default:
			break;
		}
	}
}
