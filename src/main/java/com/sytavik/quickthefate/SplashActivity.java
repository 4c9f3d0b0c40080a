/*
 * Launch screen that picks the next page after a 2-second delay. navigateNext runs on create. On
 * the first launch it adds a home-screen shortcut and goes to the intro page. On later launches it
 * restores the saved user from preferences and either opens login or checks the token with the
 * server before opening the main tabs. The choice is posted as a delayed message to splashHandler,
 * whose branches start the target activity and finish this one. onCreate then registers with
 * WeChat and binds the push alias to the user id.
 */
package com.sytavik.quickthefate;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.json.GsonProvider;
import com.common.store.PreferenceStore;
import com.common.util.StringUtils;
import com.igexin.sdk.PushManager;
import com.sytavik.quickthefate.activity.ExcessivePageLayoutActivity;
import com.sytavik.quickthefate.activity.TabMainActivity;
import com.sytavik.quickthefate.activity.TheLoginLayoutActivity;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.CheckUserTokenRequest;
import com.sytavik.quickthefate.wxapi.WxShareHelper;

public class SplashActivity extends Activity {
	private String token;
	boolean firstIn = false;
	private CheckUserTokenRequest tokenRequest;
	/**
	 * Message 1000 opens login, 1001 the intro page and 1002 the main tabs. The handler is bound
	 * to the looper of the thread that creates the activity.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1000:
				openLoginPage();
				break;
			case 1001:
				openExcessivePage();
				break;
			case 1002:
				openMainTab();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void createShortcut() {
		// Launcher shortcut broadcast; "duplicate" set to false asks the launcher not to add a
		// second copy.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, // 快捷方式的图标
				Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
		// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		// 点击快捷方式时启动本Activity
		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Points the shortcut at this activity, so tapping it runs the splash flow again.
		shortcutIntent.setComponent(
				new ComponentName(getPackageName(), getClass().getName()));

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		sendBroadcast(shortcut);
	}

	private void openLoginPage() {
		Intent intent = new Intent(SplashActivity.this, TheLoginLayoutActivity.class);
		startActivity(intent);
		finish();
	}

	private void openExcessivePage() {
		Intent intent = new Intent(SplashActivity.this, ExcessivePageLayoutActivity.class);
		startActivity(intent);
		finish();
	}

	private void openMainTab() {
		Intent intent = new Intent(SplashActivity.this, TabMainActivity.class);
		startActivity(intent);
		finish();
	}

	private void checkToken(String token) {
		tokenRequest = new CheckUserTokenRequest(token);
		tokenRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// On a valid response, the returned user replaces AppState.user and is stored as
				// JSON under "xluservo", the key navigateNext reads on the next launch.
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof CheckUserTokenRequest.CheckUserTokenResponse) {
					tokenRequest = null;
					CheckUserTokenRequest.CheckUserTokenResponse response = (CheckUserTokenRequest.CheckUserTokenResponse) result
							.getData();
					// 保存数据
					AppState.user = response.getXluservo();
					String xluser = GsonProvider.getGson().toJson(response.getXluservo());
					PreferenceStore.getInstance().put("xluservo", xluser);
					splashHandler.sendEmptyMessageDelayed(1002, 2000L);
				} else {
					// A failed or unexpected response still opens the main tabs after the same
					// delay, keeping the previously stored user.
					splashHandler.sendEmptyMessageDelayed(1002, 2000L);
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash);
		// Runs before push setup so that, on later launches, AppState.user is already loaded from
		// preferences when its id is bound as the alias.
		navigateNext();
		// 向微信注册应用
		WxShareHelper.getApi(this).registerApp("YOUR_WX_APP_ID");

		// Any failure in push initialization or alias binding is caught and printed, so it never
		// stops the splash flow.
		try {
			// 绑定别名
			PushManager pm = PushManager.getInstance();
			pm.initialize(getApplicationContext());
			pm.bindAlias(getApplicationContext(), AppState.user.getUserid());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void navigateNext() {
		SharedPreferences preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		firstIn = preferences.getBoolean("isFirstIn", true);
		if (firstIn) {
			createShortcut();
			// commit writes synchronously, so the flag is saved before navigation is scheduled.
			SharedPreferences.Editor editor = preferences.edit();
			// 存入数据
			editor.putBoolean("isFirstIn", false);
			// 提交修改
			editor.commit();
		}

		// A stored user with an empty token routes to the login page.
		if (!firstIn) {
			String userJson = PreferenceStore.getInstance().get("xluservo", "");
			AppState.user = GsonProvider.getGson().fromJson(userJson, Xluservo.class);

			if (AppState.user != null) {
				token = AppState.user.getToken();
				if (!StringUtils.isEmpty(token)) {
					checkToken(token);
				} else {
					splashHandler.sendEmptyMessageDelayed(1000, 2000L);
				}
			} else {
				// With no stored user, login opens after 2 seconds.
				splashHandler.sendEmptyMessageDelayed(1000, 2000L);
			}
		} else {
			// First launch always goes to the intro page, without reading any stored user.
			splashHandler.sendEmptyMessageDelayed(1001, 2000L);
		}
	}
}
