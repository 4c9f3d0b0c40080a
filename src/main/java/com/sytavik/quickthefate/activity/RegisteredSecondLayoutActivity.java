/*
 * Runs the second registration screen, where the user chooses a password and repeats it. The phone
 * number, verification code and invite code arrive as intent extras from the first screen. Once
 * both fields pass validation, they are passed on unchanged, together with the password, to the
 * basic-information screen. The next button is enabled only while both password fields contain
 * text.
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
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;

public class RegisteredSecondLayoutActivity extends RootActivity
  implements View.OnClickListener
{
  private ImageButton leftButton;
  private TextView titleTextView;
  private Button nextButton;
  private EditText passwordEdit;
  private EditText confirmPasswordEdit;
  private String password;
  private String confirmPassword;
  private String mobile;
  private String validateCode;
  private String inviteCode;
  /**
   * Shared by both password fields, so typing in either one re-evaluates the next button.
   */
  private TextWatcher passwordWatcher = new TextWatcher()
  {
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
      RegisteredSecondLayoutActivity.this.updateNextButtonState();
    }
  };

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.registered_second_layout);
    // These extras are read under the same keys the first screen used; they are only stored here
    // and forwarded in onClick.
    this.mobile = getIntent().getStringExtra("mobile");
    this.validateCode = getIntent().getStringExtra("validatecode");
    this.inviteCode = getIntent().getStringExtra("invite");
    initViews();
  }

  public void initViews()
  {
    this.leftButton = ((ImageButton)findViewById(R.id.left_btn));
    this.leftButton.setVisibility(0);
    this.leftButton.setOnClickListener(this);
    this.titleTextView = ((TextView)findViewById(R.id.titlebar_textview));
    this.titleTextView.setText(R.string.registered_text);
    this.passwordEdit = ((EditText)findViewById(R.id.password_edittext));
    this.passwordEdit.addTextChangedListener(this.passwordWatcher);

    this.confirmPasswordEdit = ((EditText)findViewById(R.id.confirm_password_edit));
    this.confirmPasswordEdit.addTextChangedListener(this.passwordWatcher);

    this.nextButton = ((Button)findViewById(R.id.btn_nextstep));

    this.nextButton.setEnabled(false);
    this.nextButton.setOnClickListener(this);
  }

  private void updateNextButtonState() {
    int pwdLen = this.passwordEdit.getText().toString().length();
    int confirmLen = this.confirmPasswordEdit.getText().toString().length();
    // Only checks that both fields are non-empty; length, character rules and matching are checked
    // on click.
    if ((pwdLen != 0) && (confirmLen != 0))
      this.nextButton.setEnabled(true);
    else
      this.nextButton.setEnabled(false);
  }

  public void exitActivity()
  {
    finish();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is KEYCODE_BACK; it closes the screen and is not passed on.
    if (keyCode == 4) {
      exitActivity();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void onClick(View v)
  {
    switch (v.getId()) {
    case R.id.left_btn:
      exitActivity();
      break;
    case R.id.btn_nextstep:
      this.password = this.passwordEdit.getText().toString().trim();
      this.confirmPassword = this.confirmPasswordEdit.getText().toString().trim();

      // The trimmed password must be 6 to 16 characters long and pass AppUtils.isValidPassword;
      // e.g. a 5-character or 17-character entry is refused before the two fields are compared.
      if ((this.password.length() == 0) || 
        (this.password.length() < 6) || (this.password.length() > 16) || 
        (!AppUtils.isValidPassword(this.password))) {
        AppUtils.showCenterToast(this, R.string.password_validation_text);
        return;
      }

      // Both values are trimmed before comparing, so entries that differ only in surrounding
      // spaces count as a match.
      if (!this.confirmPassword.equals(this.password)) {
        AppUtils.showCenterToast(this, R.string.password1_validation_text);
        return;
      }

      Intent intent = new Intent(this, RegisteredBasicInformationLayoutActivity.class);
      intent.putExtra("mobile", this.mobile);
      intent.putExtra("validatecode", this.validateCode);
      // Read again from the field and trimmed the same way, so this is the same value that was
      // validated as password.
      intent.putExtra("password", this.passwordEdit.getText().toString().trim());
      intent.putExtra("invite", this.inviteCode);
      // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP; setFlags leaves it as the only flag.
      intent.addFlags(67108864);
      intent.setFlags(67108864);
      startActivity(intent);
    }
  }
}
