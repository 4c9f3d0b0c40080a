/*
 * Shows the contact tab: a set of rows that each open another screen, plus a badge with the unread
 * push-message total. The badge is recomputed from PushMsgCountHelper when a push broadcast
 * arrives and on every resume. Opening the messages row clears the count and also asks the
 * enclosing TabMainActivity to redraw its own badge, so the two badges stay in step. The receiver
 * is registered in onCreate and unregistered in onDestroy, and that pairing must be kept.
 */
package com.sytavik.quickthefate.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.dynamic.DynamicListActivity;
import com.sytavik.quickthefate.model2.Constant;
import com.sytavik.quickthefate.model2.PushMsgCountHelper;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 联系人
 */
public class MenuContactTab extends RootActivity implements OnClickListener {

	// 我的消息的未读数
	private TextView newsCountView;

	/**
	 * Listens for Constant.PUST_ACTION and only redraws the badge; the intent's contents are not
	 * read.
	 */
	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnread();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_contact_tab);

		initViews();
		// Registered after initViews so newsCountView is already assigned when a broadcast calls
		// refreshUnread.
		registerReceiver(pushReceiver, new IntentFilter(Constant.PUST_ACTION));
	}

	public void initViews() {
		TextView titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.the_contact_text);

		newsCountView = (TextView) findViewById(R.id.tv_my_message_num);

		findViewById(R.id.dynamic_layout).setOnClickListener(this);
		findViewById(R.id.my_news_layout).setOnClickListener(this);
		findViewById(R.id.read_my_layout).setOnClickListener(this);
		findViewById(R.id.my_focus_layout).setOnClickListener(this);
		findViewById(R.id.attention_my_layout).setOnClickListener(this);
		findViewById(R.id.contact_me_layout).setOnClickListener(this);
		findViewById(R.id.my_blacklist_layout).setOnClickListener(this);
	}

	/**
	 * Badge rule: hidden at zero or below, the exact number up to 99, and "99+" above that; e.g. 5
	 * shows "5" and 150 shows "99+".
	 */
	private void refreshUnread() {
		int count = PushMsgCountHelper.getTotalCount(this);
		newsCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		newsCountView.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUnread();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(pushReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dynamic_layout:
			AppUtils.startActivityClearTop(this, DynamicListActivity.class);
			break;
		case R.id.my_news_layout:
			// 进入我的消息即视为已读
			PushMsgCountHelper.clear(this);
			// Redrawn at once so the cleared badge does not wait for the next resume or push.
			refreshUnread();
			// getParent is the hosting activity only when this tab runs inside TabMainActivity;
			// the check guards the cast when it is started any other way.
			if (getParent() instanceof TabMainActivity) {
				((TabMainActivity) getParent()).refreshUnread();
			}
			AppUtils.startActivityClearTop(this, MyNewsActivity.class);
			break;
		case R.id.read_my_layout:
			AppUtils.startActivityClearTop(this, ReadMyActivity.class);
			break;
		case R.id.my_focus_layout:
			AppUtils.startActivityClearTop(this, MyFocusActivity.class);
			break;
		case R.id.attention_my_layout:
			AppUtils.startActivityClearTop(this, AttentionMyActivity.class);
			break;
		case R.id.contact_me_layout:
			AppUtils.startActivityClearTop(this, ContactMeActivity.class);
			break;
		case R.id.my_blacklist_layout:
			AppUtils.startActivityClearTop(this, MyBlacklistActivity.class);
			break;
		}
	}
}
