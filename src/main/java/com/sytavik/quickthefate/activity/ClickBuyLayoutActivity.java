/*
 * Lets the logged-in user type a number of flowers, shows a live price of 0.2 per flower, and on
 * OK sends a BuyFlowersRequest. The TextWatcher recomputes the price on every edit. onClick
 * rejects empty input and calls buyFlowers. On success its callback adds the bought count to
 * AppState.user's flower total, saves the user as JSON in PreferenceStore under "xluservo" and
 * closes the screen. The back key and the title-bar back button both just finish the activity.
 */
package com.sytavik.quickthefate.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.json.GsonProvider;
import com.common.store.PreferenceStore;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.BuyFlowersRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**点击购买界面
 */
public class ClickBuyLayoutActivity extends Activity implements View.OnClickListener {

	/**标题栏**/
	private TextView titleView;
	/**返回按钮**/
	private ImageButton leftButton;
	/**确定按钮**/
	private Button okButton;
	/**需要花费的金额，用户自己填写数量，然后会计算费用**/
	private TextView priceView;
	/**输入花费的数量**/
	private EditText sumEditText;
	
	/**购买请求**/
	private BuyFlowersRequest buyFlowersRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.click_buy_layout);
		initViews();
	}
	/**
	 * Wires both buttons to this activity's onClick and attaches the watcher; the price starts at
	 * "0.00", so it reads as zero before any input.
	 */
	public void initViews(){
		leftButton=(ImageButton)findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		titleView=(TextView)findViewById(R.id.titlebar_textview);
		titleView.setText("购买鲜花");
		
		okButton=(Button)findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		
		sumEditText=(EditText)findViewById(R.id.sum_text);
		sumEditText.addTextChangedListener(sumWatcher);
		
		priceView=(TextView)findViewById(R.id.price_view);
		priceView.setText(AppUtils.formatHtmlString(this, R.string.text30, new Object[]{"0.00"}));
	}
	
	/**
	 * 监听编辑框的内容是实时输入的。
	 */
	private TextWatcher sumWatcher = new TextWatcher() {
		private String text;
		private int count=0;//鲜花的数量

		public void onTextChanged(CharSequence s, int start, int before,int after) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		public void afterTextChanged(Editable editable) {
			// Resetting first means empty, non-numeric or too-large text, where Integer.valueOf
			// throws, prices as zero instead of keeping the last count.
			count = 0;// 设置初始值
			try {
				text = editable.toString();
				count = Integer.valueOf(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//计算金额
			double a=count*0.2;
		    priceView.setText(AppUtils.formatHtmlString(ClickBuyLayoutActivity.this, R.string.text30, new Object[]{AppUtils.formatTwoDecimals(a)}));
		}
	};
	public void closeActivity() {
		finish();
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity without calling super and returns false; every other key goes
		// to the default handling.
		boolean actionRetval = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		} else {
			actionRetval = super.onKeyDown(keyCode, event);
		}
		return actionRetval;
	}
	private void buyFlowers(String userid,final String  sum){
		// The field holds the pending request and is cleared as soon as any result arrives,
		// success or not.
		buyFlowersRequest=new BuyFlowersRequest(userid,sum);
		buyFlowersRequest.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult responseResult) {
				buyFlowersRequest=null;
				if (responseResult.isSuccess()) {
					//购买鲜花成功后，修改礼物的数量
					int flowertotal=0;
					try {
						// A stored total that fails to parse leaves the base at 0, so the saved
						// total becomes just the bought count.
						flowertotal=Integer.valueOf(AppState.user.getFlowerstotal());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// sum is the raw trimmed text from the box; only emptiness is checked before
					// sending, so text that does not parse as an int adds nothing here.
					try {
						flowertotal+=Integer.parseInt(sum);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// Updating AppState.user before serialising keeps the in-memory user and the
					// saved copy equal; e.g. a stored 10 plus "5" saves 15.
					AppState.user.setFlowerstotal(flowertotal);
					//保存到本地
					String userSerialVo=GsonProvider.getGson().toJson(AppState.user);
					PreferenceStore.getInstance().putString("xluservo", userSerialVo);
					
					AppUtils.showCenterToastText(ClickBuyLayoutActivity.this, "购买成功.");
					closeActivity();
				}else {
					AppUtils.showCenterToastText(ClickBuyLayoutActivity.this, responseResult.getMsg());
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn://返回
			closeActivity();
			break;
		case R.id.ok_btn:
			// Trimming makes blank input count as empty, so it triggers the prompt instead of a
			// request.
			String sum=sumEditText.getText().toString().trim();
			if (TextUtils.isEmpty(sum)) {
				AppUtils.showCenterToastText(ClickBuyLayoutActivity.this, "请输入鲜花数.");
			}else {
				buyFlowers(AppState.user.getUserid(), sum);
			}
			break;

		default:
			break;
		}
	}
}
