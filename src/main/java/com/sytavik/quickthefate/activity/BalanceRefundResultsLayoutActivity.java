/*
 * Shows a refund receipt built from the signed-in AppState.user, the moment this screen is created
 * (formatted as yyyy-MM-dd HH:mm in the device's time zone), and the amount extra from the caller.
 * AppState.user must be set before it opens. A missing amount extra is joined into the text as
 * "null".
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 余额退款结果
 */
public class BalanceRefundResultsLayoutActivity extends RootActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_refund_results_layout);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview)).setText(R.string.balance_refund_results_text);

		((TextView) findViewById(R.id.refund_people_view)).setText("退款人：" + AppState.user.getUsername());
		((TextView) findViewById(R.id.id_number_view)).setText("ID号：" + AppState.user.getUsercode());
		((TextView) findViewById(R.id.refund_of_time_view)).setText("申请时间："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		((TextView) findViewById(R.id.the_refund_amount_view)).setText("退款金额：" + getIntent().getStringExtra("amount") + "元");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
