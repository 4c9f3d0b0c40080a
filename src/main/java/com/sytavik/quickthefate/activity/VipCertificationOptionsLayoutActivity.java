/*
 * Lists four certification options: access upgrade licence, real images, video authentication and
 * real-name authentication. Each row opens its own screen through AppUtils.startActivityClearTop.
 * The title bar shows a back button and a confirm-submit label, and the back button or back key
 * closes the screen.
 */
package com.sytavik.quickthefate.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;

public class VipCertificationOptionsLayoutActivity extends RootActivity implements android.view.View.OnClickListener
{
  private ImageButton backButton;
  private TextView titleView;
  private TextView confirmView;
  private TextView accessUpgradeLicenseView;
  private TextView realImagesView;
  private TextView videoAuthenticationView;
  private TextView realNameAuthenticationView;
  private ImageView accessUpgradeLicenseImage;
  private ImageView realImagesImage;
  private ImageView videoAuthenticationImage;
  private ImageView realNameAuthenticationImage;
  private LinearLayout accessUpgradeLicenseLayout;
  private LinearLayout realImagesLayout;
  private LinearLayout videoAuthenticationLayout;
  private LinearLayout realNameAuthenticationLayout;

  protected void onCreate(android.os.Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vip_certification_options_layout);
    initViews();
  }

  /**
   * Only the four row layouts and the back and confirm views get this activity as click listener;
   * the inner text and image views are looked up without one.
   */
  public void initViews()
  {
    backButton = (ImageButton)findViewById(R.id.left_btn);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(this);
    titleView = (TextView)findViewById(R.id.titlebar_textview);
    titleView.setText(R.string.vip_certification_text);
    confirmView = (TextView)findViewById(R.id.right4_btn);
    confirmView.setVisibility(View.VISIBLE);
    confirmView.setText(R.string.confirm_submit_text);
    confirmView.setOnClickListener(this);
    accessUpgradeLicenseView = (TextView)findViewById(R.id.access_upgrade_license_view);
    realImagesView = (TextView)findViewById(R.id.real_images_view);
    videoAuthenticationView = (TextView)findViewById(R.id.video_authentication_view);
    realNameAuthenticationView = (TextView)findViewById(R.id.real_name_authentication_view);
    accessUpgradeLicenseImage = ((ImageView)findViewById(R.id.access_upgrade_license_image));
    realImagesImage = (ImageView)findViewById(R.id.real_images_image);
    videoAuthenticationImage = (ImageView)findViewById(R.id.video_authentication_image);
    realNameAuthenticationImage = (ImageView)findViewById(R.id.real_name_authentication_image);
    accessUpgradeLicenseLayout = (LinearLayout)findViewById(R.id.access_upgrade_license_layout);
    accessUpgradeLicenseLayout.setOnClickListener(this);
    realImagesLayout = (LinearLayout)findViewById(R.id.real_images_layout);
    realImagesLayout.setOnClickListener(this);
    videoAuthenticationLayout = (LinearLayout)findViewById(R.id.video_authentication_layout);
    videoAuthenticationLayout.setOnClickListener(this);
    realNameAuthenticationLayout = (LinearLayout)findViewById(R.id.real_name_authentication_layout);
    realNameAuthenticationLayout.setOnClickListener(this);

  }

  public void closeActivity()
  {
    finish();
  }

  /**
   * Key code 4 is the back key; it finishes the screen and returns false instead of calling the
   * superclass.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if(keyCode == 4)
    {
      closeActivity();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * The access upgrade and video authentication rows call closeActivity right after launching, so
   * this screen is finished. The real images and real-name rows leave it open.
   */
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.left_btn:
        closeActivity();
        break;
      // Launching comes before closeActivity, so the new screen is started while this one is still
      // alive.
      case R.id.access_upgrade_license_layout:
        AppUtils.startActivityClearTop(this,
          AccessUpgradeLicenseLayoutActivity.class);
        closeActivity();
        break;
      case R.id.real_images_layout:
        AppUtils.startActivityClearTop(this,
          RealImagesLayoutActivity.class);
        break;
      case R.id.video_authentication_layout:
        AppUtils.startActivityClearTop(this,
          VideoAuthenticationLayoutActivity.class);
        closeActivity();
        break;
      case R.id.real_name_authentication_layout:
        AppUtils.startActivityClearTop(this,
          RealNameAuthenticationLayoutActivity.class);
        break;
    }
  }
}
