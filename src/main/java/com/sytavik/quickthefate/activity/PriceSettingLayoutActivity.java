/*
 * Lets the user change their price. The current price is shown from AppState.user, and input is
 * limited to decimals. A value from 1 to 100 is sent as the "price" field in an
 * UpdateUserItemRequest. On success the in-memory user is updated and saved as JSON in
 * preferences, and the screen closes; on failure a toast is shown and the screen stays open.
 * Dialog 1000 is shown before the request and dialog 1001 in both result branches.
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
import com.common.store.PreferenceStore;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.util.AppUtils;

public class PriceSettingLayoutActivity extends RootActivity implements OnClickListener{

	private ImageButton backButton;
	private TextView titleView;
	private TextView currentPriceView;
	private EditText priceEdit; 
	private Button okButton;
	/**
	 * getFieldLabel reads index 19, so the modify_information array needs at least 20 entries.
	 */
	private String[] modifyItems;
	private Resources resources;
	
	/**
	 * Static, so it is shared by all instances; each submit replaces it, and only a successful
	 * result clears it.
	 */
	private static UpdateUserItemRequest updateRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_setting_layout);
		initViews();
	}
	
	public void initViews(){
		resources = getResources();
		modifyItems = resources.getStringArray(R.array.modify_information);
		backButton = (ImageButton)findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.the2_cardholder_name_text);
		
		priceEdit = (EditText)findViewById(R.id.priceview_editext_price);
		AppUtils.limitDecimalInput(priceEdit);
		currentPriceView = (TextView) findViewById(R.id.current_price_view);
		// The current price is filled in only when a user is set; otherwise the layout's own text
		// stays.
		if(AppState.user != null){
			currentPriceView.setText(AppUtils.formatHtmlString(this, R.string.text21, AppState.user.getPrice().toString().trim()));
		}
		okButton = (Button)findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
	}
	
	private void saveLocalPrice(String mFiled, String mValue) {
		// On "price" the value goes into price; then the whole user is stored as JSON under
		// "xluservo".
		if (mFiled.equals("price")) {

			AppState.user.setPrice(mValue);
		}
		String userResult = GsonProvider.getGson().toJson(AppState.user);
		PreferenceStore.getInstance().putString("xluservo", userResult);
	}
	
	private void submitPriceUpdate(String userId, final String mFiled, final String mValue){
		updateRequest = new UpdateUserItemRequest(userId, mFiled, mValue);
		updateRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// On success the toast is shown and the price is saved locally before finish;
				// saveLocalPrice relies on AppState.user being non-null, which onClick checks
				// before submitting.
				if (result.isSuccess()) {
					showDialog(1001);
					updateRequest = null;
					Toast.makeText(PriceSettingLayoutActivity.this, "修改" + getFieldLabel(mFiled) + "成功", Toast.LENGTH_SHORT).show();
					saveLocalPrice(mFiled, mValue);
					finish();
				}else{
					showDialog(1001);
					Toast.makeText(PriceSettingLayoutActivity.this, "修改" + getFieldLabel(mFiled) + "失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private String getFieldLabel(String mFiled){
		if (mFiled.equals("price")) {
			return modifyItems[19];
		}
		// Any field other than "price" gives null, so the toast would read "修改null…".
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void goBack(){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			goBack();
			break;
			
		case R.id.ok_btn:
			String priceEditString = priceEdit.getText().toString();
			if (priceEditString.length() == 0) {
				AppUtils.showCenterToast(this, R.string.price_hint);
				break;
			}
			// Double.valueOf throws NumberFormatException on text that is not a number, so this
			// relies on the input filter set in initViews.
			Double mPrice = Double.valueOf(priceEditString);
			// Both bounds are inclusive: "0.5" and "100.5" are rejected, while "1" and "100" pass.
			if (mPrice < 1 || mPrice > 100) {
				AppUtils.showCenterToast(this, R.string.price1_hint);
				break;
			}
			// With no user set, the tap does nothing and shows no message.
			if (AppState.user == null) {
				break;
			}
			showDialog(1000);
			// The text is sent as typed, not the parsed Double, so "5.50" is sent and stored as
			// "5.50".
			submitPriceUpdate(AppState.user.getUserid(), "price", priceEditString+"");
			break;
		default:
			break;
		}
	}
}
