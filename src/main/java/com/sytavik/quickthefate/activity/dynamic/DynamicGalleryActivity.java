/*
 * Shows a swipeable full-screen gallery of image URLs passed in the intent. It starts at the
 * "position" extra. The adapter is built once from the "images" list, and the page listener is
 * attached only after the initial jump. Each page is a PhotoView created on demand and filled
 * asynchronously by ImageLoader when its bitmap arrives. A failed or cancelled load leaves that
 * page black.
 */
package com.sytavik.quickthefate.activity.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.Log.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.photo.zoom.ViewPagerFixed;
import com.sytavik.quickthefate.photoview.PhotoView;

import java.util.ArrayList;

public class DynamicGalleryActivity extends Activity implements
	View.OnClickListener{
	
	private ViewPagerFixed viewPager;
	private Intent intent;
	private int position;
	
	/**
	 * Mirrors the pager's selected index as reported by onPageSelected.
	 */
	private int currentPage = 0;
	private ArrayList<String> images = null;
	private GalleryPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dynamic_gallery_layout);

		findViews();
		
		loadIntentData();
		
		// Attached after the adapter jumps to the starting position, so that initial jump does not
		// reach the listener.
		bindPageListener();
	}

	private void bindPageListener() {
		
		viewPager.setOnPageChangeListener(pageListener);
	}
	
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int index) {
			
			currentPage = index;
			
			viewPager.setCurrentItem(currentPage);
			
			Toast.makeText(DynamicGalleryActivity.this, "\u00a0相册图片："+currentPage, Toast.LENGTH_LONG).show();
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	private void loadIntentData() {
		
		intent = getIntent();
		
		if(intent != null)
		{
			images = intent.getStringArrayListExtra("images");
			// Assumes the intent has extras. getInt returns 0 when "position" is absent, which
			// opens the first image.
			position = intent.getExtras().getInt("position");
			
			Logger.debug("robin", "相册一共"+images.size()+"张图片，当前选中："+position);
		}
		
		createAdapter();
	}
	
	private void createAdapter()
	{
		// The guard makes the adapter and the starting page be set only once per activity.
		if(adapter == null)
		{
			adapter = new GalleryPagerAdapter(images);
			
			viewPager.setAdapter(adapter);
			
			viewPager.setCurrentItem(position);
		}
	}

	private void findViews() {
		viewPager = (ViewPagerFixed) findViewById(R.id.dynamic_gallery);
	}

	@Override
	public void onClick(View v) {
	}
	
	 class GalleryPagerAdapter extends PagerAdapter {

			private ArrayList<String> imageUrls;
			private DisplayImageOptions displayOptions;
			private int count;
			
			public GalleryPagerAdapter(ArrayList<String> imageUrls) {
				
				this.imageUrls = imageUrls;
				
				// The page count is fixed at construction. A null list gives zero pages, so
				// instantiateItem is never asked for one.
				this.count = imageUrls == null ? 0 : imageUrls.size();
				
				displayOptions = new DisplayImageOptions.Builder()
						.delayBeforeLoading(1000)
						.cacheInMemory()
						.cacheOnDisc()
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						.handler(new Handler()).build();
			}

			@Override
			public int getCount() {
				return count;
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView((View) arg2);
			}

			@Override
			public void finishUpdate(View arg0) {

			}

			@Override
			public Object instantiateItem(final ViewGroup view, int position) {
				
				// The position is always within 0..count-1 because the pager only asks for pages
				// below getCount.
				final String imageUrl = imageUrls.get(position);
				Logger.debug("robin", "图片地址："+imageUrl);
				
				final PhotoView photoView = new PhotoView(DynamicGalleryActivity.this);
				photoView.setScaleType(ImageView.ScaleType.CENTER);
				// -1 is MATCH_PARENT, so each photo fills the pager in both directions.
				photoView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
				photoView.setBackgroundColor(0xff000000);
				
				// The view is added immediately and the bitmap is set later in onLoadingComplete.
				// Failure and cancel do nothing, leaving the black background.
				ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) 
					{

					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}
					
					@Override
					public void onLoadingComplete(String uri, View arg1, Bitmap bm) {
						
						photoView.setImageBitmap(bm);
						
						Logger.debug("robin", uri + "---图片下载完成！！！");

					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) 
					{

					}
				});
				
				((ViewPager) view).addView(photoView);
				
				// The view itself is the page key, which is why isViewFromObject can compare by
				// identity.
				return photoView;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
		}
}
