/*
 * Signs a user in by phone number and password. The inputs are checked on the device before a
 * login request is sent. On success the returned user object goes into AppState.user and is saved
 * as JSON under "xluservo", then TabMainActivity opens and this screen closes. On failure the
 * server message is shown. The title-bar link and the forgot-password text open other screens, and
 * two Back presses within two seconds close this one.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.json.GsonProvider;
import com.common.store.PreferenceStore;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.LoginXlUserRequest;
import com.sytavik.quickthefate.request.LoginXlUserRequest.LoginXlUserResponse;
import com.sytavik.quickthefate.util.AppUtils;

public class TheLoginLayoutActivity extends RootActivity implements View.OnClickListener{
	private TextView titleView,registerLink,forgotPasswordView;
	private EditText phoneEdit,passwordEdit;
	private Button okButton;
	
	private String password,phone;
	
	/**
	 * Holds the last successful login result and is read in the result callback.
	 */
	private LoginXlUserResponse loginResponse;
	/**
	 * A new request replaces this field on each login call, and it is cleared once a login
	 * succeeds.
	 */
	private LoginXlUserRequest loginRequest;
	/**
	 * Starts at 0, so the first Back press always lands in the toast branch, because the current
	 * time minus 0 is far above 2000.
	 */
	private long lastBackPressTime = 0;
	
	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.the_login_layout);
		
		initViews();
	}
	
	 public void initViews() {
		registerLink = (TextView)findViewById(R.id.right4_btn);
		registerLink.setVisibility(View.VISIBLE);
		registerLink.setText(R.string.registered_text);
		registerLink.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.quick_edge_text);
		
		phoneEdit = (EditText)findViewById(R.id.phone_edittext);
		passwordEdit = (EditText)findViewById(R.id.password_edit);
		passwordEdit.addTextChangedListener(passwordWatcher);
		 
		okButton = (Button)findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		
		forgotPasswordView = (TextView)findViewById(R.id.forgot_password_view);
		forgotPasswordView.setOnClickListener(this);
	}
	 
	 /**
		 * 登陆
		 */
		private void login(String password,String phone){
			// Arguments arrive as (password, phone), which matches the request constructor's
			// order.
			loginRequest = new LoginXlUserRequest(password, phone);
			loginRequest.StartRequest(new ResultCallback() {
				
				@Override
				public void onResult(ResponseResult result) {
					// All three tests must pass. Any other result goes to the else branch, which
					// shows result.getMsg().
					if (result.isSuccess() && result.getData()!=null && result.getData() instanceof LoginXlUserResponse) {
						loginRequest = null;
						loginResponse = (LoginXlUserResponse) result.getData();
						
						AppState.user = loginResponse.getXluservo();
						/**
						 * 保存数据到SharedPreferences
						 */
						String userData = GsonProvider.getGson().toJson(loginResponse.getXluservo());
						// This key is also written by the recording screen, so both screens keep
						// the same stored user JSON.
						PreferenceStore.getInstance().putString("xluservo", userData);
						showDialog(1001);
						AppUtils.showCenterToast(TheLoginLayoutActivity.this, R.string.there11_text);
						// AppState.user and the stored JSON are already set at this point. If the
						// user object is null, the screen stays open after the toast.
						if (loginResponse.getXluservo()!=null) {
							Intent it = new Intent(TheLoginLayoutActivity.this,TabMainActivity.class);
							startActivity(it);
							TheLoginLayoutActivity.this.finish();
						}
						
					}
					else {
						showDialog(1001);
						AppUtils.showCenterToastText(TheLoginLayoutActivity.this, result.getMsg());
					}
				}
			});
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A repeat count of 0 means that holding the key down does not count as extra presses.
			if (keyCode == KeyEvent.KEYCODE_BACK   && event.getRepeatCount() == 0   ) { 

				long currentTime = System.currentTimeMillis();
				// Example: a press at t=10000 and another at t=11500 differ by 1500, which is
				// under 2000, so the screen finishes. A second press at t=12500 only resets the
				// timer and shows the toast again.
				if ( currentTime - lastBackPressTime < 2000 ){ 
				this.finish();
				}
				else {
				lastBackPressTime = currentTime;
				AppUtils.showCenterToast(this, R.string.pressAgainExit);
				}
				}
			return false;
		}

		@Override
		public void onClick(View v) {
			Intent it = null;
			switch (v.getId()) {
			case R.id.ok_btn:
				phone = phoneEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				
				// The empty check runs before isValidPhone, so that check never sees an empty
				// string.
				if (phone.length()==0 || !AppUtils.isValidPhone(phone)) {
					AppUtils.showCenterToast(this, R.string.phone_text);
					break;
				}
				
				// The password must be 6 to 16 characters long, inclusive, and alphanumeric. For
				// example, "abc12" fails on length.
				if (password.length()==0 || password.length()<6 || password.length()>16
					|| !AppUtils.isAlphanumeric(password)) {
					AppUtils.showCenterToast(this, R.string.password_validation_text);
					break;
				}
				
				// This is paired with showDialog(1001), which is called in both branches of the
				// login result.
				showDialog(1000);
				login(passwordEdit.getText().toString().trim(), phoneEdit.getText().toString().trim());
				break;
			case R.id.right4_btn:
				it = new Intent(this,RegisteredFirstLayoutActivity.class);
				startActivity(it);
				break;
			case R.id.forgot_password_view:
				it = new Intent(this,ForgotPasswordLayoutActivity.class);
				startActivity(it);
				break;
			}
		}

}
