/*
 * Shows the signed-in user's share card: avatar, a gender line, and a subtitle made of age plus
 * height and self labels where present. Two option rows each open a different share option screen.
 * initViews reads AppState.user only once, when the screen is created, and builds everything from
 * it. Age comes from calculateAge, which falls back to 18 when the birthday is missing or
 * unparsable.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @category 分享
 */
public class ShareLayoutActivity extends RootActivity implements
		OnClickListener {

	private RelativeLayout shareByOption1Layout;
	private RelativeLayout shareByOption2Layout;
	private TextView subtitleView;
	private ImageView iconView;
	private TextView genderView;
	private TextView titleView;
	private ImageButton backButton;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);

		initViews();
	}

	public void initViews() {

		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.share_option_text);

		backButton = (ImageButton) findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		subtitleView = (TextView) findViewById(R.id.two_textview);
		// Each part starts as an empty string and stays empty when there is no user or the value
		// is missing. The empty checks below choose the subtitle format from what was found.
		String birthday = "";
		String height = "";
		String label = "";
		if (AppState.user != null && AppState.user.getBirthday() != null) {
			birthday = AppState.user.getBirthday();
		}
		// A height of "0" counts as unset. "149" and "196" are shown as the open ends "<150cm" and
		// ">195cm"; any other value gets "cm" appended, so "170" becomes "170cm".
		if (AppState.user != null && AppState.user.getSgheight() != null
				&& !"0".equals(AppState.user.getSgheight())) {
			if ("149".equals(AppState.user.getSgheight())) {
				height = "<150cm";
			} else if ("196".equals(AppState.user.getSgheight())) {
				height = ">195cm";
			} else {
				height = AppState.user.getSgheight() + "cm";
			}
		}
		if (AppState.user != null && AppState.user.getSelflabel() != null) {
			label = AppState.user.getSelflabel();
		}
		// Height only, or label only, uses text23 with the age and that one part. Neither uses
		// text24 with the age alone, and both use text22 with age, height and label. For example,
		// no birthday, height "170" and no label give text23 with "18岁" and "170cm".
		if (!TextUtils.isEmpty(height) && TextUtils.isEmpty(label)){
			subtitleView.setText(AppUtils.formatHtmlString(this,
					R.string.text23,
					String.valueOf(calculateAge(birthday)) + "岁", height));
		} else if(TextUtils.isEmpty(height) && !TextUtils.isEmpty(label)) {
			subtitleView.setText(AppUtils.formatHtmlString(this,
					R.string.text23,
					String.valueOf(calculateAge(birthday)) + "岁", label));
		} else if(TextUtils.isEmpty(height) && TextUtils.isEmpty(label)) {
			subtitleView.setText(AppUtils.formatHtmlString(this,
					R.string.text24, String.valueOf(calculateAge(birthday))
							+ "岁"));
		} else if(!TextUtils.isEmpty(height) && !TextUtils.isEmpty(label)) {
			subtitleView.setText(AppUtils.formatHtmlString(this,
					R.string.text22, String.valueOf(calculateAge(birthday))
							+ "岁", height, label));
		}

		genderView = (TextView) findViewById(R.id.textview1);
		// Sex "0" selects 男 and any other value selects 女. getSex is read without a null check, so
		// a signed-in user is expected to carry a sex value.
		if (AppState.user != null) {
			genderView.setText(AppUtils.formatHtmlString(this,
					R.string.copy_onea_text1,
					AppState.user.getSex().equals("0") ? "男" : "女"));
		}
		shareByOption1Layout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		shareByOption1Layout.setOnClickListener(this);

		shareByOption2Layout = (RelativeLayout) findViewById(R.id.relativeLayout2);
		shareByOption2Layout.setOnClickListener(this);

		iconView = (ImageView) findViewById(R.id.icon_imageview);

		// The avatar URL is the base address followed by headimage. With no user, the icon keeps
		// whatever its layout sets.
		if (AppState.user != null) {
			ImageLoader.getInstance().displayImage(
					QuickTheFateRequestData.URL_BASET5
							+ AppState.user.getHeadimage(), iconView,
					AppState.getInstance().imageOptions);
		}
	}

	/**
	 * Age in full years. Returns 18 when the birthday is empty or unparsable.
	 */
	private int calculateAge(String date) {
		if (!StringUtils.isEmpty(date)) {
			final Date now = new Date();
			try {
				Date birthDate = dateFormat.parse(date);
				return AppUtils.getAge(birthDate, now);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 18;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		// Both share rows launch the same way: SINGLE_TOP is added, then setFlags replaces it, so
		// only CLEAR_TOP remains in effect.
		case R.id.relativeLayout1:
			Intent firstOptionIntent = new Intent(ShareLayoutActivity.this,
					ShareOptionLayoutActivity.class);
			firstOptionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			firstOptionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ShareLayoutActivity.this.startActivity(firstOptionIntent);
			break;
		case R.id.relativeLayout2:
			Intent secondOptionIntent = new Intent(ShareLayoutActivity.this,
					ShareOptionLayout1Activity.class);
			secondOptionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			secondOptionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ShareLayoutActivity.this.startActivity(secondOptionIntent);
			break;
		default:
			break;
		}

	}

}
