/*
 * Covers Splash's first-run shortcut broadcast, its path with a stored token, and login with phone
 * and password. Tests build activities directly and set up server state by passing request objects
 * to Requests.run. They check the results through toasts, started intents and the user JSON kept
 * under "xluservo" in PreferenceStore. opened advances the main looper in 200 ms steps until a
 * screen starts another activity. notFirstRun, opened and stored are package-visible so
 * PasswordAndLogoutTest can reuse them.
 */
package com.sytavik.quickthefate.account;

import static com.sytavik.quickthefate.Requests.newUser;
import static com.sytavik.quickthefate.Requests.run;
import static com.sytavik.quickthefate.Requests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.common.store.PreferenceStore;
import com.google.gson.Gson;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.SplashActivity;
import com.sytavik.quickthefate.activity.TabMainActivity;
import com.sytavik.quickthefate.activity.TheLoginLayoutActivity;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.LoginXlUserRequest;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 启动（首次的桌面快捷方式、凭存下的令牌自动登录）与手机号加密码登录。 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
	}

	/** 首次启动请桌面建一个指向闪屏的快捷方式；再次启动不再建，没有存下的用户就进登录页 */
	@Test
	public void firstRunAsksLauncherForShortcutOnce() throws Exception {
		// A fresh test environment has no first-run flag stored, so this launch takes the
		// first-run path.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent shortcut = shortcutBroadcast();
		assertEquals("QuickTheFate", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
		assertTrue(target.hasCategory(Intent.CATEGORY_LAUNCHER));

		// Clearing the recorded broadcasts means the later null check sees only what the second
		// launch sent.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		assertEquals(TheLoginLayoutActivity.class.getName(), opened(start()));
		assertNull(shortcutBroadcast());
	}

	/** 存下的令牌已失效（在别处重新登录过）：闪屏照样进主页，存下的用户不被替换（令牌有效时的刷新见 AppStartTest） */
	@Test
	public void staleTokenStillOpensTabsAndKeepsStoredUser() throws Exception {
		notFirstRun();
		Xluservo me = newUser("阿明", "0");
		Requests.signIn(me);
		// Logging in again through the request replaces the token that signIn stored. The name
		// change afterwards shows whether Splash overwrote the stored user with the server's copy.
		run(new LoginXlUserRequest("secret1", Requests.phone));
		run(new UpdateUserItemRequest(me.getUserid(), "username", "阿明二"));
		// Cleared so the in-memory user can only come from what Splash reads back from storage.
		AppState.user = null;
		assertEquals(TabMainActivity.class.getName(), opened(start()));
		// The old name means the server's renamed copy was not loaded.
		assertEquals("阿明", AppState.user.getUsername());
		assertEquals(me.getToken(), stored().getToken());
	}

	/** 密码错时显示服务器的话；对了就存下用户（带令牌）并进主页 */
	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		Xluservo me = newUser("小李", "1");
		final TheLoginLayoutActivity login = Robolectric.buildActivity(TheLoginLayoutActivity.class).setup().get();
		// "secret2" is the wrong password. The helper types both fields and clicks in one step.
		type(login, Requests.phone, "secret2");
		until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).peekNextStartedActivity());

		type(login, Requests.phone, "secret1");
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(TabMainActivity.class.getName(), opened(login));
		assertTrue(login.isFinishing());
		assertEquals(me.getUserid(), stored().getUserid());
		assertEquals(AppState.user.getToken(), stored().getToken());
		// A successful login replaces the token that newUser returned, so the stored token must
		// differ from it.
		assertFalse(me.getToken().equals(stored().getToken()));
	}

	/** 手机号和密码（6-16 位字母或数字）在本页就查，不合格的不发请求 */
	@Test
	public void loginScreenChecksPhoneAndPassword() {
		TheLoginLayoutActivity login = Robolectric.buildActivity(TheLoginLayoutActivity.class).setup().get();
		// Each case gives a phone, a password and the expected toast: a bad phone, a
		// five-character password, and a password containing an underscore.
		String[][] cases = { { "2391234567", "secret1", "请输入正确的手机号码" }, { "13912345678", "abc12", "密码须为6-16位字母或数字" },
				{ "13912345678", "abc_123", "密码须为6-16位字母或数字" } };
		for (String[] c : cases) {
			type(login, c[0], c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		// 发请求前才会显示“加载中”
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** 返回键按一次只提示，两秒内再按才离开 */
	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		TheLoginLayoutActivity login = Robolectric.buildActivity(TheLoginLayoutActivity.class).setup().get();
		back(login);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // 界面用的是真实时钟
		// More than two seconds have passed since the first press, so this press only shows the
		// prompt again. The next press comes within two seconds and finishes the screen.
		back(login);
		assertFalse(login.isFinishing());
		back(login);
		assertTrue(login.isFinishing());
	}

	private static void type(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.id.phone_edittext)).setText(phone);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.ok_btn).performClick();
	}

	private static void back(Activity a) {
		// Sends a full press, down then up, the way the system delivers it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void notFirstRun() {
		// commit writes synchronously, so the flag is saved before any Splash built afterwards
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
	}

	private static Activity start() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** 让时钟走（闪屏等 2 秒）、请求跑完，直到打开下一个界面，回其类名 */
	static String opened(final Activity from) throws Exception {
		until(() -> {
			// Each poll moves simulated time forward 200 ms, so Splash's 2 s wait takes ten polls.
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			return shadowOf(from).peekNextStartedActivity() != null;
		});
		// getNextStartedActivity removes the intent, unlike peek, so a second call sees the start
		// after it.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	static Xluservo stored() {
		// A missing key gives "", and Gson returns null for empty input, so stored() is null when
		// no user is saved.
		return new Gson().fromJson(PreferenceStore.getInstance().get("xluservo", ""), Xluservo.class);
	}

	private static Intent shortcutBroadcast() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Found by action, because the shortcut request is a plain broadcast with the
			// launcher's install-shortcut action.
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}
}
