/*
 * Send-flowers dialog. It checks the typed count against AppState.user's flower total and sends
 * UpdateFlowersRequest. On success it subtracts the count locally, saves the updated user as JSON
 * under xluservo, and returns the result to the caller. On failure the dialog stays open and shows
 * the server message, so the user can try again.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.common.json.GsonProvider;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.store.PreferenceStore;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.UpdateFlowersRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 送花对话框：送出的数量不能超过自己拥有的鲜花；成功后返回剩余的鲜花数 num 和本次送出的 number_of_send，取消时不返回数据
 */
public class DialogLayoutActivity extends RootActivity implements OnClickListener {

	private String nickName;
	private String userid;
	private TextView ownView;
	private EditText countEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);

		nickName = getIntent().getStringExtra("nickName");
		userid = getIntent().getStringExtra("userid");

		((TextView) findViewById(R.id.title)).setText(getString(R.string.sending_flowers_text) + " " + nickName);
		ownView = (TextView) findViewById(R.id.txtchgedpay);
		countEdit = (EditText) findViewById(R.id.sum_text);
		findViewById(R.id.click_buy_text).setOnClickListener(this);
		findViewById(R.id.btnok).setOnClickListener(this);
		findViewById(R.id.btncancel).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从购买鲜花页返回时刷新拥有的数量
		ownView.setText("你拥有 " + AppState.user.getFlowerstotal() + " 朵鲜花");
	}

	private void sendFlowers(final int count) {
		new UpdateFlowersRequest(AppState.user.getUserid(), AppState.user.getUsername(), userid, nickName, String.valueOf(count))
				.StartRequest(new ResultCallback() {
					@Override
					public void onResult(ResponseResult result) {
						dismissLoadingDialog();
						if (result.isSuccess()) {
							// The local total is reduced by the sent count instead of being
							// fetched again; owning 10 and sending 3 leaves 7, which is stored and
							// returned as num.
							int left = AppState.user.getFlowerstotal() - count;
							AppState.user.setFlowerstotal(left);
							// Rewrites the cached user JSON so the stored copy matches the new
							// flower total.
							PreferenceStore.getInstance().putString("xluservo", GsonProvider.getGson().toJson(AppState.user));
							AppUtils.showCenterToastText(DialogLayoutActivity.this, "送花成功");
							Intent data = new Intent();
							data.putExtra("num", left);
							data.putExtra("number_of_send", count);
							setResult(RESULT_OK, data);
							finish();
						} else {
							AppUtils.showCenterToastText(DialogLayoutActivity.this, result.getMsg());
						}
					}
				});
		showLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btncancel:
			finish();
			break;
		case R.id.click_buy_text:
			startActivity(new Intent(this, ClickBuyLayoutActivity.class));
			break;
		case R.id.btnok:
			// Empty or non-numeric input leaves count at 0, which the next check rejects; a number
			// beyond int range also throws and becomes 0.
			int count = 0;
			try {
				count = Integer.parseInt(countEdit.getText().toString().trim());
			} catch (NumberFormatException e) {
			}
			if (count <= 0) {
				AppUtils.showCenterToast(this, R.string.number_of_flowers_text);
			} else if (count > AppState.user.getFlowerstotal()) {
				AppUtils.showCenterToastText(this, "鲜花不够，请先购买");
			} else {
				sendFlowers(count);
			}
			break;
		}
	}
}
