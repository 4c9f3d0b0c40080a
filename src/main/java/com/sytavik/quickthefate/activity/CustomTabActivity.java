/*
 * ActivityGroup base that inflates tab_host and binds the TabHost with id tabhost to the local
 * activity manager whenever content changes. It keeps the selected tab across recreation by its
 * tag. A receiver registered from onCreate to onDestroy finishes the activity when a broadcast
 * with the given action carries a bundle whose "finish" flag is true. Subclasses may set
 * defaultTabTag or defaultTabIndex as the fallback when restored state selects no tab.
 */
package com.sytavik.quickthefate.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TabHost;

import com.sytavik.quickthefate.R;

/**自定义的Tabhost**/
public class CustomTabActivity extends ActivityGroup{
	private static String opReceivedAction = "android.provider.Telephony.OP_RECEIVED";

	protected TabHost tabHost;
	private BroadcastReceiver opReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(opReceivedAction)) {
				handleBundle(intent.getBundleExtra("bundle"));
			}
		}
	};
	
	/**
	 * Only a non-null bundle with "finish" true has an effect; the method is protected, so
	 * subclasses can override it to handle other keys.
	 */
	protected void handleBundle( Bundle bundle) {
		if(bundle != null && bundle.getBoolean("finish", false))
			finish();
	}

	protected String defaultTabTag = null;
	protected int defaultTabIndex = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host);//设置布局文件
		
		IntentFilter filter = new IntentFilter(opReceivedAction);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(opReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(opReceiver);
		
		super.onDestroy();
	}

	public TabHost getTabHost() { 	//返回一个tabhost的对象
		return tabHost;
	}

	@Override
	public void onContentChanged(){
		super.onContentChanged();
		// setContentView in onCreate triggers this callback, so tabHost is found and set up before
		// onCreate continues and before subclasses add tabs.
		tabHost = (TabHost) findViewById(R.id.tabhost);
		//tabhost不为空时进行初始化
		if(tabHost!=null){
			tabHost.setup(getLocalActivityManager());
		}
	}
	
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String tabTag = tabHost.getCurrentTabTag();
		if (tabTag != null) {
			outState.putString("currentTab", tabTag);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String tabTag = savedInstanceState.getString("currentTab");
		if (tabTag != null) {
			tabHost.setCurrentTabByTag(tabTag);
		}
		// A saved tag wins. The defaults apply only when no tab is current, with defaultTabTag
		// checked before defaultTabIndex.
		if (tabHost.getCurrentTab() < 0) {
			if (defaultTabTag != null) {
				tabHost.setCurrentTabByTag(defaultTabTag);
			}
			else if (defaultTabIndex >= 0) {
				tabHost.setCurrentTab(defaultTabIndex);
			}
		}
	}
	
	// 没有选中的标签时默认选中第一个
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after restore, so it selects tab 0 only when neither saved state nor a default
		// chose a tab.
		if (tabHost.getCurrentTab() == -1) {
			tabHost.setCurrentTab(0);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
