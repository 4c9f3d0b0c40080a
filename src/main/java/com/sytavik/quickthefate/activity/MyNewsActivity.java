/*
 * Menu screen for the user's messages. Each row starts one list screen (call requests, dynamic
 * messages, received flowers, received hook-ups, system messages), and the back button closes this
 * screen. It holds no state: all work is in onClick, which dispatches on the clicked view's id.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.dynamic.DynamicMessageListActivity;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 我的消息：通话申请、动态消息、收到的鲜花、收到的勾搭、系统消息
 */
public class MyNewsActivity extends RootActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_news_layout);

		initViews();
	}

	public void initViews() {
		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.my_news_text);

		// Every row goes to the same onClick, so a new row needs both a listener here and a
		// matching case there.
		findViewById(R.id.call_apply_layout).setOnClickListener(this);
		findViewById(R.id.dynamic_message_layout).setOnClickListener(this);
		findViewById(R.id.flowers_total_layout).setOnClickListener(this);
		findViewById(R.id.hookup_total_layout).setOnClickListener(this);
		findViewById(R.id.system_message_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids with no case fall through and nothing happens.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.call_apply_layout:
			AppUtils.startActivityClearTop(this, CallApplyLayoutActivity.class);
			break;
		case R.id.dynamic_message_layout:
			AppUtils.startActivityClearTop(this, DynamicMessageListActivity.class);
			break;
		case R.id.flowers_total_layout:
			AppUtils.startActivityClearTop(this, ReceiveFlowersActivity.class);
			break;
		case R.id.hookup_total_layout:
			AppUtils.startActivityClearTop(this, ReceivedHookUpActivity.class);
			break;
		case R.id.system_message_layout:
			AppUtils.startActivityClearTop(this, SystemMessageActivity.class);
			break;
		}
	}
}
