/*
 * Settings hub. Most rows open their own screen through AppUtils.startActivityClearTop, the
 * feedback row opens through the Umeng FeedbackAgent, and the exit button asks for confirmation
 * first. initViews registers every row with onClick, which dispatches on the view id, and sets the
 * VIP state text from AppState.user. Confirming exit removes the saved "xluservo" preference and
 * clears AppState.user. It then broadcasts "Update_UI" and replaces this screen with the login
 * screen.
 */
package com.sytavik.quickthefate.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.store.PreferenceStore;
import com.umeng.fb.FeedbackAgent;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * @category 设置
 */
public class SettingActivity extends RootActivity implements OnClickListener {

	private LinearLayout loginPasswordLayout;
	private LinearLayout payPasswordLayout;
	private LinearLayout harassmentLayout;
	private LinearLayout notificationsLayout;
	private LinearLayout vipPermissionsLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout helpLayout;
	private LinearLayout aboutLayout;
	private TextView titleView;
	private ImageButton backButton;
	private Button exitButton;
	private TextView vipStateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_layout);

		initViews();

	}

	public void initViews() {

		backButton = (ImageButton) findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.setting_text);

		loginPasswordLayout = (LinearLayout) findViewById(R.id.login_password_change_layout);
		loginPasswordLayout.setOnClickListener(this);

		payPasswordLayout = (LinearLayout) findViewById(R.id.pay_password_layout);
		payPasswordLayout.setOnClickListener(this);

		harassmentLayout = (LinearLayout) findViewById(R.id.the_harassment_layout);
		harassmentLayout.setOnClickListener(this);

		notificationsLayout = (LinearLayout) findViewById(R.id.notifications_layout);
		notificationsLayout.setOnClickListener(this);

		vipPermissionsLayout = (LinearLayout) findViewById(R.id.vip_permissions_layout);
		vipPermissionsLayout.setOnClickListener(this);

		feedbackLayout = (LinearLayout) findViewById(R.id.feedback_layout);
		feedbackLayout.setOnClickListener(this);

		helpLayout = (LinearLayout) findViewById(R.id.help_layout);
		helpLayout.setOnClickListener(this);

		aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
		aboutLayout.setOnClickListener(this);

		vipStateView = (TextView) findViewById(R.id.vip_permissions_state_view);

		// Only a non-empty isvip other than "0" shows text41. No user, a null or empty isvip, or
		// "0" all show text40.
		if (AppState.user != null) {
			if (!AppUtils.isNullOrEmpty(AppState.user.getIsvip())) {
				if (AppState.user.getIsvip().equals("0")) {
					vipStateView.setText(R.string.text40);
				} else {
					vipStateView.setText(R.string.text41);
				}
			} else {
				vipStateView.setText(R.string.text40);
			}
		} else {
			vipStateView.setText(R.string.text40);
		}

		exitButton = (Button) findViewById(R.id.exit_btn);
		exitButton.setOnClickListener(this);
	}

	/**
	 * Only calls through to the superclass; nothing is saved here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	 /**
	  * Sends a broadcast with the action "Update_UI" and no extras, to any receiver registered for
	  * that action.
	  */
	 private void sendUpdateBroadcast() {
		    Intent intent = new Intent();
		    intent.setAction("Update_UI");
		    sendBroadcast(intent);
		  }

	/**
	 * Builds a confirmation dialog from dialog2_layout. The view is inflated and set before
	 * show(), so its children can be looked up and labelled just after. OK logs out; Cancel only
	 * closes the dialog.
	 */
	private void showExitDialog() {
		final AlertDialog exitDialog = new AlertDialog.Builder(SettingActivity.this)
				.create();
		View view = LayoutInflater.from(SettingActivity.this).inflate(
				R.layout.dialog2_layout, null);
		exitDialog.setView(view);
		exitDialog.show();
		
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(R.string.warm1_prompt_text);
		
		TextView tips = (TextView) view.findViewById(R.id.txtchgedpay);
		tips.setText(R.string.hint_exit_text);
		
		Button okButton = (Button)view.findViewById(R.id.btnok);
		okButton.setText(R.string.ok_btn);
		
		Button cancelButton = (Button)view.findViewById(R.id.btncancel);
		cancelButton.setText(R.string.cancel_btn);
		okButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the activity finishes, so its window is not left
				// open on a finished activity.
				exitDialog.cancel();
				if (AppState.user != null) {
					// The saved "xluservo" preference is removed and AppState.user is cleared.
					PreferenceStore.getInstance().remove("xluservo");
					AppState.user = null;
				}
				// Sent after AppState.user is cleared, so receivers that react to it see the
				// logged-out state. It is sent even if no user was signed in.
				sendUpdateBroadcast();
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, TheLoginLayoutActivity.class);
				// setFlags overwrites the flag just added, leaving CLEAR_TOP. If a login screen
				// already exists in the task, it is brought back and the screens above it are
				// closed.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SettingActivity.this.startActivity(intent);
				SettingActivity.this.finish();
			}
			
		});
		
		cancelButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				exitDialog.cancel();				
			}
			
		});
	}

	public void goBack() {
		SettingActivity.this.finish();
	}

	/**
	 * Back finishes the activity and returns false, so the key is reported as not consumed. Other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			flag = false;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			goBack();
			break;
		case R.id.login_password_change_layout:
			AppUtils.startActivityClearTop(SettingActivity.this,ModifyLoginPasswordLayoutActivity.class);
			break;
		case R.id.pay_password_layout:
			AppUtils.startActivityClearTop(SettingActivity.this,PayPasswordLayoutActivity.class);
			break;
		case R.id.the_harassment_layout:
			AppUtils.startActivityClearTop(SettingActivity.this,TheHarassmentLayoutActivity.class);
			break;
		case R.id.notifications_layout:
			AppUtils.startActivityClearTop(SettingActivity.this,
					NotificationsLayoutActivity.class);
			break;
		case R.id.vip_permissions_layout:
			AppUtils.startActivityClearTop(SettingActivity.this,
					VipCertificationLayoutActivity.class);
			break;
		case R.id.feedback_layout:
			// Feedback is opened by calling e() on a new FeedbackAgent for this activity, not
			// through startActivityClearTop like the other rows.
			new FeedbackAgent(this).e();
			break;
		case R.id.help_layout:
			AppUtils.startActivityClearTop(SettingActivity.this,
					HelpLayoutActivity.class);
			break;
		case R.id.about_layout:
			AppUtils.startActivityClearTop(SettingActivity.this,
					AboutsLayoutActivity.class);
			break;
		case R.id.exit_btn:	
			showExitDialog();
			break;

		default:
			break;
		}
	}

}
