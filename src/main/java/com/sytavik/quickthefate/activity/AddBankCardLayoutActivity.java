/*
 * Collects the bank name, cardholder and card number and checks them when OK is pressed; once all
 * three are filled in, it closes the screen.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 添加银行卡：开户行、持卡人、卡号都不能为空
 */
public class AddBankCardLayoutActivity extends RootActivity implements OnClickListener {

	private EditText bankEdit, holderEdit, numberEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card_layout);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview)).setText(R.string.add_bank_card_text);

		bankEdit = (EditText) findViewById(R.id.name_of_the_bank_edittext);
		holderEdit = (EditText) findViewById(R.id.the_cardholder_edittext);
		numberEdit = (EditText) findViewById(R.id.the_card_number_edittext);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.ok_btn:
			// Fields are checked in order and only the first empty one is reported. Because of
			// trim, input made only of spaces counts as empty, so "  " in the bank field shows the
			// bank hint.
			if (bankEdit.getText().toString().trim().length() == 0) {
				AppUtils.showCenterToast(this, R.string.name_of_the_bank_hint);
			} else if (holderEdit.getText().toString().trim().length() == 0) {
				AppUtils.showCenterToast(this, R.string.the_cardholder_hint);
			} else if (numberEdit.getText().toString().trim().length() == 0) {
				AppUtils.showCenterToast(this, R.string.the_card_number_hint);
			} else {
				finish();
			}
			break;
		}
	}
}
