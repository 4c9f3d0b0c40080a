/*
 * Collects a withdrawal amount and passes it to BalanceRefundResultsLayoutActivity; the bank card
 * row opens AddBankCardLayoutActivity. initViews wires the back button, the amount field and the
 * two tappable views to onClick, which dispatches on view id.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;

/**
 *
 *         设置取现（余额退款）Activity
 *
 */
public class BalanceRefundLayoutActivity extends RootActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageButton backButton;
    private EditText amountEditText;
    private LinearLayout bankCardLayout;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_refund_layout);
        initViews();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.left_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.titlebar_textview);
        titleView.setText(R.string.instructions_balance_text);

        amountEditText = (EditText) findViewById(R.id.amount_editext);
        // The field's input is restricted by AppUtils.limitDecimalInput before any click can read
        // it.
        AppUtils.limitDecimalInput(amountEditText);

        bankCardLayout = (LinearLayout) findViewById(R.id.add_bank_card_layout);
        bankCardLayout.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
    }

    /**
     * 返回上一层Activity
     */
    public void goBack() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key finishes the activity and returns false without calling super, so the
            // default back handling is skipped.
            case KeyEvent.KEYCODE_BACK:// 返回键的值为4
                goBack();
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                goBack();
                break;
            case R.id.add_bank_card_layout: // 跳转到添加银行卡界面
                // The add-card screen is started through AppUtils.startActivityClearTop.
                AppUtils.startActivityClearTop(this, AddBankCardLayoutActivity.class);
                break;
            case R.id.ok_btn:
                // Only emptiness after trimming is checked; any non-empty amount proceeds to the
                // result screen, which shows it.
                if (amountEditText.getText().toString().trim().length() == 0) {
                    AppUtils.showCenterToast(this, R.string.amount1_hint);
                } else {
                    // 跳转
                    startActivity(new Intent(this, BalanceRefundResultsLayoutActivity.class)
                            .putExtra("amount", amountEditText.getText().toString().trim()));
                }

                break;
        }
    }

}
