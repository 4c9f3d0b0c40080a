/*
 * Tests the forgotten-password flow and logging out from settings, each against the server started
 * in setUp. The tests drive real activities by typing and clicking, then wait with Requests.until
 * for a toast or for a screen to finish, and follow started intents with Requests.next. The logout
 * test checks the stored user under the "xluservo" key in PreferenceStore. It reuses notFirstRun
 * and opened from StartAndLoginTest to confirm that a later Splash launch goes to the login
 * screen.
 */
package com.sytavik.quickthefate.account;

import static com.sytavik.quickthefate.Requests.next;
import static com.sytavik.quickthefate.Requests.type;
import static com.sytavik.quickthefate.Requests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.common.store.PreferenceStore;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.SplashActivity;
import com.sytavik.quickthefate.Start;
import com.sytavik.quickthefate.activity.ForgotPasswordLayoutActivity;
import com.sytavik.quickthefate.activity.SettingActivity;
import com.sytavik.quickthefate.activity.TabMainActivity;
import com.sytavik.quickthefate.activity.TheLoginLayoutActivity;
import com.sytavik.quickthefate.server.Sms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 忘记密码（短信验证码 + 新密码）与在设置里退出登录。 */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndLogoutTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test registers the users it needs.
		Requests.startServer();
	}

	@Test
	public void resetForgottenPasswordThenOnlyTheNewOneWorks() throws Exception {
		Requests.newUser("忘性大", "0");
		// Copied right after newUser, because the test relies on Requests.phone holding the number
		// that was just registered.
		final String phone = Requests.phone;
		final TheLoginLayoutActivity login = Robolectric.buildActivity(TheLoginLayoutActivity.class).setup().get();
		login.findViewById(R.id.forgot_password_view).performClick();
		final ForgotPasswordLayoutActivity forgot = next(login);
		type(forgot, R.id.phone_edittext, phone);
		forgot.findViewById(R.id.getverificationcode_btn).performClick();
		// The code is read only after the toast confirms sending, so Sms.lastCode has a code
		// stored for this phone.
		until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(forgot, R.id.verification_code_edit, Sms.lastCode(phone));
		type(forgot, R.id.new_password_edit, "fresh99");
		forgot.findViewById(R.id.btn_nextstep).performClick();
		until(() -> forgot.isFinishing());
		assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());

		// The same login screen is used for both attempts: the old password must get the error
		// toast, and the new one must start the main screen.
		logIn(login, phone, "secret1");
		until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, phone, "fresh99");
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(TabMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** 没填验证码不发请求；验证码错、号码未注册时显示服务器的话，界面不关 */
	@Test
	public void resetShowsItsMistakes() throws Exception {
		Requests.newUser("又忘了", "1");
		final ForgotPasswordLayoutActivity forgot = Robolectric.buildActivity(ForgotPasswordLayoutActivity.class).setup().get();
		type(forgot, R.id.phone_edittext, Requests.phone);
		type(forgot, R.id.new_password_edit, "fresh99");
		forgot.findViewById(R.id.btn_nextstep).performClick();
		// There is no wait here because the missing-code check happens in the click handler
		// itself, so the toast is already shown.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.verification_code_edit, "123456");
		forgot.findViewById(R.id.btn_nextstep).performClick();
		until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Only the phone changes and the wrong code is kept, so the server's reply for an
		// unregistered number is what gets tested.
		type(forgot, R.id.phone_edittext, "13599999999");
		forgot.findViewById(R.id.btn_nextstep).performClick();
		until(() -> "该手机号码未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forgot.isFinishing());
	}

	/** 设置里退出：先取消一次（仍登录），再确定：存下的用户删掉，主页关闭，出现登录页；下次启动也进登录页 */
	@Test
	public void logOutFromSettings() throws Exception {
		Requests.signIn(Requests.newUser("要走了", "0"));
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		// Switching the tag does not create the personal screen. tabContent builds it with the tab
		// container as its parent.
		tabs.getTabHost().setCurrentTabByTag("personal");
		Activity personal = Start.tabContent(tabs);
		personal.findViewById(R.id.setting_layout).performClick();
		SettingActivity setting = next(personal);

		setting.findViewById(R.id.exit_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btncancel).performClick();
		// After cancel, the stored user must still be there, checked as a non-empty saved string.
		assertFalse(PreferenceStore.getInstance().get("xluservo", "").isEmpty());
		setting.findViewById(R.id.exit_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
		// Idling runs the work posted by the OK click before the store and the finishing flags are
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", PreferenceStore.getInstance().get("xluservo", ""));
		assertNull(AppState.user);
		assertTrue(tabs.isFinishing());
		assertTrue(setting.isFinishing());
		// The screen opened from settings must be the login screen, identified by its
		// forgot-password link.
		assertNotNull(next(setting).findViewById(R.id.forgot_password_view));

		// Marks the run as not the first, so Splash decides only by whether a user is stored.
		StartAndLoginTest.notFirstRun();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(TheLoginLayoutActivity.class.getName(), StartAndLoginTest.opened(splash));
	}

	private static void logIn(Activity login, String phone, String password) {
		type(login, R.id.phone_edittext, phone);
		type(login, R.id.password_edit, password);
		login.findViewById(R.id.ok_btn).performClick();
	}
}
