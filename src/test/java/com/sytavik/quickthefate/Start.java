/*
 * Runs the app from launch and walks it one screen at a time, printing each screen's class name
 * and visible text. The start loop repeats three steps: settle advances the main looper until the
 * current screen starts another activity or three real seconds pass, print walks the view tree
 * collecting text, and Requests.next moves on to the screen that was started. For the tab
 * container, tabContent also builds the current tab's screen, and other tests call it for the same
 * purpose. The walk ends at the first screen that settles without starting anything.
 */
package com.sytavik.quickthefate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.quickthefate.activity.TabMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * 启动器（不是测试，mvn test 不运行它；命令见 README 的 Start 一节）：在 127.0.0.1 上起服务器替身，像系统那样从桌面启动
 * SplashActivity，跟随每个打开的界面，打印界面名和可见文字。只做宿主的事，不替用户点击。
 * -Dstart.user=昵称：先在替身上注册此用户并像登录那样存下（已不是首次启动），否则为首次启动。
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Requests.startServer();
		// When start.user is set, the first-run flag is cleared and a user is registered and
		// signed in, so Splash takes the returning-user path.
		String name = System.getProperty("start.user");
		if (name != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
					.putBoolean("isFirstIn", false).commit();
			Requests.signIn(Requests.newUser(name, "0"));
			AppState.user = null; // 新进程里只有存下的用户
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		// setup() runs create, start and resume, so Splash's own delayed work is queued before the
		// first settle.
		Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		while (true) {
			settle(screen);
			print(screen.getClass().getSimpleName(), screen);
			// The TabHost does not launch tab content under Robolectric, so the current tab's
			// screen is built here and printed indented under its container.
			if (screen instanceof TabMainActivity) {
				Activity tab = tabContent((TabMainActivity) screen);
				settle(tab);
				print("  " + tab.getClass().getSimpleName(), tab);
			}
			// This check comes after settle, so a screen that opens nothing within the
			// three-second window ends the walk.
			if (shadowOf(screen).peekNextStartedActivity() == null) {
				return;
			}
			screen = Requests.next(screen);
		}
	}

	/** 时钟前进（闪屏的 2 秒），后台请求在真线程上跑完，直到打开下一个界面，或 3 秒没有 */
	private static void settle(Activity screen) throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		// Each pass moves simulated time forward 100 ms and sleeps 20 ms of real time so
		// background threads can post their results. Splash's 2 s delay therefore takes 20 passes,
		// about 400 ms of real time, well inside the 3000 ms limit.
		while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * 做 ActivityGroup 的事：Robolectric 的 TabHost 只记下各 Tab 的 Intent，不启动其中的界面；这里按当前 Tab 的 Intent
	 * 创建它，父界面为这组 Tab
	 */
	public static Activity tabContent(TabMainActivity tabs) throws ClassNotFoundException {
		// Shadow.extract gets the shadow of the current TabSpec, which holds the Intent the tab
		// was registered with.
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec()))
				.getContentAsIntent();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// The parent is set before setup, so the tab screen already sees the tab container as its
		// parent during onCreate.
		shadowOf(c.get()).setParent(tabs);
		return c.setup().get();
	}

	private static void print(String name, Activity screen) {
		StringBuilder text = new StringBuilder();
		visibleText(screen.getWindow().getDecorView(), text);
		System.out.println("== " + name + text);
	}

	/**
	 * Depth-first walk. Returning on any view that is not VISIBLE skips its whole subtree, so
	 * INVISIBLE and GONE views are both left out with everything inside them.
	 */
	private static void visibleText(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("\n   ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				visibleText(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
