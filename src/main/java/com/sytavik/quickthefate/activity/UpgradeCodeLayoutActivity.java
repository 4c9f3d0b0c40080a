/*
 * Shows a screen for entering an upgrade code. The back button and the back key both finish the
 * activity. The OK button only checks that the trimmed code is not empty and shows a centred hint
 * toast when it is; a non-empty code leads to no further action here.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;

public class UpgradeCodeLayoutActivity extends RootActivity implements View.OnClickListener{
	private TextView titleView;
	private ImageButton backButton;
	private EditText codeEditText;
	private Button okButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_code_layout);
		initViews();
	}
	
	public void initViews(){
		backButton = (ImageButton)findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView=(TextView)findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.vip_permissions_text);
		
		codeEditText=(EditText)findViewById(R.id.upgrade_code_editext);
		okButton=(Button)findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
	}
	
	public void exitPage(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// For the back key, super.onKeyDown is not called; exitPage finishes the activity.
			exitPage();
			result=false;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			// Trimming makes whitespace-only input count as empty, so it also triggers the hint
			// toast.
			String code=codeEditText.getText().toString().trim();
			if (code.length()==0) {
				AppUtils.showCenterToast(this, R.string.vip_upgrade1_code_hint);
			}
			break;
		case R.id.left_btn:
			exitPage();
			break;
		default:
			break;
		}
	}
}
