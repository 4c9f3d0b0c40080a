/*
 * Displays one account ledger entry that the caller passes in as a serialized ChargeData extra,
 * labelled by a separate type extra. The ChargeData extra must be present, because its getters are
 * called with no null check.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.MyPayListRequest.QueryMyPayListResponse.ChargeData;

/**
 * 账户明细中一条记录的详情
 */
public class AccountSubItemDetailActivity extends RootActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_subitem_detail);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview)).setText(R.string.account_detail_text);

		ChargeData data = (ChargeData) getIntent().getSerializableExtra("ChargeData");
		// type: "1" 收入, "2" 充值, "3" 消费
		String type = getIntent().getStringExtra("type");
		// Any type other than "1" or "2", including a missing one, is shown as 消费. For example "2"
		// gives 充值, and the item line then reads 充值项目.
		String typeName = "1".equals(type) ? "收入" : "2".equals(type) ? "充值" : "消费";
		((TextView) findViewById(R.id.tv_pipe_no)).setText("流水号：" + data.getDealid());
		((TextView) findViewById(R.id.tv_type)).setText("类型：" + typeName);
		((TextView) findViewById(R.id.tv_amount)).setText("金额：" + data.getValue() + "元");
		((TextView) findViewById(R.id.tv_item_type)).setText("订单号：" + data.getOrderid());
		((TextView) findViewById(R.id.tv_item_value)).setText(typeName + "项目：" + data.getRmrk());
		((TextView) findViewById(R.id.tv_create_time)).setText("时间：" + data.getTime());
		((TextView) findViewById(R.id.tv_balance)).setText("余额：" + data.getBalance() + "元");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
