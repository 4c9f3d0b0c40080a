/*
 * Lets the user change the login password. onClick validates the three inputs locally, then
 * changePassword sends UpdateSingleUserPasswordRequest with the stored user id. On success the new
 * password is written into AppState.user, the user is re-saved as JSON under the "xluservo"
 * preference key, and the screen finishes. On failure a toast is shown and the form stays open;
 * the back key and the title bar's left button both finish the activity.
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
import com.sytavik.quickthefate.request.UpdateSingleUserPasswordRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * <p>修改登录密码</p>
 */
public class ModifyLoginPasswordLayoutActivity extends RootActivity implements OnClickListener{
	// 左侧按钮
	private ImageButton leftButton;
	// 标题文本
	private TextView titleTextView;
	
	private Resources resources;
	/**
	 * Loaded from R.array.modify_information in initViews. getActionLabel reads entry 16, so the
	 * array needs at least 17 items.
	 */
	private String[] modifyInformation;
	// 原密码
	private EditText originalPasswordEdit;
	// 新密码
	private EditText newPasswordEdit;
	// 再次输入新密码
	private EditText confirmPasswordEdit;
	// 确定按钮
	private Button okButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_login_password_layout);
		initViews();
	}
	
	public void initViews() {
		
		resources = this.getResources();
		modifyInformation = resources.getStringArray(R.array.modify_information);
		
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		titleTextView = (TextView) findViewById(R.id.titlebar_textview); 
		titleTextView.setText("修改登录密码");
		
		originalPasswordEdit = (EditText) findViewById(R.id.original_password_edittext);
		newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
		confirmPasswordEdit = (EditText) findViewById(R.id.ok_new_password_edit);
		
		okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
	}
	
	/**
	 * Only the "password" key changes a field, but any key re-serializes the whole AppState.user
	 * and overwrites the stored "xluservo" JSON.
	 */
	private void updateLocalUser(String key, String value) {
		if(key.equals("password")) {
			AppState.user.setPassword(value);
		} 
		String json = GsonProvider.getGson().toJson(AppState.user);
		PreferenceStore.getInstance().putString("xluservo", json);
	}
	
	/**
	 * Static, so one slot is shared by every instance of this activity. Each submission replaces
	 * it, and only a successful response sets it back to null.
	 */
	private static UpdateSingleUserPasswordRequest passwordRequest;
	private void changePassword(String userId, String originalPassword, final String newPassword) {
		passwordRequest = new UpdateSingleUserPasswordRequest(userId, originalPassword, newPassword);
		passwordRequest.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				if(result.isSuccess()){
					// Dialog id 1000 was shown before the request was sent; id 1001 is shown on
					// both success and failure.
					showDialog(1001);
					passwordRequest = null;
					Toast.makeText(ModifyLoginPasswordLayoutActivity.this, "修改"+getActionLabel("password")+"成功", Toast.LENGTH_SHORT).show();
					updateLocalUser("password", newPassword);
					ModifyLoginPasswordLayoutActivity.this.finish();
				} else {
					showDialog(1001);
					Toast.makeText(ModifyLoginPasswordLayoutActivity.this, "修改"+getActionLabel("password")+"失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Returns the label used in the success and failure toasts for the "password" type, and null
	 * for any other type.
	 */
	private String getActionLabel(String type){
		if(type.equals("password"))
			return modifyInformation[16];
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
		// Back calls goBack and returns false; every other key keeps the default handling.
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
			String originalPassword = originalPasswordEdit.getText().toString().trim();
			String newPassword = newPasswordEdit.getText().toString().trim();
			String confirmPassword = confirmPasswordEdit.getText().toString().trim();
			
			// Each password must be 6 to 16 characters after trimming and pass
			// AppUtils.isAlphanumeric; for example, "abc12" has 5 characters and fails. Failures
			// of the original or the new password show the same validation toast. The confirmation
			// match is checked only after both pass, and a mismatch shows ok_password_hint.
			if(originalPassword.length() != 0 && 
					originalPassword.length() >= 6 && originalPassword.length() <= 16 &&
					AppUtils.isAlphanumeric(originalPassword)) {
				if(newPassword.length() != 0 && 
						newPassword.length() >= 6 && newPassword.length() <= 16 &&
						AppUtils.isAlphanumeric(newPassword)) {
					if(newPassword.equals(confirmPassword)) {
						showDialog(1000);
						changePassword(AppState.user.getUserid(), originalPassword, newPassword);
					} else {
						AppUtils.showCenterToast(ModifyLoginPasswordLayoutActivity.this, R.string.ok_password_hint);
					}
				}else {
					AppUtils.showCenterToast(ModifyLoginPasswordLayoutActivity.this, R.string.password_validation_text);
				}
			} else {
				AppUtils.showCenterToast(ModifyLoginPasswordLayoutActivity.this, R.string.password_validation_text);
			}
			break;
		case R.id.left_btn:
			goBack();
			break;
		}
	}
}
