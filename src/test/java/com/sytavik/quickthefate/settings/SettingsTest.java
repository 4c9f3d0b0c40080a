/*
 * Drives the settings screens under Robolectric against the server that Requests.startServer
 * starts, and checks both the toast the user sees and what the server holds afterwards. Before
 * each test, setUp creates a new user and signs it in. Screens are reached by clicking a row and
 * following the activity that the click started, through open. toastAfterClick waits on a rising
 * toast count, so assertions only run after the asynchronous request has answered. callOffer
 * briefly signs in a second user and then signs the first one back in, so later steps in the same
 * test still act as `me`.
 */
package com.sytavik.quickthefate.settings;

import static com.sytavik.quickthefate.Requests.next;
import static com.sytavik.quickthefate.Requests.run;
import static com.sytavik.quickthefate.Requests.server;
import static com.sytavik.quickthefate.Requests.text;
import static com.sytavik.quickthefate.Requests.type;
import static com.sytavik.quickthefate.Requests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.Log.AppInfo;
import com.common.Log.BugReportActivity;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.activity.AboutsLayoutActivity;
import com.sytavik.quickthefate.activity.HelpLayoutActivity;
import com.sytavik.quickthefate.activity.MenuPersonalCenterTab;
import com.sytavik.quickthefate.activity.ModifyLoginPasswordLayoutActivity;
import com.sytavik.quickthefate.activity.ModifyPayPasswordActivity;
import com.sytavik.quickthefate.activity.NotificationsLayoutActivity;
import com.sytavik.quickthefate.activity.PayPasswordLayoutActivity;
import com.sytavik.quickthefate.activity.SettingActivity;
import com.sytavik.quickthefate.activity.TheHarassmentLayoutActivity;
import com.sytavik.quickthefate.activity.UserDetailsLayoutActivity;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.UpdateSingleUserPasswordRequest;
import com.sytavik.quickthefate.service.DownloadService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** 设置页的各项：登录密码、支付密码、免打扰、看过我的人提醒、意见反馈、帮助与关于（更新），以及崩溃报告。 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The user created in setUp. Its id is used to read back server state and to build requests.
	 */
	private Xluservo me;

	/**
	 * Runs before every test, so each test works on its own new account and the tests do not share
	 * passwords or switches.
	 */
	@Before
	public void setUp() throws Exception {
		Requests.startServer();
		me = Requests.newUser("设置者", "0");
		Requests.signIn(me);
	}

	/**
	 * Builds SettingActivity through its whole setup lifecycle, so its views and click listeners
	 * are ready for open.
	 */
	static SettingActivity setting() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** 点 from 上的一项，跟到它打开的界面 */
	static <T extends Activity> T open(Activity from, int id) {
		// The click has to come before next, because next follows the activity that this click
		// started.
		from.findViewById(id).performClick();
		// T is inferred from the caller's assignment, so a screen of the wrong class fails with a
		// ClassCastException at the caller, not here.
		return next(from);
	}

	/** 点一下，等到出现新的提示，返回其文字 */
	static String toastAfterClick(Activity screen, int id) throws Exception {
		// The count is taken before the click, so a toast from an earlier click on the same screen
		// is not taken as the answer. Example: if it is 1 after the mismatch toast, the next call
		// waits until the count reaches 2.
		int shown = ShadowToast.shownToastCount();
		screen.findViewById(id).performClick();
		until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changeLoginPasswordFromThePersonalCentre() throws Exception {
		MenuPersonalCenterTab tab = Robolectric.buildActivity(MenuPersonalCenterTab.class).setup().get();
		// Chains two opens: the personal-centre tab opens the settings screen, and that screen
		// opens the login-password screen.
		ModifyLoginPasswordLayoutActivity screen = open(open(tab, R.id.setting_layout), R.id.login_password_change_layout);
		// The test relies on "secret1" being the current password of the account made in setUp;
		// wrongOldLoginPasswordIsRefusedByTheServer asserts the same thing.
		type(screen, R.id.original_password_edittext, "secret1");
		type(screen, R.id.new_password_edit, "newpass1");
		type(screen, R.id.ok_new_password_edit, "newpass2");
		assertEquals("两次输入的新密码不一致", toastAfterClick(screen, R.id.ok_btn));
		// Only the confirm field is retyped, because the original and new fields still hold their
		// text from the refused attempt.
		type(screen, R.id.ok_new_password_edit, "newpass1");
		assertEquals("修改登录密码成功", toastAfterClick(screen, R.id.ok_btn));
		assertTrue(screen.isFinishing());
		// 服务器认新密码，不再认旧密码
		assertFalse(run(new UpdateSingleUserPasswordRequest(me.getUserid(), "secret1", "other11")).isSuccess());
		// This success also changes the password again, to "other11". Nothing later in the test
		// depends on it.
		assertTrue(run(new UpdateSingleUserPasswordRequest(me.getUserid(), "newpass1", "other11")).isSuccess());
	}

	@Test
	public void wrongOldLoginPasswordIsRefusedByTheServer() throws Exception {
		ModifyLoginPasswordLayoutActivity screen = open(setting(), R.id.login_password_change_layout);
		type(screen, R.id.original_password_edittext, "secret9");
		type(screen, R.id.new_password_edit, "newpass1");
		type(screen, R.id.ok_new_password_edit, "newpass1");
		assertEquals("修改登录密码失败", toastAfterClick(screen, R.id.ok_btn));
		// On failure the screen stays open, unlike on success, where it finishes.
		assertFalse(screen.isFinishing());
		// The old password still works, which shows that the refused attempt left the server
		// unchanged.
		assertTrue(run(new UpdateSingleUserPasswordRequest(me.getUserid(), "secret1", "other11")).isSuccess());
	}

	@Test
	public void setThenChangePayPassword() throws Exception {
		SettingActivity setting = setting();
		PayPasswordLayoutActivity first = open(setting, R.id.pay_password_layout);
		type(first, R.id.password_edit, "12345");
		type(first, R.id.ok_confirm_password_edit, "12345");
		// Five digits is below the six-character minimum named in the toast, so the pay password
		// is not set.
		assertEquals("密码须为6-16位字母或数字", toastAfterClick(first, R.id.ok_btn));
		type(first, R.id.password_edit, "123456");
		type(first, R.id.ok_confirm_password_edit, "123456");
		assertEquals("设置支付密码成功", toastAfterClick(first, R.id.ok_btn));
		// The server keeps the pay password exactly as typed, so the test compares it directly.
		assertEquals("123456", server(me.getUserid()).getPaypassword());

		// 已设置过：同一项进入修改支付密码
		PayPasswordLayoutActivity again = open(setting, R.id.pay_password_layout);
		// Once a pay password exists, the same row opens a screen that finishes itself at once and
		// starts ModifyPayPasswordActivity; next(again) follows that second screen.
		assertTrue(again.isFinishing());
		ModifyPayPasswordActivity change = next(again);
		type(change, R.id.original_password_edittext, "111111");
		type(change, R.id.new_password_edit, "654321");
		type(change, R.id.ok_new_password_edit, "654321");
		assertEquals("原支付密码错误", toastAfterClick(change, R.id.ok_btn));
		// A wrong original password leaves the stored value untouched.
		assertEquals("123456", server(me.getUserid()).getPaypassword());
		type(change, R.id.original_password_edittext, "123456");
		type(change, R.id.new_password_edit, "654321");
		type(change, R.id.ok_new_password_edit, "654321");
		assertEquals("修改支付密码成功", toastAfterClick(change, R.id.ok_btn));
		assertEquals("654321", server(me.getUserid()).getPaypassword());
		// The signed-in user cached in AppState is updated as well, not only the server record.
		assertEquals("654321", AppState.user.getPaypassword());
	}

	@Test
	public void doNotDisturbOnAndOff() throws Exception {
		TheHarassmentLayoutActivity screen = open(setting(), R.id.the_harassment_layout);
		CheckBox on = (CheckBox) screen.findViewById(R.id.the_harassment_switch);
		// A new account starts with the switch off.
		assertFalse(on.isChecked());
		assertEquals("已开启免打扰", toastAfterClick(screen, R.id.the_harassment_switch));
		assertEquals("1", server(me.getUserid()).getIsharass());
		// Shows that a caller now sees a request to call instead of a direct call.
		assertEquals("对方开启了免打扰，确定后向对方申请通话", callOffer());

		// A freshly built screen is opened, so the checked state must come from the saved setting,
		// not from the previous screen's checkbox.
		screen = open(setting(), R.id.the_harassment_layout);
		on = (CheckBox) screen.findViewById(R.id.the_harassment_switch);
		assertTrue(on.isChecked());
		assertEquals("已关闭免打扰", toastAfterClick(screen, R.id.the_harassment_switch));
		assertEquals("0", server(me.getUserid()).getIsharass());
		assertEquals("你所拨打的电话用户不在线，请稍后再拨", callOffer()); // 不在线，但不再是申请
	}

	/** 另一个用户打开我的主页点“快速赴约”，看到的提示 */
	private String callOffer() throws Exception {
		// Each call creates another caller account and switches the signed-in user to it.
		Requests.signIn(Requests.newUser("来电者", "1"));
		// Fetches this test's user as the caller sees it, so the profile screen gets the current
		// do-not-disturb value from the server.
		Xluservo mine = ((GetUserRequest.LoginXlUserResponse) run(new GetUserRequest(AppState.user.getUserid(),
				me.getUserid())).getData()).getXluservo();
		UserDetailsLayoutActivity profile = Robolectric.buildActivity(UserDetailsLayoutActivity.class,
				new Intent().putExtra("xluservo", mine)).setup().get();
		profile.findViewById(R.id.quickly_layout).performClick();
		// Signs `me` back in before returning, so the rest of the test acts as that user again;
		// the dialog was already shown by the click.
		Requests.signIn(me);
		return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
	}

	@Test
	public void someoneViewedMeReminderOffAndOn() throws Exception {
		NotificationsLayoutActivity screen = open(setting(), R.id.notifications_layout);
		// The reminder is on by default, so the first click turns it off (server value "0") and
		// the second turns it back on ("1"). Both clicks show the same toast.
		assertTrue(((CheckBox) screen.findViewById(R.id.read_my_people_switch)).isChecked());
		assertEquals("修改看过我的人成功.", toastAfterClick(screen, R.id.read_my_people_switch));
		assertEquals("0", server(me.getUserid()).getIsreminded());
		assertEquals("修改看过我的人成功.", toastAfterClick(screen, R.id.read_my_people_switch));
		assertEquals("1", server(me.getUserid()).getIsreminded());
	}

	@Test
	public void helpFeedbackAndAboutWithUpdate() throws Exception {
		SettingActivity setting = setting();
		HelpLayoutActivity help = open(setting, R.id.help_layout);
		assertEquals(help.getString(R.string.help_content), text(help, R.id.help_info));
		// 意见反馈交给友盟的替身，不打开界面
		setting.findViewById(R.id.feedback_layout).performClick();
		// Null means the feedback click started no activity from the settings screen.
		assertNull(shadowOf(setting).peekNextStartedActivity());

		AboutsLayoutActivity about = open(setting, R.id.about_layout);
		assertEquals("QuickTheFate V1.0", text(about, R.id.aboutusview_textview_version));
		about.findViewById(R.id.aboutusview_btn_update).performClick();
		// The update button starts a download service instead of an activity; its intent carries
		// the target file path in "download_local".
		Intent download = shadowOf(about).getNextStartedService();
		File apk = new File(download.getStringExtra("download_local"));
		// The file is deleted first, so the content check below can only pass if this download
		// wrote it.
		apk.delete();
		// The service is started by hand with the captured intent, with flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// A started activity on the about screen marks the end of the download.
		until(() -> shadowOf(about).peekNextStartedActivity() != null);
		assertEquals("QuickTheFate 安装包（替身）", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// The screen that the download finished on then starts the install intent. Its data path
		// must be the downloaded file.
		Intent install = shadowOf((Activity) next(about)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void crashIsLoggedAndReported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The log file name is built from the application name, in external storage.
		File log = new File(Environment.getExternalStorageDirectory(), "LOG_" + AppInfo.getAppName(app) + ".txt");
		// An old log is removed, so the contains check below proves that this crash was written.
		log.delete();
		// Calls the app's default uncaught-exception handler directly on the test thread. The test
		// relies on the app having installed one, since the result is dereferenced at once.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("设置页崩溃"));
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("IllegalStateException: 设置页崩溃"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid())); // 崩溃的进程结束，报告在新进程里打开
		// The report screen is started from the application context, not from an activity.
		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals(BugReportActivity.class.getName(), report.getComponent().getClassName());
		assertTrue(report.getStringExtra("stacktrace").contains("设置页崩溃"));
		ViewGroup shown = Robolectric.buildActivity(BugReportActivity.class, report).setup().get().findViewById(android.R.id.content);
		// Relies on the report layout: the first child of the content view is a ViewGroup whose
		// first child is the TextView showing the trace.
		TextView trace = (TextView) ((ViewGroup) shown.getChildAt(0)).getChildAt(0);
		assertEquals(report.getStringExtra("stacktrace"), trace.getText().toString());
	}
}
