/*
 * Tops up the user's balance in three steps chained through callbacks. createOrder asks the server
 * for an order id; pay builds and signs an Alipay order string and runs PayTask on a worker
 * thread; onPayResult then reports a successful payment with UpdatePayOrderRequest. One loading
 * dialog spans the whole chain: onClick shows it, and each end point, a failure or the final
 * result, dismisses it.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.CreateUserOrderRequest;
import com.sytavik.quickthefate.request.CreateUserOrderRequest.CreateUserOrderResponse;
import com.sytavik.quickthefate.request.UpdatePayOrderRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 余额充值：创建订单，签名后用支付宝支付，支付成功后通知服务器更新订单
 */
public class PayorderOneLayoutActivity extends RootActivity implements OnClickListener {

	// 商户 PKCS8 私钥，接入支付宝时填写
	private static final String RSA_PRIVATE = "";

	private EditText totalFeeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payorder_one_layout);

		initViews();
	}

	public void initViews() {
		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.top_up_balance_text);

		totalFeeEdit = (EditText) findViewById(R.id.payoder_editext_totalfee);
		AppUtils.limitDecimalInput(totalFeeEdit);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	private void createOrder(final String totalFee) {
		new CreateUserOrderRequest(AppState.user.getUserid(), totalFee).StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// Both the success flag and the data type are checked; a success without a
				// CreateUserOrderResponse is handled like a failure and shows the result message.
				if (result.isSuccess() && result.getData() instanceof CreateUserOrderResponse) {
					// The dialog stays up here because pay carries the flow on.
					pay(((CreateUserOrderResponse) result.getData()).getOrderid(), totalFee);
				} else {
					dismissLoadingDialog();
					AppUtils.showCenterToastText(PayorderOneLayoutActivity.this, result.getMsg());
				}
			}
		});
	}

	private void pay(final String orderid, String totalFee) {
		// Fields are key="value" pairs joined by &, e.g.
		// out_trade_no="<id>"&subject="<title>"&total_fee="12.50". The signature is made over
		// exactly this string and then appended with sign_type, so the string must be complete
		// before signing.
		String orderInfo = "out_trade_no=\"" + orderid + "\"&subject=\"" + getString(R.string.top_up_balance_text)
				+ "\"&total_fee=\"" + totalFee + "\"";
		String sign = RsaSigner.sign(orderInfo, RSA_PRIVATE);
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		// 支付宝的支付调用会阻塞，放在子线程中
		new Thread() {
			public void run() {
				final String payResult = new PayTask(PayorderOneLayoutActivity.this).pay(payInfo, true);
				// Posted back to the UI thread because onPayResult shows toasts and dismisses the
				// dialog.
				runOnUiThread(new Runnable() {
					public void run() {
						onPayResult(orderid, payResult);
					}
				});
			}
		}.start();
	}

	private void onPayResult(String orderid, String payResult) {
		// 9000 表示支付成功
		if (!payResult.contains("resultStatus={9000}")) {
			dismissLoadingDialog();
			AppUtils.showCenterToastText(this, "支付未完成");
			return;
		}
		new UpdatePayOrderRequest(orderid).StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess()) {
					AppUtils.showCenterToastText(PayorderOneLayoutActivity.this, "充值成功");
					finish();
				} else {
					AppUtils.showCenterToastText(PayorderOneLayoutActivity.this, result.getMsg());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.ok_btn:
			String totalFee = totalFeeEdit.getText().toString().trim();
			// Unparseable input leaves fee at 0, so empty text or "abc" gets the same amount_hint
			// message as 0 or a negative number.
			double fee = 0;
			try {
				fee = Double.parseDouble(totalFee);
			} catch (NumberFormatException e) {
			}
			if (fee <= 0) {
				AppUtils.showCenterToast(this, R.string.amount_hint);
			} else {
				showLoadingDialog();
				// The trimmed text, not the parsed double, is sent and later put into total_fee,
				// so "5.0" stays "5.0".
				createOrder(totalFee);
			}
			break;
		}
	}
}
