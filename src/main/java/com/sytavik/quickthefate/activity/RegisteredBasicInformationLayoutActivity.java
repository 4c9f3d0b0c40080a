/*
 * Collects the nickname, sex, birthday and city on a registration screen. It forwards them,
 * together with the mobile, validatecode, password and invite values received from the previous
 * screen, to UploadPictureLayoutActivity. The next button stays disabled until updateNextButton
 * finds a nickname, a chosen sex, a birthday and a city; the text watchers on the three text
 * fields and the sex radio listener call it on every change. The birthday comes from
 * ChangeBirthDialog and the city from ChooseCityActivity through onActivityResult. Both land in
 * watched TextViews, which re-check the button.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 注册时填写基本信息的界面
 */
public class RegisteredBasicInformationLayoutActivity extends RootActivity
		implements View.OnClickListener {

	/**
	 * Holds the tag of the checked radio button, "0" or "1"; "-1" means no choice yet and keeps
	 * the next button disabled.
	 */
	private String sex = "-1"; // 性别
	private String mobile, validateCode, password; // 注册的号码、验证码、密码
	private String invite;

	// 界面组件
	private ImageButton leftButton;// 头部左边的按钮
	private TextView titleTextView;// 头部的标题
	private Button nextButton; // 下一步按钮
	private EditText nicknameEdit;// 昵称输入
	private RadioGroup sexGroup;// 性别组
	private RadioButton menRadio;// 男
	private RadioButton womenRadio;// 女
	private LinearLayout dateLayout;// 日期选择按钮
	private LinearLayout cityLayout;// 城市选择按钮
	private TextView dateView;// 生日日期显示
	private TextView cityView;// 城市显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered_basic_information_layout);
		// These four values come from the previous step and are only passed on, unchanged, to the
		// next screen.
		mobile = getIntent().getStringExtra("mobile");
		validateCode = getIntent().getStringExtra("validatecode");
		password = getIntent().getStringExtra("password");
		invite = getIntent().getStringExtra("invite");
		initViews();

	}

	/**
	 * 初始化UI
	 */
	public void initViews() {

		// 下一步
		nextButton = (Button) this.findViewById(R.id.btn_nextstep);
		// Starts disabled; only updateNextButton turns it on.
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(this);

		// 左边的按钮
		leftButton = (ImageButton) this.findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		// 头部文字
		titleTextView = (TextView) this.findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.registered_text);

		// 昵称设置
		nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
		nicknameEdit.addTextChangedListener(inputWatcher);
		// 性别显示
		sexGroup = (RadioGroup) findViewById(R.id.sex_radiogroup);
		menRadio = (RadioButton) findViewById(R.id.men_radio);
		// The tags are the sex codes that the radio listener copies into sex and the next screen
		// receives.
		menRadio.setTag("0");
		womenRadio = (RadioButton) findViewById(R.id.woman_radio);
		womenRadio.setTag("1");
		// Runs while the nickname box is still empty, so the updateNextButton call inside it stops
		// at its first test and does not yet read dateView or cityView, which are assigned below.
		setupSexRadio();

		dateLayout = (LinearLayout) findViewById(R.id.date_layout);
		cityLayout = (LinearLayout) findViewById(R.id.city_layout);
		dateLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);

		dateView = (TextView) findViewById(R.id.date_view);
		// Watchers on these display TextViews fire when the date dialog or the city result sets
		// their text, not only when the user types.
		dateView.addTextChangedListener(inputWatcher);

		cityView = (TextView) findViewById(R.id.city_view);
		cityView.addTextChangedListener(inputWatcher);

	}

	/**
	 * 设置性别单选
	 */
	private void setupSexRadio() {
		RadioGroup.OnCheckedChangeListener l = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton mRadioBtn = (RadioButton) RegisteredBasicInformationLayoutActivity.this
						.findViewById(group.getCheckedRadioButtonId());

				sex = (String) mRadioBtn.getTag();

				// The chosen button gets btn_bg as its text colour and the other gets
				// content_text_color.
				if (sex.equals("0")) {
					menRadio.setTextColor(getResources().getColor(
							R.color.btn_bg));
					womenRadio.setTextColor(getResources().getColor(
							R.color.content_text_color));
				} else if (sex.equals("1")) {
					womenRadio.setTextColor(getResources().getColor(
							R.color.btn_bg));
					menRadio.setTextColor(getResources().getColor(
							R.color.content_text_color));
				}
				updateNextButton();
			}
		};
		updateNextButton();
		sexGroup.setOnCheckedChangeListener(l);

	}

	/**
	 * 监听文字变化
	 */
	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			updateNextButton();
		}
	};

	/**
	 * 更新下一步按钮是否可用
	 */
	private void updateNextButton() {
		// The nickname is measured untrimmed, so a name of only spaces enables the button; the
		// click handler then rejects it after trimming. Date and city must be non-blank after
		// trimming.
		if (nicknameEdit.getText().toString().length() == 0
				|| sex.equals("-1")
				|| dateView.getText().toString().trim().length() == 0
				|| cityView.getText().toString().trim().length() == 0) {
			this.nextButton.setEnabled(false);
		} else {
			this.nextButton.setEnabled(true);
		}
	}

	public void goBack() {
		this.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 点击左边的按钮
		case R.id.left_btn:
			goBack();
			break;

		// 点击下一步
		case R.id.btn_nextstep:
			// The trimmed nickname must be 1 to 10 characters: "  Tom  " passes as "Tom", while an
			// 11-character name shows there4_text and the screen stays put.
			if (nicknameEdit.getText().toString().trim().length() == 0
					|| nicknameEdit.getText().toString().trim().length() > 10) {
				AppUtils.showCenterToast(RegisteredBasicInformationLayoutActivity.this,
						R.string.there4_text);
			} else {

				Intent mIntent = new Intent(
						RegisteredBasicInformationLayoutActivity.this,
						UploadPictureLayoutActivity.class);
				mIntent.putExtra("mobile", mobile);

				mIntent.putExtra("validatecode", validateCode);

				mIntent.putExtra("password", password);
				mIntent.putExtra("invite", invite);
				// Sends the trimmed nickname, city and birthday text; sex is sent as its "0" or
				// "1" tag.
				mIntent.putExtra("username", nicknameEdit.getText().toString()
						.trim());
				mIntent.putExtra("sex", sex);
				mIntent.putExtra("area", cityView.getText().toString().trim());
				mIntent.putExtra("birthday", dateView.getText().toString()
						.trim());
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// setFlags replaces the flag added on the line before with the same value, leaving
				// only FLAG_ACTIVITY_CLEAR_TOP.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
			break;

		// 选择日期
		case R.id.date_layout:
			ChangeBirthDialog dialog = new ChangeBirthDialog(
					RegisteredBasicInformationLayoutActivity.this);
			// The dialog opens at 1995, 1, 1 each time, whatever date is already shown.
			dialog.setDate(1995, 1, 1);
			dialog.show();
			dialog.setOnBirthSureListener(new ChangeBirthDialog.OnBirthSureListener() {

				/**
				 * 确定
				 */
				@Override
				public void onSure(String year, String month, String day) {

					// Month and day are zero-padded to two digits: year "1995", month "3", day "7"
					// gives "1995-03-07".
					String date = year
							+ "-"
							+ (month.length() > 1 ? month : ("0" + month))
							+ "-" + (day.length() > 1 ? day : ("0" + day));
					dateView.setText(date);
				}
			});
			break;

		// 选择城市
		case R.id.city_layout:
			Intent intent = new Intent(
					RegisteredBasicInformationLayoutActivity.this,
					ChooseCityActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// setFlags replaces the flag added on the line before, so the intent carries only
			// FLAG_ACTIVITY_CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", "2");
			// Request code 0 is the one onActivityResult matches to read the chosen city back.
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 返回所选城市
		case 0:
			// Any returned intent is used, whatever the result code. Its displayName extra becomes
			// the city text, and the watcher on cityView then re-checks the next button.
			if (data != null) {
				String areaStr = data.getStringExtra("displayName");
				cityView.setText(areaStr);
			}
			break;

		default:
			break;
		}
	}

}
