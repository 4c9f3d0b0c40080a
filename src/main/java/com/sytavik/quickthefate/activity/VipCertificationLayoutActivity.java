/*
 * Shows the user's VIP settings summary: call price, account balance and whether a pay password is
 * set. All three are read from AppState.user, with fixed fallbacks when no user is loaded. The
 * privilege, price and balance rows and the check view each open their own screen with
 * AppUtils.startActivityClearTop while this screen stays open. The back button or back key closes
 * it.
 */
package com.sytavik.quickthefate.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;

public class VipCertificationLayoutActivity extends RootActivity
  implements android.view.View.OnClickListener
{
  private ImageButton backButton;
  private TextView titleView;
  private LinearLayout privilegeLayout;
  private LinearLayout callPriceLayout;
  private LinearLayout balanceRefundLayout;
  private LinearLayout hiddenLayout;
  private ImageView hookView;
  private TextView checkView;
  private TextView privilegeView;
  private TextView callPriceView;
  private TextView balanceRefundView;
  private TextView payPasswordView;

  protected void onCreate(android.os.Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vip_certification_layout);
    initViews();
  }

  public void initViews()
  {
    backButton = (ImageButton)findViewById(R.id.left_btn);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(this);

    titleView = ((TextView)findViewById(R.id.titlebar_textview));
    titleView.setText(R.string.vip_permissions_text);
    privilegeLayout = ((LinearLayout)findViewById(R.id.vip_privilege_layout));
    privilegeLayout.setOnClickListener(this);

    callPriceLayout = ((LinearLayout)findViewById(R.id.call_price_layout));
    callPriceLayout.setOnClickListener(this);
    balanceRefundLayout = ((LinearLayout)findViewById(R.id.balance_refund_layout));
    balanceRefundLayout.setOnClickListener(this);
    hiddenLayout = ((LinearLayout)findViewById(R.id.hidden_layout));
    hookView = ((ImageView)findViewById(R.id.the_hook_view));
      privilegeView = ((TextView)findViewById(R.id.vip_privilege_view));
      callPriceView = ((TextView)findViewById(R.id.call_price_view));
    // Both the missing-user case and an empty price format text42 with 1.0, so an absent price is
    // shown as 1.0.
    if(AppState.user!=null){
      if(!AppUtils.isNullOrEmpty(AppState.user.getPrice())){
        callPriceView.setText(AppUtils.formatHtmlString(this,R.string.text42,AppState.user.getPrice()));
       }
     else{
        callPriceView
          .setText(AppUtils.formatHtmlString(this, R.string.text42, 1.0D));
     }
    }
    else
    {
      callPriceView
        .setText(AppUtils.formatHtmlString(this, R.string.text42, 1.0D));
    }
    balanceRefundView = ((TextView)findViewById(R.id.balance_refund_view));
    if(AppState.user!=null){
      // The user's balance is shown with or without a pay password. getAmount() must be
      // non-null here.
      balanceRefundView.setText(AppUtils.formatHtmlString(this, R.string.text3, AppState.user.getAmount().toString().trim()));
    }else{
      // Without a user, the balance text is formatted with 15.0 instead.
      balanceRefundView.setText(AppUtils.formatHtmlString(this, R.string.text3, 15d));
    }

      payPasswordView = ((TextView)findViewById(R.id.pay_password_view));
      // text44 is shown when a pay password exists; text43 covers both an empty password and a
      // missing user.
      if(AppState.user!=null){
       if(!AppUtils.isNullOrEmpty(AppState.user.getPaypassword())){
          payPasswordView.setText(R.string.text44);
       }else{
          payPasswordView.setText(R.string.text43);
       }
      }else{
        payPasswordView.setText(R.string.text43);
      }
    checkView = ((TextView)findViewById(R.id.check_view));
    checkView.setOnClickListener(this);
  }

  public void closeActivity()
  {
    finish();
  }

  /**
   * Key code 4 is the back key; it closes the screen without calling the superclass.
   */
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
  {
    if(keyCode == 4)
    {
      closeActivity();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * None of these cases calls closeActivity, unlike VipCertificationOptionsLayoutActivity, which
   * closes itself after two of its rows.
   */
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.left_btn:
        closeActivity();
        break;
      case R.id.vip_privilege_layout:
        AppUtils.startActivityClearTop(this,
          VipCertificationOptionsLayoutActivity.class);
        break;
      case R.id.call_price_layout:
        AppUtils.startActivityClearTop(this,
          PriceSettingLayoutActivity.class);
        break;
      case R.id.balance_refund_layout:
        AppUtils.startActivityClearTop(this,
          BalanceRefundLayoutActivity.class);
        break;
      case R.id.check_view:
        AppUtils.startActivityClearTop(this,
          VipPermissionsLayoutActivity.class);
        break;
      default:
        break;
    }
  }
}
