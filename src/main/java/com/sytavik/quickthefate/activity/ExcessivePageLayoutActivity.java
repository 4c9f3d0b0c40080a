/*
 * First-run guide. Two pages are inflated once into an array and shown by a ViewPager whose
 * adapter adds and removes those same View objects. Only the second page's button leads on: it
 * opens the login screen and finishes the guide.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.quickthefate.R;

/**
 * 首次启动的引导页，最后一页的按钮进入登录
 */
public class ExcessivePageLayoutActivity extends RootActivity {

	private View[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excessive_page_layout);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with a null parent drops the layout params on each layout's root view; the
		// pager supplies its own params when the page is added.
		pages = new View[] { inflater.inflate(R.layout.what_new_one, null), inflater.inflate(R.layout.what_new_two, null) };
		pages[1].findViewById(R.id.btn_start_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ExcessivePageLayoutActivity.this, TheLoginLayoutActivity.class));
				finish();
			}
		});

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page serves as its own key, because instantiateItem returns the view
				// itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removal is needed because the same view is added again later, and a view that
				// still has a parent cannot be added to another.
				container.removeView((View) object);
			}
		});
	}
}
