/*
 * Hosts three tabs, each running its own activity, and keeps a badge with the unread push total on
 * the contact tab. One receiver serves two actions: Constant.PUST_ACTION redraws the badge and
 * "Update_UI" closes this activity. refreshUnread is public so MenuContactTab can call it after
 * clearing the count.
 */
package com.sytavik.quickthefate.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.Constant;
import com.sytavik.quickthefate.model2.PushMsgCountHelper;

/**
 * 主页：发现、联系人、个人中心三个 Tab。收到推送时在联系人 Tab 上显示未读数，退出登录时关闭。
 */
public class TabMainActivity extends CustomTabActivity {

	// 联系人 Tab 上的未读数
	private TextView unreadView;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 设置页退出登录时发出 "Update_UI"
			if ("Update_UI".equals(intent.getAction())) {
				finish();
			} else {
				refreshUnread();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab("found", R.drawable.found_f, R.drawable.found_n, MenuFoundTab.class);
		View contactIndicator = addTab("contact", R.drawable.contact_f, R.drawable.contact_n, MenuContactTab.class);
		// Only the contact tab's badge is kept; the other indicators are not referenced after
		// creation.
		unreadView = (TextView) contactIndicator.findViewById(R.id.tv_total_unread_num);
		addTab("personal", R.drawable.personal_f, R.drawable.personal_n, MenuPersonalCenterTab.class);

		IntentFilter filter = new IntentFilter(Constant.PUST_ACTION);
		// Both actions share one filter, so the receiver must tell them apart by action.
		filter.addAction("Update_UI");
		registerReceiver(receiver, filter);
	}

	/**
	 * Builds one indicator from tab_view with an icon that switches on the selected state.
	 * StateListDrawable uses the first state that matches, and the empty set matches everything,
	 * so it must be added last. The order of the addTab calls sets the order of the tabs.
	 */
	private View addTab(String tag, int selectedIcon, int normalIcon, Class<?> cls) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(selectedIcon));
		icon.addState(new int[] {}, getResources().getDrawable(normalIcon));
		((ImageView) indicator.findViewById(R.id.icon)).setImageDrawable(icon);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, cls)));
		return indicator;
	}

	/**
	 * 显示推送消息的未读总数，没有时隐藏
	 */
	public void refreshUnread() {
		// Same rule as the contact tab's own badge: hidden at zero, "99+" above 99, so both show
		// the same value.
		int count = PushMsgCountHelper.getTotalCount(this);
		unreadView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUnread();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
