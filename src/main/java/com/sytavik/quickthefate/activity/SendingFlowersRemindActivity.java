/*
 * Shows a fixed notice screen: a title, a message built by AppUtils.formatHtmlString from
 * R.string.text20 with the number 10, and an OK button that closes the screen.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * @category 派送鲜花提示
 */
public class SendingFlowersRemindActivity extends RootActivity implements
		OnClickListener {

	private TextView payTextView;
	private Button okButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView; once content has been
		// added, Android throws instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sending_flowers_remind);

		initViews();

	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.warm1_prompt_text);

		payTextView = (TextView) findViewById(R.id.txtchgedpay);
		payTextView.setText(AppUtils.formatHtmlString(this, R.string.text20,
				Integer.valueOf(10)));

		okButton = (Button) findViewById(R.id.btnok);
		okButton.setText(R.string.ok_btn);
		okButton.setOnClickListener(this);
	}

	public void closeScreen() {
		SendingFlowersRemindActivity.this.finish();
	}

	/**
	 * Back returns true without finishing, so the key is consumed and does not close this screen.
	 * The OK button closes it through closeScreen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnok:
			closeScreen();
			break;

		default:
			break;
		}
	}

}
