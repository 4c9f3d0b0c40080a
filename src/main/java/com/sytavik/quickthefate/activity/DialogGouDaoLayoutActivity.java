/*
 * Confirmation dialog for hooking up with the user named by the nickName and userid extras. On
 * confirm, a ticked "don't ask again" box is saved both in the first_pref preferences and in
 * AppState.flag, and then GouDaRequest is sent. The callback hides the loading dialog, shows
 * either the success text or the server message, and closes the dialog in both cases.
 */
package com.sytavik.quickthefate.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.GouDaRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 勾搭确认对话框：确定后发出勾搭；勾选“不再提示”后以后直接勾搭
 */
public class DialogGouDaoLayoutActivity extends RootActivity implements OnClickListener {

	private String nickName;
	private String userid;
	private CheckBox hintCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_hook_up);

		nickName = getIntent().getStringExtra("nickName");
		userid = getIntent().getStringExtra("userid");

		((TextView) findViewById(R.id.txtchgedpay)).setText("确定要勾搭 " + nickName + " 吗？勾搭会用掉一次勾搭机会。");
		hintCheckBox = (CheckBox) findViewById(R.id.hint_radio);
		findViewById(R.id.btnok).setOnClickListener(this);
		findViewById(R.id.btncancel).setOnClickListener(this);
	}

	private void sendGouDa() {
		// dismissLoadingDialog in the callback relies on the result arriving after the
		// showLoadingDialog call below has run.
		new GouDaRequest(AppState.user.getUserid(), AppState.user.getUsername(), userid, nickName).StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess()) {
					AppUtils.showCenterToast(DialogGouDaoLayoutActivity.this, R.string.text55);
				} else {
					AppUtils.showCenterToastText(DialogGouDaoLayoutActivity.this, result.getMsg());
				}
				finish();
			}
		});
		showLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btncancel:
			finish();
			break;
		case R.id.btnok:
			if (hintCheckBox.isChecked()) {
				// 与个人主页读取的是同一个标识
				getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isChecked", true).commit();
				// Sets the in-memory flag as well as the stored one.
				AppState.flag = true;
			}
			sendGouDa();
			break;
		}
	}
}
