/*
 * Provides the base activity for the screens: it registers a NetReceiver for connectivity changes
 * in onCreate and unregisters it in onDestroy, so subclasses must call through to both. It also
 * keeps one lazily built progress dialog behind dialog id 1000, which subclasses show with
 * showDialog(1000) and hide with showDialog(1001). It holds a protected handler that subclasses
 * set themselves.
 */
package com.sytavik.quickthefate.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.sytavik.quickthefate.widget.NetReceiver;

public class RootActivity extends Activity
{
  /**
   * Not created by this class's onCreate; subclasses assign it, either through initCommon or with
   * their own handler.
   */
  protected Handler handler;
  private static String opReceivedAction = "android.provider.Telephony.OP_RECEIVED";
  public static boolean sDialogEnabled = true;

  public static long lastCheckTime = 0L;

  protected boolean active = true;
  public int netState = 0;

  NetReceiver netReceiver = new NetReceiver();
  IntentFilter netFilter = new IntentFilter();

  private boolean dialogCancelable = true;
  private boolean dialogCanceledOnTouchOutside = true;

  private ProgressDialog progressDialog = null;

  protected Dialog onCreateDialog(int id) {
    // 1000 shows the loading dialog, 1001 dismisses it
    if (id == 1000) {
      // Kept across calls so that after removeDialog the same dialog object is handed back, with
      // the current cancel flags applied.
      if (this.progressDialog == null) {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("加载中，请稍后...");
        this.progressDialog.setIndeterminate(true);
      }

      this.progressDialog.setCancelable(this.dialogCancelable);
      this.progressDialog.setCanceledOnTouchOutside(this.dialogCanceledOnTouchOutside);
      return this.progressDialog;
    }
    if (id == 1001) {
      // Id 1001 does not create a dialog; it only dismisses the progress dialog built for 1000 and
      // then returns the default result.
      this.progressDialog.dismiss();
    }
    return super.onCreateDialog(id);
  }

  protected void setDialogDefaultCancelable() {
    setDialogCancelable(true, true);
  }

  protected void setDialogCancelable(boolean cancelable, boolean canceledOnTouchOutside) {
    this.dialogCancelable = cancelable;
    this.dialogCanceledOnTouchOutside = canceledOnTouchOutside;
  }

  public void showDialogSafely(int id) {
    try {
      showDialog(id);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void showLoadingDialog() {
    showDialog(1000);
  }

  public void dismissDialogSafely(int id)
  {
    try {
      // dismissDialog throws IllegalArgumentException when no dialog with this id was shown, and
      // the exception is swallowed; removeDialog drops the cached dialog, so the next showDialog
      // calls onCreateDialog again.
      dismissDialog(id);
      super.removeDialog(id);
    } catch (Exception e) {
    }
  }

  public void dismissLoadingDialog() {
    dismissDialogSafely(1000);
  }

  protected void initBaseViews() {
    setDialogDefaultCancelable();
  }

  protected void initCommon() {
    this.handler = new Handler();
  }

  protected void showLoading() {
    showLoadingDialog();
  }

  protected void hideLoading() {
    dismissLoadingDialog();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.netFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    registerReceiver(this.netReceiver, this.netFilter);
  }

  protected void onStop()
  {
    super.onStop();
  }

  protected void onDestroy()
  {
	  // Pairs with registerReceiver in onCreate.
	  unregisterReceiver(this.netReceiver);
    super.onDestroy();
  }

  protected void onResume()
  {
    super.onResume();
  }

  protected void onPause()
  {
    super.onPause();
  }
}
