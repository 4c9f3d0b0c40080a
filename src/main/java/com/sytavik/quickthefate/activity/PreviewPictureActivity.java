/*
 * Shows a full-screen, swipeable preview of the remote photos passed in the intent, starting at a
 * given index. A toolbar shows "current/total" and fades in or out on the menu key or a single
 * tap. A double tap toggles the selected image between its minimum and maximum zoom. The gallery,
 * its adapter and the gesture listener all read the shared photoList, and the page text follows
 * the gallery's selection.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.PhotoAlbum;
import com.sytavik.quickthefate.preview.gallery.MyImageView;
import com.sytavik.quickthefate.preview.gallery.PicGallery;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;

import java.util.ArrayList;
import java.util.List;

public class PreviewPictureActivity extends RootActivity implements OnClickListener, AnimationListener{
	
	/**
	 * Set in onCreate from the default display, in pixels; being static, they hold whatever the
	 * last created instance wrote.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	private PicGallery gallery;
	private PhotoPagerAdapter adapter;

	private RelativeLayout toolBar = null;
	private ImageView backView = null;
	private TextView pageText = null;
	
	private boolean toolBarVisible = true;
	/**
	 * Index of the photo to show first, read from the "requestType" extra and defaulting to 0.
	 */
	private int position = 0;

	/**
	 * Replaced in onCreate by the "photolist" extra, which every adapter and count call then
	 * reads.
	 */
	private List<PhotoAlbum> photoList = new ArrayList<PhotoAlbum>(); /*!< 相册实体类列表 */

	private Animation fadeInAnim = null;
	private Animation fadeOutAnim = null;
	private boolean animating = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_picture_layout);
		position = getIntent().getIntExtra("requestType", 0);
		photoList = (List<PhotoAlbum>)getIntent().getSerializableExtra("photolist");
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		initViews();
	}
	
	@Override
	public void onResume(){
		// Passing 0 for both animations turns off the window transition when the screen is entered
		// and left.
		overridePendingTransition(0, 0);
		super.onResume();
	}
	
	@Override
	public void onPause(){
		overridePendingTransition(0, 0);
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the toolbar and is consumed; all other keys go to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			setToolBarVisible(!toolBarVisible);
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	private void initViews() {
		toolBar = (RelativeLayout)findViewById(R.id.tool_bar);
		backView = (ImageView)findViewById(R.id.back);
		backView.setOnClickListener(this);
		pageText = (TextView)findViewById(R.id.page_text);
		// The page text is 1-based, so start index 0 with five photos shows "1/5".
		updatePageText(getPosition()+1, photoList.size());
		fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		// Both animations report to this activity, so onAnimationEnd can set the toolbar's final
		// visibility.
		fadeInAnim.setAnimationListener(this);
		fadeOutAnim.setAnimationListener(this);
		gallery = (PicGallery)findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// Taps and double taps on the gallery are routed through this detector to GestureListener.
		gallery.setDetector(new GestureDetector(this, new GestureListener()));
		adapter = new PhotoPagerAdapter();
		gallery.setAdapter(adapter);
		gallery.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// Called after setAdapter so that the start index exists in the adapter.
		gallery.setSelection(getPosition());
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The gallery's position is 0-based, so position 4 is shown as "5/n".
				updatePageText(position+1, photoList.size());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	public int getPosition() {
		return position;
	}

	/**
	 * Visibility is changed at once and the matching fade is then attached and started;
	 * toolBarVisible is updated last, and nothing happens at all while animating is true.
	 */
	private void setToolBarVisible(boolean visible) {
		if(!animating){
			if(visible){
				toolBar.setVisibility(View.VISIBLE);
				fadeInAnim.reset();
				toolBar.setAnimation(fadeInAnim);
				fadeInAnim.start();
			}else{
				toolBar.setVisibility(View.GONE);
				fadeOutAnim.reset();
				toolBar.setAnimation(fadeOutAnim);
				fadeOutAnim.start();
			}
			toolBar.postInvalidate();
			this.toolBarVisible = visible;
		}
	}
	
	private void updatePageText(int position, int count){
		// For example, (3, 10) gives "3/10".
		pageText.setText(new StringBuilder().append(position).append("/").append(count));
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Identity comparison picks which of the two fades ended, and the final visibility is set
		// again to match it.
		if(animation == fadeInAnim){
			toolBar.setVisibility(View.VISIBLE);
		}else if(animation == fadeOutAnim){
			toolBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class PhotoPagerAdapter extends BaseAdapter {


		@Override
		public Object getItem(int position) {
			return getAlbum(position);
		}
		
		@Override
		public int getCount() {
			return photoList.size();
		}
		
		public PhotoAlbum getAlbum(int position) {
			PhotoAlbum album = photoList.get(position);
			return album;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused; a MyImageView filling the gallery cell is created only
			// when none is given, so the cast below holds for views this adapter made.
			View view = convertView;
			if (view == null) {
				MyImageView imageView = new MyImageView(PreviewPictureActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				view = imageView;
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			// String.replace drops every "_snapshot" from the stored URL, so "a/b_snapshot.jpg"
			// loads "a/b.jpg" after the base URL.
			imageLoader.displayImage(QuickTheFateRequestData.URL_BASET5+photoList.get(position).getImageurl().replace("_snapshot", ""), (MyImageView)view, AppState.getInstance().imageOptions);
			return view;
		}
	}
	
	private class GestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			setToolBarVisible(!toolBarVisible);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Acts on the gallery's currently selected view, not necessarily the one under the
			// tap.
			View view = gallery.getSelectedView();
			if (view instanceof MyImageView) {
				MyImageView miv = (MyImageView) view;
				// Any zoom above the minimum resets to the minimum; at the minimum, it jumps to
				// the maximum.
				if (miv.getScale() > miv.getMiniZoom()) {
					miv.zoomTo(miv.getMiniZoom());
				} else {
					miv.zoomTo(miv.getMaxZoom());
				}
			}
			return true;
		}
	}
}
