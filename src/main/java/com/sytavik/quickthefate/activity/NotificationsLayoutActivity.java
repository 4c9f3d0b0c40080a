/*
 * Shows one checkbox for the user's reminder setting and sends it to the server when it changes or
 * when OK is pressed. Once the server accepts the value, it is written into AppState.user and the
 * whole user object is saved as JSON in preferences.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.store.PreferenceStore;
import com.common.json.GsonProvider;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.request.NotificationsLayoutRequest;

/**
 * 提醒
 * 
 */
public class NotificationsLayoutActivity extends RootActivity implements
		OnClickListener {

	private ImageButton leftButton;
	private TextView titleView;
	private CheckBox reminderCheckBox;
	/**
	 * Mirrors the checkbox as "1" for checked and "0" for unchecked, and is the value sent to the
	 * server.
	 */
	private String reminderValue = "0";
	private Button okButton;
	private NotificationsLayoutRequest reminderRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_layout);
		initViews();
	}

	public void initViews() {
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.notifications_text);

		reminderCheckBox = (CheckBox) findViewById(R.id.read_my_people_switch);
		reminderCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						if (isChecked) {
							reminderValue = "1";
						} else {
							reminderValue = "0";
						}
						// A request is sent only when the new value differs from the stored one.
						// The initial setChecked below fires this listener when the stored value
						// is "1", but then the values match, so nothing is sent.
						if (AppState.user != null
								&& !reminderValue.equals(AppState.user
										.getIsreminded())) {
							showDialog(1000);
							updateReminder(AppState.user.getUserid(),
									reminderValue);
						}
					}
				});
		if (AppState.user != null) {
			reminderCheckBox.setChecked(("1").equals(AppState.user
					.getIsreminded()));
		}

		okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
	}

	private void updateReminder(String id, final String reminder) {
		reminderRequest = new NotificationsLayoutRequest(id, reminder);
		reminderRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// The loading dialog is closed first on both branches; the stored user is changed
				// only after the server accepts the value.
				reminderRequest = null;
				showDialog(1001);
				if (result.isSuccess()) {
					saveReminder(reminder);
					AppUtils.showCenterToastText(
							NotificationsLayoutActivity.this, "修改看过我的人成功.");
				} else {
					showDialog(1001);
					AppUtils.showCenterToastText(
							NotificationsLayoutActivity.this, result.getMsg());
				}
			}
		});
	}

	private void saveReminder(final String reminder) {
		// Updates the in-memory user, then saves the whole user object as JSON under the key
		// xluservo.
		AppState.user.setIsreminded(reminder);
		String dataJson = GsonProvider.getGson().toJson(
				AppState.user);
		PreferenceStore pref = PreferenceStore.getInstance();
		pref.putString("xluservo", dataJson);
	}

	public void goBack() {
		this.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			if (AppState.user == null) {
				break;
			}
			showDialog(1000);
			// Sends the current checkbox value again, even when it matches the stored setting.
			updateReminder(AppState.user.getUserid(), reminderValue);
			break;
		case R.id.left_btn:
			goBack();
			break;
		default:
			break;
		}
	}
}
