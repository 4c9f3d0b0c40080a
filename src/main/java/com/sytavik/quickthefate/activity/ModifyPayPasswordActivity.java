/*
 * Lets a signed-in user change the payment password. The confirm button validates three fields and
 * compares the old entry with the password held in AppState.user. It then sends the new value
 * through UpdateUserItemRequest. The request callback shows dialog 1001 and toasts the outcome
 * using a label from the modify_information array; on success it writes the new password into
 * AppState.user and persists the serialized user. initViews must run before any click, since it
 * loads that array and wires the views.
 */
package com.sytavik.quickthefate.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.common.json.GsonProvider;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.store.PreferenceStore;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * <p>
 * 动态布局--修改支付密码
 * </p>
 * 
 */
public class ModifyPayPasswordActivity extends RootActivity implements
		OnClickListener {

	// 左侧按钮
	private ImageButton leftButton;
	// 标题文本
	private TextView titleTextView;

	// 原密码
	private EditText originalPasswordEdit;
	// 新密码
	private EditText newPasswordEdit;
	// 再次输入新密码
	private EditText confirmPasswordEdit;
	// 确定按钮
	private Button okButton;

	private Resources resources;
	/**
	 * Loaded in initViews; getActionLabel reads index 17, so the array needs at least 18 entries.
	 */
	private String[] modifyInformation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.modify_login_password_layout);

		initViews();
	}

	public void initViews() {

		resources = this.getResources();
		modifyInformation = resources
				.getStringArray(R.array.modify_information);

		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.login_password_change_text);

		originalPasswordEdit = (EditText) findViewById(R.id.original_password_edittext);
		AppUtils.setFocusBackground(originalPasswordEdit);
		newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
		AppUtils.setFocusBackground(newPasswordEdit);
		confirmPasswordEdit = (EditText) findViewById(R.id.ok_new_password_edit);
		AppUtils.setFocusBackground(confirmPasswordEdit);
		okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
	}

	private void updateLocalUser(String key, String value) {
		// Only the paypassword key changes the in-memory user; any other key still re-saves the
		// unchanged user.
		if (key.equals("paypassword")) {
			AppState.user.setPaypassword(value);
		}
		String json = GsonProvider.getGson().toJson(AppState.user);
		// The whole user object is stored as JSON under xluservo, replacing the previous copy.
		PreferenceStore.getInstance().putString("xluservo", json);
	}

	/**
	 * Static field holding the pending request; it is set to null only when the request succeeds,
	 * so after a failure it stays referenced until the next attempt replaces it.
	 */
	private static UpdateUserItemRequest payPasswordRequest;

	private void changePayPassword(String userId, final String key,
			final String value) {
		payPasswordRequest = new UpdateUserItemRequest(userId, key,
				value);
		payPasswordRequest.StartRequest(new ResultCallback() {

			@Override
			public void onResult(ResponseResult result) {
				// Both branches show dialog 1001; only success clears the static request and
				// updates the local user, after its toast.
				if (result.isSuccess()) {
					showDialog(1001);
					payPasswordRequest = null;
					Toast.makeText(ModifyPayPasswordActivity.this,
							"修改" + getActionLabel(key) + "成功",
							Toast.LENGTH_SHORT).show();
					updateLocalUser(key, value);
				} else {
					showDialog(1001);
					Toast.makeText(ModifyPayPasswordActivity.this,
							"修改" + getActionLabel(key) + "失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Maps an item key to its display text; only paypassword is mapped, to entry 17, and any other
	 * key gives null.
	 */
	private String getActionLabel(String type) {
		if (type.equals("paypassword"))
			return modifyInformation[17];
		else
			return null;
	}

	/**
	 * <p>
	 * 结束activity
	 * </p>
	 */
	public void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and returns false without calling the superclass;
		// other keys are delegated.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确定
		case R.id.ok_btn:
			// Each field must be 6 to 16 characters, counting spaces, and its trimmed text must be
			// alphanumeric per AppUtils; for example abc123 passes and abc12 fails on length. A
			// failure in any field shows the same validation toast.
			if(originalPasswordEdit.length() != 0 && originalPasswordEdit.length() >= 6 && originalPasswordEdit.length() <= 16 && AppUtils.isAlphanumeric(originalPasswordEdit.getText().toString().trim())) {
				if(newPasswordEdit.length() != 0 && newPasswordEdit.length() >= 6 && newPasswordEdit.length() <= 16 && AppUtils.isAlphanumeric(newPasswordEdit.getText().toString().trim())) {
					if(confirmPasswordEdit.length() != 0 && confirmPasswordEdit.length() >= 6 && confirmPasswordEdit.length() <= 16 && AppUtils.isAlphanumeric(confirmPasswordEdit.getText().toString().trim())) {
						// The old password is checked locally against AppState.user, so no request
						// is sent when it differs.
						if(!originalPasswordEdit.getText().toString().trim().equals(AppState.user.getPaypassword())) {
							AppUtils.showCenterToastText(ModifyPayPasswordActivity.this, "原支付密码错误");
						} else if(newPasswordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim())) {
							// Dialog 1000 is shown before the asynchronous request; the callback
							// later shows 1001.
							showDialog(1000);
							// The trimmed confirmation text is sent, which equals the trimmed new
							// password at this point.
							this.changePayPassword(AppState.user.getUserid(), "paypassword", 
									confirmPasswordEdit.getText().toString().trim());
						} else {
							AppUtils.showCenterToast(ModifyPayPasswordActivity.this, R.string.ok_password_hint);
						}
					} else {
						AppUtils.showCenterToast(ModifyPayPasswordActivity.this, R.string.password_validation_text);
					}
				} else {
					AppUtils.showCenterToast(ModifyPayPasswordActivity.this, R.string.password_validation_text);
				}
			} else {
				AppUtils.showCenterToast(ModifyPayPasswordActivity.this, R.string.password_validation_text);
			}
			break;
		case R.id.left_btn:
			goBack();
			break;
		}
	}
}
