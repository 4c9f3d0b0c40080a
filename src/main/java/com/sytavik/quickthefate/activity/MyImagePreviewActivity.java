/*
 * Full-screen image pager with an overlay holding an exit button and an "n/total" page label.
 * onCreate reads the start page from the "requestType" extra, builds a GalleryViewPager over
 * imageUrls and jumps to that page. Taps on a page image toggle the overlay with fade animations,
 * and the scrolling flag set by pager state changes blocks the toggle while a swipe is in
 * progress. When the pager rests on the first or last page, the activity becomes the pager's touch
 * listener and feeds events to a GestureDetector, whose listener closes the screen on double tap
 * and toggles the overlay on a confirmed single tap.
 */
package com.sytavik.quickthefate.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.preview.GalleryViewPager;
import com.sytavik.quickthefate.preview.GestureImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class MyImagePreviewActivity extends RootActivity implements ViewPager.OnPageChangeListener,
		GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, Animation.AnimationListener
{
	/**
	 * Overlay holding the exit button and page label; its visibility is what setControlsVisible
	 * toggles.
	 */
	private RelativeLayout photoLayout = null;
	private ImageView exitButton = null;
	private TextView pageText = null;
	private GalleryViewPager viewPager = null;
	private PagerAdapter pagerAdapter = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Tracks whether the overlay should be shown; each accepted toggle flips this value.
	 */
	private boolean controlsVisible = true;
	/**
	 * Page source. The pager adapter receives this same list, so both the page count and the
	 * label's total come from it.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	/**
	 * Page index: the start page at creation, later overwritten by pager callbacks.
	 */
	private int currentPosition = 0;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_image_preview_layout);
		type = getIntent().getIntExtra("type", 0);
		// The start page arrives under the "requestType" extra and defaults to the first page.
		currentPosition = getIntent().getIntExtra("requestType", 0);
		// The detector reports to the gestureListener field, not to the activity's own
		// OnGestureListener methods. It only sees events once onTouch forwards them.
		gestureDetector = new GestureDetector(getApplicationContext(), gestureListener);
		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key toggles the overlay and is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			setControlsVisible(!controlsVisible);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews()
	{
		photoLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);

		exitButton = (ImageView) findViewById(R.id.photo_bt_exit);
		exitButton.setOnClickListener(this);
		pageText = (TextView) findViewById(R.id.page_text);
		// The label shows the 1-based page and the total, e.g. start page 2 of 5 reads "3/5". An
		// empty list with the default start gives "1/0".
		updatePageText(getCurrentPosition() + 1, imageUrls.size());

		fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		// The activity listens to both animations so onAnimationEnd can settle the overlay's final
		// visibility.
		fadeInAnimation.setAnimationListener(this);
		fadeOutAnimation.setAnimationListener(this);
		viewPager = (GalleryViewPager) findViewById(R.id.viewpager);
		// Keeps three pages on each side of the current one alive, so nearby pages stay inflated.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		pagerAdapter = new PreviewPagerAdapter(MyImagePreviewActivity.this, imageUrls);
		viewPager.setAdapter(pagerAdapter);
		getCurrentPosition();
		// Jumps to the start page read in onCreate.
		viewPager.setCurrentItem(getCurrentPosition());
	}

	public int getCurrentPosition()
	{
		return currentPosition;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		// A double tap closes the preview.
		@Override
		public boolean onDoubleTap(MotionEvent event)
		{
			finish();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event)
		{
			setControlsVisible(!controlsVisible);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if (currentPosition == 0 && e2.getX() > 0 && velocityX >= 1000)
			{
			}
			else if (currentPosition == pagerAdapter.getCount() - 1 && e2.getX() > 0 && velocityX <= -1000)
			{
			}
			return false;
		}
	};

	private Animation fadeInAnimation = null;
	private Animation fadeOutAnimation = null;
	/**
	 * True from the start of a drag until the pager goes idle; while it is set, overlay toggles
	 * are ignored.
	 */
	private boolean scrolling = false;

	private void setControlsVisible(boolean visible)
	{
		// A toggle requested during a swipe is dropped, and controlsVisible keeps its old value.
		if (!scrolling)
		{
			if (visible)
			{
				// Visibility is set before the animation starts, and onAnimationEnd sets the same
				// value again.
				photoLayout.setVisibility(View.VISIBLE);
				fadeInAnimation.reset();
				photoLayout.setAnimation(fadeInAnimation);
				fadeInAnimation.start();
			}
			else
			{
				photoLayout.setVisibility(View.GONE);
				fadeOutAnimation.reset();
				photoLayout.setAnimation(fadeOutAnimation);
				fadeOutAnimation.start();
			}
			// Requests a redraw so the newly attached animation runs; postInvalidate may also be
			// called off the UI thread.
			photoLayout.postInvalidate();
			controlsVisible = visible;
		}
	}

	private void updatePageText(int shown, int total)
	{
		// Builds text such as "3/5" from the 1-based page and the total.
		pageText.setText(new StringBuilder(String.valueOf(shown)).append("/").append(total).toString());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.animation.Animation.AnimationListener#onAnimationStart(android
	 * .view.animation.Animation)
	 */
	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.animation.Animation.AnimationListener#onAnimationEnd(android
	 * .view.animation.Animation)
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		// An identity comparison picks which fade finished: the overlay ends VISIBLE after fade-in
		// and GONE after fade-out.
		if (animation == fadeInAnimation)
		{
			photoLayout.setVisibility(View.VISIBLE);
		}
		else if (animation == fadeOutAnimation)
		{
			photoLayout.setVisibility(View.GONE);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.animation.Animation.AnimationListener#onAnimationRepeat(android
	 * .view.animation.Animation)
	 */
	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.photo_bt_exit:
				finish();
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged
	 * (int)
	 */
	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		// ViewPager scroll states are 0 idle, 1 dragging and 2 settling. Idle and settling detach
		// the touch listener and reset currentPosition to 0, which onPageScrolled then overwrites
		// with the page index. Only idle clears the scrolling flag.
		switch (arg0)
		{
			case 0:
				viewPager.setOnTouchListener(null);
				currentPosition = 0;
				scrolling = false;
				break;
			case 1:
				scrolling = true;
				break;
			case 2:
				viewPager.setOnTouchListener(null);
				currentPosition = 0;
				scrolling = true;
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int,
	 * float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		// 将OnTouchListener加入事件响应队列，以方便GestrueDetector处理，当处于第一张和最后一张时
		if (arg0 == 0)
		{
			// Attaches the gesture bridge only when the pager rests exactly on the first page,
			// with zero offset and zero pixels.
			if (arg1 == 0 && arg2 == 0)
			{
				viewPager.setOnTouchListener(this);
			}
		}
		else if (arg0 == pagerAdapter.getCount() - 1)
		{
			// The same check for the last page, at index count minus one; with 5 images that is
			// index 4.
			if (arg1 == 0 && arg2 == 0)
			{
				viewPager.setOnTouchListener(this);
			}
		}
		// Records the leftmost visible page on every scroll callback.
		currentPosition = arg0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected
	 * (int)
	 */
	@Override
	public void onPageSelected(int arg0)
	{
		// The label follows selection, e.g. selecting index 0 of 4 images shows "1/4".
		updatePageText(arg0 + 1, imageUrls.size());
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		// None of the activity's own OnGestureListener methods receive events from
		// gestureDetector, which was built with gestureListener.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent
	 * )
	 */
	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent
	 * )
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent
	 * , android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent
	 * )
	 */
	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent
	 * , android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// 判断左右滑动
		if (e2.getX() > 0 && velocityX >= 1000)
		{
		}
		else if (e2.getX() > 0 && velocityX <= -1000)
		{
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Active only while attached by onPageScrolled. It returns whether the detector consumed
		// the event and leaves the rest to the pager.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Pages are inflated gesture_image layouts, and each page view itself serves as the page key.
	 */
	private class PreviewPagerAdapter extends PagerAdapter
	{
		private List<String> imageUrls;
		@SuppressWarnings("unused")
		private Context context;
		private LayoutInflater inflater;
		private DisplayImageOptions displayOptions;

		public PreviewPagerAdapter(Context context, List<String> list)
		{
			// Keeps the caller's list instance rather than a copy, so the count follows that list.
			imageUrls = list;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A transparent image is shown while loading, for an empty address and on failure;
			// images are cached in memory and on disc.
			displayOptions = new DisplayImageOptions.Builder().showStubImage(android.R.color.transparent)
					.showImageForEmptyUri(android.R.color.transparent).showImageOnFail(android.R.color.transparent)
					.cacheInMemory(true).cacheOnDisc(true).build();
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.PagerAdapter#setPrimaryItem(android.view.ViewGroup
		 * , int, java.lang.Object)
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			// After the default handling, the shown page's GestureImageView is handed to the pager
			// as its currentImageView.
			super.setPrimaryItem(container, position, object);
			((GalleryViewPager) container).currentImageView = ((GestureImageView) ((ViewGroup) object).findViewById(R.id.image));
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.PagerAdapter#instantiateItem(android.view.View,
		 * int)
		 */
		@Override
		public Object instantiateItem(View container, int position)
		{
			View localView = null;
			// Inflated without a parent; the addView call below attaches it.
			localView = inflater.inflate(R.layout.gesture_image, null);
			GestureImageView galleryView = (GestureImageView) localView.findViewById(R.id.image);
			// A tap on the image toggles the overlay, subject to the scrolling check.
			galleryView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setControlsVisible(!controlsVisible);
				}
			});
			((ViewPager) container).addView(localView, 0);
			return localView;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.PagerAdapter#destroyItem(android.view.View, int,
		 * java.lang.Object)
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount()
		{
			return imageUrls.size();
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View,
		 * java.lang.Object)
		 */
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view as its key, so equality identifies it.
			return view.equals(object);
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#finishUpdate(android.view.View)
		 */
		@Override
		public void finishUpdate(View container)
		{
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.view.PagerAdapter#restoreState(android.os.Parcelable,
		 * java.lang.ClassLoader)
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#saveState()
		 */
		@Override
		public Parcelable saveState()
		{
			// No pager state is saved, so restoreState receives nothing to restore.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#startUpdate(android.view.View)
		 */
		@Override
		public void startUpdate(View arg0)
		{
		}
	}
}
