/*
 * Static VIP privilege page that inflates vip_permissions_layout, shows a back button and title,
 * and closes on that button or the back key.
 */
package com.sytavik.quickthefate.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.R;

/**
 * Extends Activity directly rather than RootActivity like the other screens here.
 */
public class VipPermissionsLayoutActivity extends Activity
  implements android.view.View.OnClickListener
{
  private TextView titleView;
  private ImageButton backButton;

  protected void onCreate(android.os.Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vip_permissions_layout);
    initViews();
  }

  public void initViews()
  {
    backButton = (ImageButton)findViewById(R.id.left_btn);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(this);

    titleView = ((TextView)findViewById(R.id.titlebar_textview));
      titleView.setText(R.string.vip_privilege_text);

  }

  public void closeActivity()
  {
    finish();
  }

  /**
   * Key code 4 is the back key; it finishes the page and returns false instead of calling the
   * superclass.
   */
  public boolean onKeyDown(int keyCode,android.view.KeyEvent event)
  {
    if(keyCode == 4)
    {
      closeActivity();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.left_btn:
          closeActivity();
      default:
    }
  }
}
