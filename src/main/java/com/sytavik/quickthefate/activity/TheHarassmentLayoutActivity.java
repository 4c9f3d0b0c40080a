/*
 * Shows the signed-in user's do-not-disturb switch, starting from the user's isharass value, and
 * sends that one field to the server as "1" or "0" on each toggle. On success the new value is
 * written into AppState.user, and the whole user is stored again as JSON under "xluservo". On
 * failure the switch is turned back without sending another request. A loading dialog covers each
 * request and is dismissed in its callback.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.json.GsonProvider;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.store.PreferenceStore;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 免打扰：isharass "1" 开启，"0" 关闭
 */
public class TheHarassmentLayoutActivity extends RootActivity implements OnClickListener, OnCheckedChangeListener {

	private CheckBox harassmentSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.the_harassment_layout);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview)).setText(R.string.the_harassment_text);

		harassmentSwitch = (CheckBox) findViewById(R.id.the_harassment_switch);
		// Only the exact string "1" counts as on; null or any other value leaves the switch off.
		harassmentSwitch.setChecked("1".equals(AppState.user.getIsharass()));
		harassmentSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		// The value is fixed here so the callback writes back the same string it sent, even if the
		// switch changes again meanwhile.
		final String value = isChecked ? "1" : "0";
		new UpdateUserItemRequest(AppState.user.getUserid(), "isharass", value).StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess()) {
					AppState.user.setIsharass(value);
					// Storing the full user after the change keeps the saved JSON matching
					// AppState.user, including the new isharass value.
					PreferenceStore.getInstance().putString("xluservo", GsonProvider.getGson().toJson(AppState.user));
					AppUtils.showCenterToastText(TheHarassmentLayoutActivity.this, isChecked ? "已开启免打扰" : "已关闭免打扰");
				} else {
					// 没改成功时恢复原来的状态
					harassmentSwitch.setOnCheckedChangeListener(null);
					// The listener is detached around this setChecked, so restoring the old state
					// does not call onCheckedChanged and send a second request.
					harassmentSwitch.setChecked(!isChecked);
					harassmentSwitch.setOnCheckedChangeListener(TheHarassmentLayoutActivity.this);
					AppUtils.showCenterToastText(TheHarassmentLayoutActivity.this, result.getMsg());
				}
			}
		});
		showLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
