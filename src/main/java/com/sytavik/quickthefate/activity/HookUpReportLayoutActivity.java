/*
 * Form for reporting another user, whose userid and nickName come from intent extras. The title
 * bar's right button sends the trimmed text through ToReportRequest while a loading dialog is
 * shown. On success it shows a toast and closes; on failure it shows the server message and keeps
 * the text for another try.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.ToReportRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 举报用户
 */
public class HookUpReportLayoutActivity extends RootActivity implements OnClickListener {

	private EditText reportEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hook_up_report_layout);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		// A missing nickName extra is joined into the title as "null".
		titleTextView.setText(getString(R.string.to_report_text) + " " + getIntent().getStringExtra("nickName"));

		TextView submitView = (TextView) findViewById(R.id.right4_btn);
		submitView.setVisibility(View.VISIBLE);
		submitView.setText(R.string.submit_text);
		submitView.setOnClickListener(this);

		reportEdit = (EditText) findViewById(R.id.report_edittext);
	}

	private void report(String content) {
		// The target's extras are read from the launching intent at submit time rather than stored
		// in onCreate.
		new ToReportRequest(AppState.user.getUserid(), AppState.user.getUsername(), getIntent().getStringExtra("userid"),
				getIntent().getStringExtra("nickName"), content).StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess()) {
					AppUtils.showCenterToastText(HookUpReportLayoutActivity.this, "举报成功");
					finish();
				} else {
					AppUtils.showCenterToastText(HookUpReportLayoutActivity.this, result.getMsg());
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
		case R.id.right4_btn:
			String content = reportEdit.getText().toString().trim();
			// Text made only of spaces trims to empty and is rejected with the reason hint.
			if (content.length() == 0) {
				AppUtils.showCenterToast(this, R.string.to_report_reason_hint);
			} else {
				report(content);
			}
			break;
		}
	}
}
