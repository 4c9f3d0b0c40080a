/*
 * Robolectric tests that drive the personal-centre tab's screens against the test server started
 * through Requests. One test sets a service-time range, checks the toast for an equal begin and
 * end, and saves. It then reads the stored status and times from the server and from the tab's
 * summary text, and finally switches service off. The other test walks the share screen's two
 * pages and their WeChat button. setUp runs before each test: it starts the server, creates and
 * signs in a user, and only then builds the tab.
 */
package com.sytavik.quickthefate.personal;

import static com.sytavik.quickthefate.Requests.next;
import static com.sytavik.quickthefate.Requests.server;
import static com.sytavik.quickthefate.Requests.text;
import static com.sytavik.quickthefate.Requests.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.activity.MenuPersonalCenterTab;
import com.sytavik.quickthefate.model2.Xluservo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 在线服务时间与分享赚钱 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTimeShareTest {

	/**
	 * The user created in setUp; its userid keys every server lookup in these tests.
	 */
	private Xluservo me;
	private ActivityController<MenuPersonalCenterTab> tab;

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
		me = Requests.newUser("小白", "0");
		Requests.signIn(me);
		// The tab is built after signing in, so the activity is created with the user already
		// signed in.
		tab = Robolectric.buildActivity(MenuPersonalCenterTab.class).setup();
	}

	/** 点开起止时间，在时间选择器上选好后确定 */
	private static void time(Activity a, int view, int hour, int minute) {
		a.findViewById(view).performClick();
		// Relies on the click having opened the newest AlertDialog. Idling the main looper after
		// the positive button lets work the click posted, such as a toast, run before the caller
		// asserts.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = d.findViewById(R.id.time_picker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the activity reached by clicking the tab's online-setting row; each call opens a new
	 * one.
	 */
	private Activity open() {
		tab.get().findViewById(R.id.online_setting_layout).performClick();
		return next(tab.get());
	}

	@Test
	public void serviceTimeRangeThenNever() throws Exception {
		Activity setting = open();
		// The range option is chosen first so that the begin and end time fields apply.
		setting.findViewById(R.id.timesetting_radio_sometime).performClick();
		time(setting, R.id.timesetting_editext_begintime, 9, 5);
		// Begin and end are both 09:05 here, so the save is refused with a toast. The next line
		// then sets an end of 01:30, which is earlier than the begin and is accepted.
		time(setting, R.id.timesetting_editext_endtime, 9, 5);
		assertEquals("结束时间不能与初始时间设定得相同，请重新设置", ShadowToast.getTextOfLatestToast());
		time(setting, R.id.timesetting_editext_endtime, 1, 30);
		setting.findViewById(R.id.priceview_btn_save).performClick();
		// Waits until the save round trip has closed the screen before the server is read.
		until(setting::isFinishing);
		Xluservo saved = server(me.getUserid());
		// The server keeps status 2 with the times as HH:mm. The end 01:30 is stored as given, and
		// the tab later shows it as the next day (次日).
		assertEquals("2 09:05 01:30", saved.getServicestatus() + " " + saved.getStarttime() + " " + saved.getEndtime());
		// Pausing and resuming makes the tab redraw its summary from the saved values.
		tab.pause().resume();
		until(() -> text(tab.get(), R.id.online_setting_text).equals("09:05-次日01:30"));

		setting = open();
		((CheckBox) setting.findViewById(R.id.timesetting_switch_servicestate)).setChecked(false);
		// Saving with the switch off stores status 1 both on the server and in AppState.user,
		// checked below.
		setting.findViewById(R.id.priceview_btn_save).performClick();
		until(setting::isFinishing);
		assertEquals("1", server(me.getUserid()).getServicestatus());
		assertEquals("1", AppState.user.getServicestatus());
		tab.pause().resume();
		until(() -> text(tab.get(), R.id.online_setting_text).equals("始终不在线"));
	}

	@Test
	public void sharePagesAndWeChat() throws Exception {
		tab.get().findViewById(R.id.share_layout).performClick();
		Activity share = next(tab.get());
		// The share text shown for the user created in setUp.
		assertEquals("我是QuickTheFate上的男生，快来认识我吧", text(share, R.id.textview1));
		// Both options open a page. Only the first page's HTML contains the phrase, so the
		// expected value is true for the first option and false for the second.
		for (int option : new int[] { R.id.relativeLayout1, R.id.relativeLayout2 }) {
			share.findViewById(option).performClick();
			Activity page = next(share);
			// The page loads its HTML with loadDataWithBaseURL, and the shadow keeps the last data
			// it was given.
			String html = shadowOf((WebView) page.findViewById(R.id.web_view_content_layout)).getLastLoadDataWithBaseURL().data;
			assertEquals(option == R.id.relativeLayout1, html.contains("认识了不少新朋友"));
			page.findViewById(R.id.right4_btn).performClick();
			// No WeChat app exists under Robolectric, so the share button on each page ends in
			// this toast.
			assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		}
	}
}
