/*
 * Resets a password in two steps. First it requests an SMS code for a valid phone number; then it
 * submits the phone, the code and a new password through ChangePasswordRequest. Both requests show
 * a loading dialog that their callbacks dismiss. A successful reset shows a toast and closes the
 * screen; failures show the server message and stay. The phone field is read again on every click,
 * so each step uses whatever number is typed at that moment.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.ChangePasswordRequest;
import com.sytavik.quickthefate.request.GetSMSCounselorVerifyCodeRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 忘记密码：短信验证码 + 新密码，成功后回到登录
 */
public class ForgotPasswordLayoutActivity extends RootActivity implements OnClickListener {

	private EditText phoneEdit, codeEdit, passwordEdit;
	private Button getCodeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);

		initViews();
	}

	/**
	 * Must run before any click, since onClick uses the fields set here.
	 */
	public void initViews() {
		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.forgot_password_text);

		phoneEdit = (EditText) findViewById(R.id.phone_edittext);
		codeEdit = (EditText) findViewById(R.id.verification_code_edit);
		passwordEdit = (EditText) findViewById(R.id.new_password_edit);
		getCodeButton = (Button) findViewById(R.id.getverificationcode_btn);
		getCodeButton.setOnClickListener(this);
		findViewById(R.id.btn_nextstep).setOnClickListener(this);
	}

	/**
	 * 验证码类型 "2" 为找回密码(注册用 "1")
	 */
	private void requestSmsCode(String phone) {
		// Disabled while the code request is in flight so repeated taps do not send several SMS;
		// the callback enables it again on success and failure alike.
		getCodeButton.setEnabled(false);
		new GetSMSCounselorVerifyCodeRequest(phone, "67479", "2").StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				getCodeButton.setEnabled(true);
				if (result.isSuccess()) {
					AppUtils.showCenterToastText(ForgotPasswordLayoutActivity.this, "验证码已发送");
				} else {
					AppUtils.showCenterToastText(ForgotPasswordLayoutActivity.this, result.getMsg());
				}
			}
		});
		showLoadingDialog();
	}

	private void changePassword(String phone, String code, String password) {
		new ChangePasswordRequest(phone, code, password).StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess()) {
					AppUtils.showCenterToastText(ForgotPasswordLayoutActivity.this, "密码已重置，请重新登录");
					finish();
				} else {
					AppUtils.showCenterToastText(ForgotPasswordLayoutActivity.this, result.getMsg());
				}
			}
		});
		showLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		String phone = phoneEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.getverificationcode_btn:
			if (!AppUtils.isValidPhone(phone)) {
				AppUtils.showCenterToast(this, R.string.phone_text);
			} else {
				requestSmsCode(phone);
			}
			break;
		case R.id.btn_nextstep:
			String code = codeEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();
			// The order of checks decides which single toast appears: phone first, then code, then
			// password.
			if (!AppUtils.isValidPhone(phone)) {
				AppUtils.showCenterToast(this, R.string.phone_text);
			} else if (code.length() == 0) {
				AppUtils.showCenterToast(this, R.string.input_verification_code_hint);
			} else if (password.length() < 6 || password.length() > 16 || !AppUtils.isAlphanumeric(password)) {
				AppUtils.showCenterToast(this, R.string.password_validation_text);
			} else {
				changePassword(phone, code, password);
			}
			break;
		}
	}
}
