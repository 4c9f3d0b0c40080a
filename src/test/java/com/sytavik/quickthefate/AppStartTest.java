/*
 * Each test starts the test server and prepares the stored preferences and user. It then launches
 * the splash screen the way the launcher does and follows the activity that opens. Only the intro
 * test leaves the first-run flag alone; the other two set isFirstIn to false first so the splash
 * skips the intro.
 */
package com.sytavik.quickthefate;

import static com.sytavik.quickthefate.Requests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.sytavik.quickthefate.activity.ExcessivePageLayoutActivity;
import com.sytavik.quickthefate.activity.MenuContactTab;
import com.sytavik.quickthefate.activity.MenuFoundTab;
import com.sytavik.quickthefate.activity.MenuPersonalCenterTab;
import com.sytavik.quickthefate.activity.TabMainActivity;
import com.sytavik.quickthefate.activity.TheLoginLayoutActivity;
import com.sytavik.quickthefate.model2.Xluservo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 应用的启动：首次启动经引导页到登录；存有用户时经令牌检查进入三个 Tab，各 Tab 显示自己的界面。 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
	}

	/** 像系统那样从桌面启动，让后台请求跑完、时钟走过闪屏的 2 秒，直到闪屏打开下一个界面 */
	private static <T extends Activity> T launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// Each pass moves the main looper's clock forward 200 ms, so about ten passes cover the
		// splash's two-second wait. Requests.until also lets background requests finish between
		// passes.
		Requests.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return splash.isFinishing();
		});
		return Requests.next(splash);
	}

	@Test
	public void firstRunShowsIntroThenLogin() throws Exception {
		ExcessivePageLayoutActivity intro = launch();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		// The intro has two pages; the start button is looked up only after moving to the second
		// page and running pending main-thread work.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		pager.findViewById(R.id.btn_start_weibo).performClick();
		// Clicking start must finish the intro as well as open the login screen.
		assertTrue(intro.isFinishing());
		TheLoginLayoutActivity login = Requests.next(intro);
		assertTrue(login.findViewById(R.id.phone_edittext).isShown());
	}

	/** 存下的用户没有令牌：闪屏照样在 2 秒后进登录页 */
	@Test
	public void storedUserWithoutTokenGoesToLogin() throws Exception {
		// Marks the app as already run, so the splash goes straight to its user check.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		Xluservo me = new Xluservo();
		me.setUsername("阿空");
		Requests.signIn(me);
		assertTrue(launch() instanceof TheLoginLayoutActivity);
	}

	@Test
	public void storedUserGoesThroughTokenCheckToTabs() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		Xluservo me = Requests.newUser("阿青", "1");
		// The stored copy has an out-of-date name, so seeing the registered name afterwards shows
		// the user was reloaded from the server rather than taken from preferences.
		me.setUsername("旧名字"); // 存下的是旧资料，令牌检查换成服务器上的
		Requests.signIn(me);
		// Clearing the in-memory user leaves only the copy that signIn stored in preferences.
		AppState.user = null;

		TabMainActivity tabs = launch();
		assertEquals("阿青", AppState.user.getUsername());

		// Tab 0 is checked without selecting it, since it is the tab shown first.
		Activity found = Start.tabContent(tabs);
		assertTrue(found instanceof MenuFoundTab);
		assertEquals("发现", text(found, R.id.titlebar_textview));

		tabs.getTabHost().setCurrentTab(1);
		Activity contact = Start.tabContent(tabs);
		assertTrue(contact instanceof MenuContactTab);
		assertEquals("联系人", text(contact, R.id.titlebar_textview));

		tabs.getTabHost().setCurrentTab(2);
		Activity personal = Start.tabContent(tabs);
		assertTrue(personal instanceof MenuPersonalCenterTab);
		// The personal tab shows the server's name, not the stale stored one.
		assertEquals("阿青", text(personal, R.id.nickname_textview));
	}
}
