/*
 * Exercises the found tab against the test server. The tests cover paging through filtered users,
 * the screening and sorting popups, location reporting and the daily flower reminder. The helpers
 * chain in a fixed order. open signs in and builds the tab, screen fills the age range, and sure
 * applies it. settled then waits for loading to end and discards any started activity, so next and
 * profileOf take only the activity the test itself triggers.
 */
package com.sytavik.quickthefate.found;

import static com.sytavik.quickthefate.Requests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.sytavik.quickthefate.MapLocationSource;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.MenuFoundTab;
import com.sytavik.quickthefate.activity.SendingFlowersRemindActivity;
import com.sytavik.quickthefate.activity.UserDetailsLayoutActivity;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.request.UpdateUserLocationRequest;
import com.sytavik.quickthefate.server.Accounts;
import com.sytavik.quickthefate.widget.PullToRefreshView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 发现页：按条件分页浏览、排序、上报位置与距离、送花提醒。各测试用一个别人不用的年龄筛出自己的用户。
 */
@RunWith(RobolectricTestRunner.class)
public class FoundTabTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/** 新建一个 age 岁的用户（生日为 age 年前的 1 月 1 日），再改 keyValues 中成对的资料项 */
	static Xluservo user(String name, String sex, int age, String... keyValues) throws Exception {
		return edit(newUser(name, sex), age, keyValues);
	}

	static Xluservo edit(Xluservo u, int age, String... keyValues) throws Exception {
		// The birthday is 1 January of the current year minus age. In year Y, an age of 71 gives
		// "(Y-71)-01-01".
		run(new UpdateUserItemRequest(u.getUserid(), "birthday", (Calendar.getInstance().get(Calendar.YEAR) - age) + "-01-01"));
		// keyValues is read in pairs. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			assertTrue(run(new UpdateUserItemRequest(u.getUserid(), keyValues[i], keyValues[i + 1])).isSuccess());
		}
		return u;
	}

	static void at(Xluservo u, double lat, double lng) throws Exception {
		// The coordinates are sent as the text Double.toString gives, for example "30.01".
		assertTrue(run(new UpdateUserLocationRequest(u.getUserid(), lat + "", lng + "")).isSuccess());
	}

	/** 以 me 登录后直接建发现页（像 TabMainActivity 那样），等第一页载完 */
	static MenuFoundTab open(Xluservo me) throws Exception {
		signIn(me);
		MenuFoundTab tab = Robolectric.buildActivity(MenuFoundTab.class).setup().get();
		settled(tab);
		return tab;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// getDeclaredField sees only fields declared on the runtime class itself, not inherited
		// ones.
		return f.get(o);
	}

	static void loaded(MenuFoundTab tab) throws Exception {
		// Reads the tab's private loading flag. The wait ends when the flag turns false.
		until(() -> !(Boolean) field(tab, "loading"));
	}

	/** 等列表载完，丢开载入时弹出的送花提醒（看客当天第一次载入，见 flowerGiftOncePerDay） */
	static void settled(MenuFoundTab tab) throws Exception {
		loaded(tab);
		// Without this, the reminder started on the first load would be the next activity taken by
		// next or profileOf.
		shadowOf(tab).clearNextStartedActivities();
	}

	/** 最近弹出的框的内容 */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** 点“筛选”，填年龄 age–age，返回弹出框 */
	static View screen(MenuFoundTab tab, int age) {
		tab.findViewById(R.id.screening_layout).performClick();
		View pop = popup();
		((TextView) pop.findViewById(R.id.start_age_view)).setText(age + "");
		((TextView) pop.findViewById(R.id.end_age_view)).setText(age + "");
		return pop;
	}

	static void sure(MenuFoundTab tab, View pop) throws Exception {
		pop.findViewById(R.id.btn_myinfo_sure).performClick();
		settled(tab);
	}

	/** 点筛选框里的第 i 个标签 */
	static void label(View pop, int i) {
		GridView grid = pop.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	/** 各卡片上某个文字视图的内容 */
	static List<String> cards(MenuFoundTab tab, int id) {
		GridView grid = tab.findViewById(R.id.gridview);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Builds each card from the adapter instead of reading on-screen children, so cards
			// that are off screen are counted too.
			texts.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(id)).getText().toString());
		}
		return texts;
	}

	static void pullDown(MenuFoundTab tab) throws Exception {
		tab.onHeaderRefresh((PullToRefreshView) tab.findViewById(R.id.main_pull_refresh_view));
		// Idles the main looper briefly so that work posted for the refresh can run before the
		// wait.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		settled(tab);
	}

	static void pullUp(MenuFoundTab tab) throws Exception {
		tab.onFooterRefresh((PullToRefreshView) tab.findViewById(R.id.main_pull_refresh_view));
		// Gives the footer load a second of main-looper time before the wait.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		settled(tab);
	}

	/** 等 from 打开的主页，返回其标题（对方的昵称） */
	static String profileOf(Activity from) throws Exception {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		UserDetailsLayoutActivity profile = next(from);
		return ((TextView) profile.findViewById(R.id.titlebar_textview)).getText().toString();
	}

	@Test
	public void browseFilteredUsersPageByPage() throws Exception {
		Xluservo me = user("看客", "0", 30);
		for (int i = 0; i < 20; i++) {
			// The twenty users of age 71 plus beauty make 21, one more than a page of 20.
			user("七一" + i, "1", 71);
		}
		Xluservo beauty = user("小美", "1", 71, "feelingsstatus", "单身", "selflabel", "温柔,吃货");
		// Approving the header image and the video makes the verify and video badges show on her
		// card.
		Accounts.review(beauty.getUserid(), "headerimagestatus", "1");
		Accounts.review(beauty.getUserid(), "videostatus", "1");
		MenuFoundTab tab = open(me);
		sure(tab, screen(tab, 71));

		assertEquals(20, cards(tab, R.id.age_view).size());
		// beauty was created last and comes first. Her card shows her age, her status and the two
		// labels split from her selflabel value.
		assertEquals(Arrays.asList("71岁", "单身", "温柔", "吃货"), Arrays.asList(cards(tab, R.id.age_view).get(0),
				cards(tab, R.id.people_attribute_view).get(0), cards(tab, R.id.lable_view).get(0), cards(tab, R.id.lable1_view).get(0)));
		GridView grid = tab.findViewById(R.id.gridview);
		View first = grid.getAdapter().getView(0, null, grid), second = grid.getAdapter().getView(1, null, grid);
		assertEquals(View.VISIBLE, first.findViewById(R.id.image_authentication_view).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.video_view).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.image_authentication_view).getVisibility());
		assertEquals("刚刚", cards(tab, R.id.time_view).get(0));
		first.performClick();
		assertEquals("小美", profileOf(tab));

		pullUp(tab);
		// The second page adds the one remaining card. A further pull finds none, shows a toast
		// and keeps all 21 cards.
		assertEquals(21, cards(tab, R.id.age_view).size());
		pullUp(tab);
		assertEquals("没有更多了.", ShadowToast.getTextOfLatestToast());
		assertEquals(21, cards(tab, R.id.age_view).size());
		pullDown(tab);
		// Pulling down reloads only the first page, which drops the card added by paging.
		assertEquals(20, cards(tab, R.id.age_view).size());
	}

	@Test
	public void filtersNarrowTheList() throws Exception {
		Xluservo me = user("看客", "0", 30);
		// Three women of age 72 differ in status, labels, header review and being online. The
		// first screening shows 3 cards, so the one user with sex "0" is left out for this viewer.
		Accounts.review(user("甲", "1", 72, "feelingsstatus", "单身", "selflabel", "温柔,吃货").getUserid(), "headerimagestatus", "1");
		user("乙", "1", 72, "feelingsstatus", "恋爱", "selflabel", "御姐");
		edit(online("丙", "1"), 72, "selflabel", "萌妹子");
		user("丁", "0", 72);
		MenuFoundTab tab = open(me);
		sure(tab, screen(tab, 72));
		assertEquals(3, cards(tab, R.id.age_view).size());

		View pop = screen(tab, 72);
		// The popup keeps its choices between openings. The same checkbox is clicked again in the
		// next screening to clear it.
		pop.findViewById(R.id.whether_verify_theimage_checkbox).performClick();
		sure(tab, pop);
		assertEquals(Arrays.asList("单身"), cards(tab, R.id.people_attribute_view));

		pop = screen(tab, 72);
		pop.findViewById(R.id.whether_verify_theimage_checkbox).performClick();
		pop.findViewById(R.id.love_btn).performClick();
		sure(tab, pop);
		assertEquals(Arrays.asList("恋爱"), cards(tab, R.id.people_attribute_view));

		// 再点一次取消情感条件；选三个标签后第四个（萌妹子）选不上
		pop = screen(tab, 72);
		pop.findViewById(R.id.love_btn).performClick();
		// The labels at 2, 4 and 5 fill the limit of three, so the fourth tap, on 1, is refused
		// with a toast.
		for (int i : new int[] { 2, 4, 5, 1 }) {
			label(pop, i);
		}
		assertEquals("最多只能选3个标签.", ShadowToast.getTextOfLatestToast());
		sure(tab, pop);
		assertEquals(Arrays.asList("恋爱", "单身"), cards(tab, R.id.people_attribute_view));

		// 改性别时按已选的标签重排标签表（男在前），再取消这三个
		pop = screen(tab, 72);
		pop.findViewById(R.id.no_limit_btn).performClick();
		for (int i : new int[] { 12, 14, 15 }) {
			label(pop, i);
		}
		sure(tab, pop);
		// With no sex limit and no label condition, all four users of age 72 match.
		assertEquals(4, cards(tab, R.id.age_view).size());

		pop = screen(tab, 72);
		pop.findViewById(R.id.whether_online_checkbox).performClick();
		sure(tab, pop);
		// Only the user created through online carries the label 萌妹子, and she is the only card
		// left.
		assertEquals(Arrays.asList("萌妹子"), cards(tab, R.id.lable_view));
	}

	/** 排序：距离近的在前，最新注册的在前，最近有动态（资料更新）的在前；卡片上的距离认人 */
	@Test
	public void sortByDistanceRegistrationAndUpdate() throws Exception {
		Xluservo me = user("看客", "0", 30);
		// 0.01 degree of latitude is about 1.11 km, so near, mid and far sit 1.11, 2.22 and 3.34
		// km (3.336 rounded) from the viewer.
		at(me, 30.0, 104.0);
		Xluservo far = user("远", "1", 73);
		at(far, 30.03, 104.0);
		at(user("近", "1", 73), 30.01, 104.0);
		at(user("中", "1", 73), 30.02, 104.0);
		MenuFoundTab tab = open(me);
		sure(tab, screen(tab, 73));
		// Waits over a second before reporting far again, so that far's update clearly comes after
		// the others.
		Thread.sleep(1100);
		at(far, 30.03, 104.0);

		// The users registered in the order far, near, mid, so newest first gives mid, near, far.
		// far's second report puts it first in update order, ahead of mid and then near.
		String[][] orders = { { "sdistance_lable_view", "1.11km", "2.22km", "3.34km" },
				{ "registered_lable_view", "2.22km", "1.11km", "3.34km" },
				{ "last_dynamic_time_view", "3.34km", "2.22km", "1.11km" } };
		for (String[] order : orders) {
			tab.findViewById(R.id.sorting_layout).performClick();
			View pop = popup();
			// The ids of the sort options are looked up by name at run time.
			pop.findViewById(tab.getResources().getIdentifier(order[0], "id", tab.getPackageName())).performClick();
			settled(tab);
			assertEquals(Arrays.asList(order).subList(1, 4), cards(tab, R.id.distance_view));
		}
	}

	/** AMap 定位成功时上报位置，列表里的距离随之而变；定位失败则不上报 */
	@Test
	public void locationFixIsReported() throws Exception {
		Xluservo me = user("看客", "0", 30);
		at(user("她", "1", 74), 30.0, 105.0);
		MenuFoundTab tab = open(me);
		sure(tab, screen(tab, 74));
		// me never reported a location here, and her card shows 0.0km.
		assertEquals(Arrays.asList("0.0km"), cards(tab, R.id.distance_view));

		MapLocationSource tracker = (MapLocationSource) field(tab, "locationTracker");
		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(30.01);
		fix.setLongitude(105.0);
		// A successful fix at 30.01 puts the viewer 0.01 degree of latitude from her, which is
		// 1.11km.
		tracker.onLocationChanged(fix);
		pullDown(tab);
		assertEquals(Arrays.asList("1.11km"), cards(tab, R.id.distance_view));

		fix.setLatitude(30.02);
		fix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
		// The fix is moved to 30.02 but carries an error code, and the card afterwards keeps the
		// old distance.
		tracker.onLocationChanged(fix);
		pullDown(tab);
		assertEquals(Arrays.asList("1.11km"), cards(tab, R.id.distance_view));
	}

	/** 当天第一次载入列表时系统送 10 朵鲜花并弹出送花提醒；当天再载入不再弹出 */
	@Test
	public void flowerGiftOncePerDay() throws Exception {
		Xluservo me = user("看客", "0", 30);
		signIn(me);
		MenuFoundTab tab = Robolectric.buildActivity(MenuFoundTab.class).setup().get();
		// Uses loaded rather than settled so the reminder stays queued for next.
		loaded(tab);
		SendingFlowersRemindActivity remind = next(tab);
		assertEquals("系统今日为您派送了10朵鲜花，快去送给喜欢的人吧",
				((TextView) remind.findViewById(R.id.txtchgedpay)).getText().toString());
		remind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key leaves the reminder open, while the OK button below closes it.
		assertFalse(remind.isFinishing());
		remind.findViewById(R.id.btnok).performClick();
		assertTrue(remind.isFinishing());
		// The gift is credited on the server as 10 flowers.
		assertEquals(10, server(me.getUserid()).getFlowerstotal());

		tab.onHeaderRefresh((PullToRefreshView) tab.findViewById(R.id.main_pull_refresh_view));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		loaded(tab);
		// A second load on the same day starts no activity.
		assertNull(shadowOf(tab).getNextStartedActivity());
	}
}
