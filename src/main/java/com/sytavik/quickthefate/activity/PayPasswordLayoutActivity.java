/*
 * Sets the first payment password for the logged-in user. If AppState.user already has one, it
 * forwards to ModifyPayPasswordActivity and closes before any layout is set. Otherwise the OK
 * button validates the two fields and sends an UpdateUserItemRequest for the "paypassword" field.
 * On success it updates the in-memory user and stores it as JSON under "xluservo".
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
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
 * 设置支付密码；已设置过的进入修改支付密码
 */
public class PayPasswordLayoutActivity extends RootActivity implements OnClickListener {

	private EditText passwordEdit, confirmEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView; the early return keeps the lookups below from running
		// against a layout that was never set.
		if (!AppUtils.isNullOrEmpty(AppState.user.getPaypassword())) {
			startActivity(new Intent(this, ModifyPayPasswordActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.pay_password_layout);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview)).setText(R.string.pay_password_text);

		passwordEdit = (EditText) findViewById(R.id.password_edit);
		confirmEdit = (EditText) findViewById(R.id.ok_confirm_password_edit);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	/**
	 * The loading dialog is shown after the request starts, and the callback dismisses it on both
	 * success and failure.
	 */
	private void savePayPassword(final String password) {
		new UpdateUserItemRequest(AppState.user.getUserid(), "paypassword", password).StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess()) {
					// The local copy changes only after the server accepts, so a failed request
					// leaves the stored user as it was.
					AppState.user.setPaypassword(password);
					PreferenceStore.getInstance().putString("xluservo", GsonProvider.getGson().toJson(AppState.user));
					AppUtils.showCenterToastText(PayPasswordLayoutActivity.this, "设置支付密码成功");
					finish();
				} else {
					AppUtils.showCenterToastText(PayPasswordLayoutActivity.this, result.getMsg());
				}
			}
		});
		showLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.ok_btn:
			String password = passwordEdit.getText().toString().trim();
			// Rule: 6 to 16 characters after trimming, and alphanumeric as AppUtils judges it;
			// e.g. "abc12" (5 characters) fails and "abc123" passes the length check.
			if (password.length() < 6 || password.length() > 16 || !AppUtils.isAlphanumeric(password)) {
				AppUtils.showCenterToast(this, R.string.password_validation_text);
			} else if (!password.equals(confirmEdit.getText().toString().trim())) {
				AppUtils.showCenterToast(this, R.string.ok_password_hint);
			} else {
				savePayPassword(password);
			}
			break;
		}
	}
}
