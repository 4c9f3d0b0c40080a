/*
 * Runs the first registration screen: the user enters a phone number, requests an SMS verification
 * code, optionally types an invite code, and moves on only after the server accepts the code.
 * Pressing the get-code button starts a once-per-second Timer while the SMS request runs in
 * parallel; the timer's ticks reach the UI thread through the inherited handler, which relabels
 * the button and finally re-enables it. An SmsReceiver registered in onCreate can fill the code
 * field automatically through onSmsCode. Pressing next checks the code, then the invite code if
 * one was typed, and only then opens the second screen with the collected values.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.Log.Logger;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.CheckInviteCodeRequest;
import com.sytavik.quickthefate.request.CheckVerifyCodeRequest;
import com.sytavik.quickthefate.request.GetSMSCounselorVerifyCodeRequest;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.SmsReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class RegisteredFirstLayoutActivity
  extends RootActivity
  implements View.OnClickListener, SmsReceiver.SmsCodeListener
{
  private Button nextButton;
  private Timer countdownTimer;
  private EditText inviteCodeEdit;
  private EditText verificationCodeEdit;
  private EditText phoneEdit;
  private Button getCodeButton;
  private ImageButton leftButton;
  private TextView titleTextView;
  private String mobile;
  private String validateCode;
  private String inviteCode;
  private SmsReceiver smsReceiver;
  /**
   * Set only when the SMS request succeeds and cleared when it fails; updateNextButtonState
   * requires it, so next stays disabled when a code is typed without a successful request.
   */
  private boolean smsCodeSent = false;

  private GetSMSCounselorVerifyCodeRequest smsRequest;
  /**
   * Compared against tick values in the handler; ticks count down from 120, so they never equal
   * this value.
   */
  private int countdownSeconds = 200;
  private String inviteCodeText = "";
  /**
   * Attached to both the phone field and the verification code field, so editing either one
   * re-evaluates whether next can be enabled.
   */
  private TextWatcher phoneWatcher = new TextWatcher()
  {
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
      RegisteredFirstLayoutActivity.this.updateNextButtonState();
    }
  };
  private TextWatcher inviteWatcher = new TextWatcher()
  {
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
      RegisteredFirstLayoutActivity.this.inviteCodeText = s.toString();
    }
  };

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.registered_first_layout);
    // The listener is a static field, so the receiver reports codes to whichever activity assigned
    // it last; it is set before registration so the first SMS already has a target.
    SmsReceiver.listener = this;
    this.smsReceiver = new SmsReceiver();
    registerSmsReceiver();
    initViews();
    initHandler();
  }

  private void registerSmsReceiver() {
    IntentFilter filter = new IntentFilter();
    // SMS_RECEIVED is an ordered broadcast, and priority 800 places this receiver ahead of
    // receivers with lower priority.
    filter.setPriority(800);
    filter.addAction("android.provider.Telephony.SMS_RECEIVED");
    registerReceiver(this.smsReceiver, filter);
  }

  /**
   * Writing the code into the field fires phoneWatcher, which refreshes the next button without a
   * separate call.
   */
  public void onSmsCode(String code) {
    if (this.verificationCodeEdit != null)
      this.verificationCodeEdit.setText(code);
  }

  public void initViews()
  {
    this.leftButton = ((ImageButton)findViewById(R.id.left_btn));
    this.leftButton.setVisibility(0);
    this.leftButton.setOnClickListener(this);
    this.titleTextView = ((TextView)findViewById(R.id.titlebar_textview));
    this.titleTextView.setText(R.string.registered_text);
    this.phoneEdit = ((EditText)findViewById(R.id.phone_edittext));
    this.phoneEdit.addTextChangedListener(this.phoneWatcher);
    this.verificationCodeEdit = ((EditText)findViewById(R.id.verification_code_edit));
    this.verificationCodeEdit.addTextChangedListener(this.phoneWatcher);
    this.getCodeButton = ((Button)findViewById(R.id.getverificationcode_btn));
    this.getCodeButton.setOnClickListener(this);
    this.inviteCodeEdit = ((EditText)findViewById(R.id.invite_code_edit));
    this.inviteCodeEdit.addTextChangedListener(this.inviteWatcher);
    this.nextButton = ((Button)findViewById(R.id.btn_nextstep));

    // Next starts disabled; only updateNextButtonState enables it.
    this.nextButton.setEnabled(false);
    this.nextButton.setOnClickListener(this);
  }

  private void updateNextButtonState() {
    int phoneLen = this.phoneEdit.getText().toString().length();
    int codeLen = this.verificationCodeEdit.getText().toString().length();
    // All three conditions must hold: with a phone typed and a code filled in by SMS but no
    // successful request yet, the button stays disabled.
    if ((phoneLen != 0) && (codeLen != 0) && (this.smsCodeSent))
      this.nextButton.setEnabled(true);
    else
      this.nextButton.setEnabled(false);
  }

  /**
   * Replaces the handler field inherited from RootActivity; it is created during onCreate on the
   * main thread and bound to that thread's Looper, so messages sent from the Timer thread are
   * handled where views may be changed.
   */
  public void initHandler()
  {
    // Receives the countdown ticks sent by the timer task and updates the button text
    this.handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        super.handleMessage(msg);
        // Ticks arrive as 120, 119, ... 0, and the bound below 121 lets all of them through. At 0
        // the button becomes usable again and the timer is stopped; any other value keeps it
        // disabled and shows the remaining seconds, e.g. label(45).
        if ((msg.what != RegisteredFirstLayoutActivity.this.countdownSeconds) && (msg.what < 121))
          if (msg.what == 0) {
            RegisteredFirstLayoutActivity.this.getCodeButton.setEnabled(true);
            RegisteredFirstLayoutActivity.this.getCodeButton.setText(R.string.bname_getVerificationCode);
            RegisteredFirstLayoutActivity.this.countdownTimer.cancel();
          } else {
            RegisteredFirstLayoutActivity.this.getCodeButton.setEnabled(false);
            RegisteredFirstLayoutActivity.this.getCodeButton.setText(RegisteredFirstLayoutActivity.this.getResources().getString(R.string.bname_getVerificationCode) + "(" + msg.what + ")");
          }
      }
    };
  }

  public void exitActivity()
  {
    finish();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is KEYCODE_BACK; the press is handled by finishing here and returning false
    // instead of passing it to the default handling.
    if (keyCode == 4) {
      exitActivity();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Both branches of the callback end the loading dialog that onClick showed, by calling
   * showDialog(1001), which RootActivity turns into a dismiss.
   */
  private void requestSmsCode(String phone, String regionCode) {
    this.smsRequest = new GetSMSCounselorVerifyCodeRequest(phone, regionCode, "1");
    this.smsRequest.StartRequest(new ResultCallback()
    {
      public void onResult(ResponseResult result) {
        if (result.isSuccess()) {
          RegisteredFirstLayoutActivity.this.smsRequest = null;
          RegisteredFirstLayoutActivity.this.showDialog(1001);
          RegisteredFirstLayoutActivity.this.smsCodeSent = true;
          RegisteredFirstLayoutActivity.this.updateNextButtonState();

          // The button stays disabled after success, and the next timer tick replaces this plain
          // label with the countdown text.
          RegisteredFirstLayoutActivity.this.getCodeButton.setEnabled(false);
          RegisteredFirstLayoutActivity.this.getCodeButton.setText(R.string.bname_getVerificationCode);
          AppUtils.showCenterToastText(RegisteredFirstLayoutActivity.this, "请在两分钟内填入验证码");
        } else {
          RegisteredFirstLayoutActivity.this.showDialog(1001);
          RegisteredFirstLayoutActivity.this.getCodeButton.setEnabled(true);
          RegisteredFirstLayoutActivity.this.getCodeButton.setText(R.string.bname_getVerificationCode);
          // countdownTimer is non-null here because onClick creates it before starting this
          // request; cancelling it stops the ticks so they do not disable the re-enabled button
          // again.
          RegisteredFirstLayoutActivity.this.countdownTimer.cancel();
          RegisteredFirstLayoutActivity.this.smsCodeSent = false;
          RegisteredFirstLayoutActivity.this.updateNextButtonState();
          AppUtils.showCenterToastText(RegisteredFirstLayoutActivity.this, result.getMsg());
        }
      }
    });
  }

  protected void onDestroy() {
    // Pairs with registerReceiver in onCreate; RootActivity.onDestroy then unregisters its own
    // network receiver.
    unregisterReceiver(this.smsReceiver);
    super.onDestroy();
  }

  public void onClick(View v)
  {
    switch (v.getId()) {
    case R.id.left_btn:
      exitActivity();
      break;
    case R.id.getverificationcode_btn:
      this.mobile = this.phoneEdit.getText().toString();
      if (TextUtils.isEmpty(this.mobile)) {
        AppUtils.showCenterToastText(this, "手机号码不能为空！");
        return;
      }
      if (!AppUtils.isValidPhone(this.mobile)) {
        AppUtils.showCenterToastText(this, "手机号码不合法！");
        return;
      }
      // Cancel any earlier countdown so repeated presses never run two timers that send
      // interleaved ticks to the same handler.
      if (this.countdownTimer != null)
        this.countdownTimer.cancel();
      this.countdownTimer = new Timer();
      TimerTask task = new TimerTask()
      {
        int countdown = 120;

        public void run() {
          Logger.debug("debug", "run方法所在的线程：" + Thread.currentThread().getName());
          Message msg = new Message();
          // Post-decrement sends the current value first: the first tick carries 120, and the
          // 121st carries 0.
          msg.what = (this.countdown--);
          RegisteredFirstLayoutActivity.this.handler.sendMessage(msg);
        }
      };
      // The first run comes after one second, then one every second.
      this.countdownTimer.schedule(task, 1000L, 1000L);
      // The loading dialog stays up until the callback in requestSmsCode dismisses it.
      showDialog(1000);
      requestSmsCode(this.mobile, "67479");
      break;
    case R.id.btn_nextstep:
      this.mobile = this.phoneEdit.getText().toString().trim();
      this.validateCode = this.verificationCodeEdit.getText().toString().trim();

      if ((this.mobile.length() == 0) || (!AppUtils.isValidPhone(this.mobile))) {
        AppUtils.showCenterToast(this, R.string.phone_text);
        return;
      }
      // A code shorter than six characters is rejected before any network call, e.g. 12345 is
      // refused and 123456 goes on to the server check.
      if ((this.validateCode.length() == 0) || (this.validateCode.length() < 6)) {
        AppUtils.showCenterToast(this, R.string.verification_code_tos);
        return;
      }

      // Read at this point so the callbacks in checkVerifyCode see the invite code that was
      // present when next was pressed.
      this.inviteCode = this.inviteCodeEdit.getText().toString().trim();

      checkVerifyCode(this.mobile, this.validateCode);
    }
  }

  private void gotoSecondLayout()
  {
    Intent intent = new Intent(this, RegisteredSecondLayoutActivity.class);
    intent.putExtra("mobile", this.mobile);
    intent.putExtra("validatecode", this.validateCode);
    intent.putExtra("invite", this.inviteCode);
    // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP; setFlags then replaces the whole flag set with
    // that same value, so the intent carries only this flag.
    intent.addFlags(67108864);
    intent.setFlags(67108864);
    startActivity(intent);
  }

  private void checkVerifyCode(String mobile, String validateCode)
  {
    showDialog(1000);
    CheckVerifyCodeRequest request = new CheckVerifyCodeRequest(mobile, validateCode);
    request.StartRequest(new ResultCallback()
    {
      public void onResult(ResponseResult result) {
        // An empty invite code skips its server check and goes straight to the second screen;
        // otherwise that screen opens only if checkInviteCode succeeds.
        if (result.isSuccess()) {
          if (TextUtils.isEmpty(RegisteredFirstLayoutActivity.this.inviteCode))
            RegisteredFirstLayoutActivity.this.gotoSecondLayout();
          else
            RegisteredFirstLayoutActivity.this.checkInviteCode(RegisteredFirstLayoutActivity.this.inviteCode);
        }
        else {
          AppUtils.showCenterToastText(RegisteredFirstLayoutActivity.this, result.getMsg());
        }
        // Runs after either branch, dismissing the loading dialog shown at the start of this
        // method.
        RegisteredFirstLayoutActivity.this.showDialog(1001);
      }
    });
  }

  private void checkInviteCode(String inviteCode) {
    showDialog(1000);
    CheckInviteCodeRequest request = new CheckInviteCodeRequest(inviteCode);
    request.StartRequest(new ResultCallback()
    {
      public void onResult(ResponseResult result) {
        if (result.isSuccess()) {
          RegisteredFirstLayoutActivity.this.gotoSecondLayout();
        }
        else {
          // On failure the user stays on this screen and sees the server's message.
          AppUtils.showCenterToastText(RegisteredFirstLayoutActivity.this, result.getMsg());
        }
        RegisteredFirstLayoutActivity.this.showDialog(1001);
      }
    });
  }
}
