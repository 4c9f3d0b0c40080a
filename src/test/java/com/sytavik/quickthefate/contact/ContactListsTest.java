package com.sytavik.quickthefate.contact;

import static com.sytavik.quickthefate.Requests.next;
import static com.sytavik.quickthefate.Requests.run;
import static com.sytavik.quickthefate.Requests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.activity.CharmEvaluationLayoutActivity;
import com.sytavik.quickthefate.activity.ContactMeActivity;
import com.sytavik.quickthefate.activity.MenuContactTab;
import com.sytavik.quickthefate.activity.TabMainActivity;
import com.sytavik.quickthefate.activity.UserDetailsLayoutActivity;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.ApplyForPhoneRequest;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.ShieldingRequest;
import com.sytavik.quickthefate.request.UpdateMeAttentionPeopleRequest;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.request.UpdateUserLocationRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 联系人 Tab 上的各个名单：从 Tab 点进去，名单上是经应用自己的请求留下的那些人，点一行打开此人的资料。 */
@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
	}

	/** 像用户那样进主页，点联系人 Tab（Robolectric 的 TabHost 不启动 Tab 的界面，按 Tab 的 Intent 创建它） */
	static MenuContactTab contactTab(Xluservo me) {
		Requests.signIn(me);
		// Signing in first means the tab container is built with this user.
		TabHost tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get().getTabHost();
		tabs.setCurrentTabByTag("contact");
		// The contact screen is built from the Intent registered for its tab, because the TabHost
		// under Robolectric does not launch it.
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag("contact")).getContentAsIntent();
		return Robolectric.buildActivity(MenuContactTab.class, intent).setup().get();
	}

	/** 点一栏打开名单（listId 的 ListView），等它载入（有行或有空名单的提示）后返回 */
	static <T extends Activity> T openList(Activity from, int row, int listId, int emptyId) throws Exception {
		from.findViewById(row).performClick();
		T screen = next(from);
		ListView list = (ListView) screen.findViewById(listId);
		TextView empty = (TextView) screen.findViewById(emptyId);
		// Loading is asynchronous. The wait ends when the adapter has a row or when the hint is
		// visible with text. Because && binds tighter than ||, a visible but blank hint keeps it
		// waiting.
		until(() -> list.getAdapter().getCount() > 0 || empty.getVisibility() == View.VISIBLE && empty.getText().length() > 0);
		return screen;
	}

	static <T extends Activity> T openList(Activity from, int row) throws Exception {
		return openList(from, row, R.id.dynamic_message_listview, R.id.textview);
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.dynamic_message_listview);
	}

	/** 名单第 position 行里某个 TextView 的字 */
	static String text(ListView list, int position, int id) {
		// Builds a fresh row with no convertView, so the text comes only from the adapter's data
		// for that position.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** 点名单的一行，等它打开资料页 */
	static UserDetailsLayoutActivity openRow(Activity screen, ListView list, int position) throws Exception {
		View row = list.getAdapter().getView(position, null, list);
		// performClick returns false when the row has no click listener, and then the list's item
		// click is used instead. This covers adapters that handle clicks either way.
		if (!row.performClick()) {
			list.performItemClick(row, position, position);
		}
		until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return next(screen);
	}

	/** 资料页上是谁 */
	static String whose(UserDetailsLayoutActivity details) {
		// The person is identified by the Xluservo passed in the intent extra, not by text on the
		// screen.
		return ((Xluservo) details.getIntent().getSerializableExtra("xluservo")).getUserid();
	}

	@Test
	public void whoViewedMe() throws Exception {
		Xluservo me = Requests.newUser("阿看", "1");
		Xluservo visitor = Requests.newUser("来访者", "0");
		assertTrue(run(new GetUserRequest(visitor.getUserid(), me.getUserid())).isSuccess());
		// Viewing yourself succeeds but must not add a row, so the count below is exactly one.
		assertTrue(run(new GetUserRequest(me.getUserid(), me.getUserid())).isSuccess()); // 看自己不算
		Activity readMy = openList(contactTab(me), R.id.read_my_layout);
		assertEquals(1, list(readMy).getAdapter().getCount());
		assertEquals("来访者", text(list(readMy), 0, R.id.username_view));
		assertEquals(visitor.getUserid(), whose(openRow(readMy, list(readMy), 0)));
	}

	@Test
	public void whomIFollowAndWhoFollowsMe() throws Exception {
		Xluservo me = Requests.newUser("阿关", "0");
		Xluservo star = Requests.newUser("明星", "1");
		Xluservo fan = Requests.newUser("粉丝", "1");
		assertTrue(run(new UpdateMeAttentionPeopleRequest(me.getUserid(), me.getUsername(), star.getUserid(), star.getUsername(), "2")).isSuccess());
		assertTrue(run(new UpdateMeAttentionPeopleRequest(fan.getUserid(), fan.getUsername(), me.getUserid(), me.getUsername(), "2")).isSuccess());
		// The two locations are 0.01 degrees of latitude apart, which at about 111 km per degree
		// is 1.11 km. That is the distance the list and the details screen must show.
		assertTrue(run(new UpdateUserLocationRequest(me.getUserid(), "30.0", "120.0")).isSuccess());
		assertTrue(run(new UpdateUserLocationRequest(star.getUserid(), "30.01", "120.0")).isSuccess());
		MenuContactTab tab = contactTab(me);
		Activity focus = openList(tab, R.id.my_focus_layout);
		assertEquals(1, list(focus).getAdapter().getCount());
		assertEquals("明星", text(list(focus), 0, R.id.username_view));
		assertEquals("1.11km", text(list(focus), 0, R.id.distance_view)); // 我与她的距离，名单和资料上都是
		UserDetailsLayoutActivity details = openRow(focus, list(focus), 0);
		assertEquals(star.getUserid(), whose(details));
		// The details screen shows this distance in time_view.
		assertEquals("1.11km", Requests.text(details, R.id.time_view));
		Activity fans = openList(tab, R.id.attention_my_layout);
		assertEquals(1, list(fans).getAdapter().getCount());
		assertEquals("粉丝", text(list(fans), 0, R.id.username_view));
		assertEquals(fan.getUserid(), whose(openRow(fans, list(fans), 0)));
	}

	/** 联系过我的人的一行 */
	static View contactRow(ContactMeActivity contacts) {
		return list(contacts).getAdapter().getView(0, null, list(contacts));
	}

	/** 从联系过我的人一行点“评价”，点第 labels 个标签，提交 */
	static CharmEvaluationLayoutActivity rate(ContactMeActivity contacts, int... labels) {
		contactRow(contacts).findViewById(R.id.rl_evaluation).performClick();
		CharmEvaluationLayoutActivity charm = next(contacts);
		for (int i : labels) {
			label(charm, i).performClick();
		}
		charm.findViewById(R.id.ok_btn).performClick();
		return charm;
	}

	static View label(CharmEvaluationLayoutActivity charm, int i) {
		GridView grid = (GridView) charm.findViewById(R.id.gridview);
		return grid.getAdapter().getView(i, null, grid).findViewById(R.id.checkbox);
	}

	/** 评完回到名单（按系统交回结果的方式），等它重新载入 */
	static void back(ContactMeActivity contacts, CharmEvaluationLayoutActivity charm) throws Exception {
		until(charm::isFinishing);
		assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
		// Robolectric does not pass results between activities, so the evaluation screen's result
		// code is delivered by hand on the intent that was started for a result.
		shadowOf(contacts).receiveResult(shadowOf(contacts).getNextStartedActivityForResult().intent,
				shadowOf(charm).getResultCode(), new Intent());
		// The wait ends only after the list reloads and the row shows the rated state.
		until(() -> "已评价".equals(((TextView) contactRow(contacts).findViewById(R.id.focus_state)).getText()));
	}

	/** 资料页上的魅力评价：标签和次数 */
	static String charms(UserDetailsLayoutActivity details) {
		ViewGroup tags = (ViewGroup) details.findViewById(R.id.custom_flowlayout);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < tags.getChildCount(); i++) {
			// Each tag cell holds a label and its count, joined so that an entry like "萌妹子1" means
			// one vote.
			s.append(((TextView) tags.getChildAt(i).findViewById(R.id.checkbox)).getText())
					.append(((TextView) tags.getChildAt(i).findViewById(R.id.my_message)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	/** 关注我的人：今年生日还没到的少算一岁；没标签的人的行复用给有标签的人时，标签照样显示 */
	@Test
	public void fanRowsShowFullYearsAndLabels() throws Exception {
		Xluservo me = Requests.newUser("阿粉", "0");
		Xluservo plain = Requests.newUser("无签", "1");
		Xluservo young = Requests.newUser("明天生日", "1");
		// The birthday is set 20 years back plus one day, which falls tomorrow. The birthday has
		// not come yet this year, so the age shown is 19.
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -20);
		birth.add(Calendar.DATE, 1);
		assertTrue(run(new UpdateUserItemRequest(young.getUserid(), "birthday",
				new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birth.getTime()))).isSuccess());
		assertTrue(run(new UpdateUserItemRequest(young.getUserid(), "selflabel", "温柔")).isSuccess());
		for (Xluservo fan : new Xluservo[] { plain, young }) {
			assertTrue(run(new UpdateMeAttentionPeopleRequest(fan.getUserid(), fan.getUsername(), me.getUserid(), me.getUsername(), "2")).isSuccess());
		}
		ListView fans = list(openList(contactTab(me), R.id.attention_my_layout));
		until(() -> fans.getAdapter().getCount() == 2);
		// The server does not fix the row order, so y is the position of the user with the
		// birthday and labels.
		int y = "明天生日".equals(text(fans, 0, R.id.username_view)) ? 0 : 1;
		// The other user's row, which has no labels, is passed as convertView. This checks that a
		// reused row still shows the label.
		View row = fans.getAdapter().getView(y, fans.getAdapter().getView(1 - y, null, fans), fans);
		assertEquals("19岁", ((TextView) row.findViewById(R.id.age_view)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.label_layout).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.lable_view).getVisibility());
		assertEquals("温柔", ((TextView) row.findViewById(R.id.lable_view)).getText().toString());
	}

	/** 给联系过我的人评魅力标签：先不选就提交，再选两个；评过的人显示“已评价”，标签出现在他的资料上 */
	@Test
	public void rateTheCharmOfWhoContactedMe() throws Exception {
		Xluservo me = Requests.newUser("阿评", "0");
		Xluservo caller = Requests.newUser("来电者", "1");
		assertTrue(run(new ApplyForPhoneRequest(caller.getUserid(), caller.getUsername(), me.getUserid(), me.getUsername())).isSuccess());
		ContactMeActivity contacts = openList(contactTab(me), R.id.contact_me_layout);
		assertEquals("来电者", text(list(contacts), 0, R.id.username_view));
		assertEquals("去评价", text(list(contacts), 0, R.id.focus_state));

		// Submitting with no label stays on the screen with a toast. The returned screen is not
		// used.
		rate(contacts);
		assertEquals("请至少选择一个标签", ShadowToast.getTextOfLatestToast());
		back(contacts, rate(contacts, 1, 2)); // 萌妹子、温柔
		assertEquals("萌妹子1 温柔1", charms(openRow(contacts, list(contacts), 0)));
	}

	/** 再评时带出上次的标签，最多三个，新的评价替换上次的 */
	@Test
	public void ratingAgainStartsFromTheLastLabels() throws Exception {
		Xluservo me = Requests.newUser("阿再评", "0");
		Xluservo caller = Requests.newUser("又来电", "1");
		Xluservo other = Requests.newUser("旁人", "0");
		assertTrue(run(new ApplyForPhoneRequest(caller.getUserid(), caller.getUsername(), me.getUserid(), me.getUsername())).isSuccess());
		assertTrue(run(new ApplyForPhoneRequest(caller.getUserid(), caller.getUsername(), other.getUserid(), other.getUsername())).isSuccess());
		ContactMeActivity others = openList(contactTab(other), R.id.contact_me_layout);
		back(others, rate(others, 0)); // 旁人评了白富美
		ContactMeActivity contacts = openList(contactTab(me), R.id.contact_me_layout);
		back(contacts, rate(contacts, 1, 2));

		contactRow(contacts).findViewById(R.id.rl_evaluation).performClick();
		CharmEvaluationLayoutActivity charm = next(contacts);
		// Waits for the last labels to load. Label 2 gets the selected background and label 3
		// stays unselected.
		until(() -> shadowOf(label(charm, 2).getBackground()).getCreatedFromResId() == R.drawable.gender_f);
		assertEquals(R.drawable.gender_n, shadowOf(label(charm, 3).getBackground()).getCreatedFromResId());
		// With 1 and 2 already selected, label 3 is the third choice. The click on label 4 goes
		// over the limit and only shows the toast.
		label(charm, 3).performClick();
		label(charm, 4).performClick();
		assertEquals("最多只能选3个标签.1", ShadowToast.getTextOfLatestToast());
		charm.findViewById(R.id.ok_btn).performClick();
		back(contacts, charm);
		// Counts add up across raters: the other user's label plus this user's three. 萌妹子 and 温柔
		// stay at one vote because the new rating replaces the earlier one instead of adding to
		// it.
		assertEquals("白富美1 萌妹子1 温柔1 知性1", charms(openRow(contacts, list(contacts), 0)));

		// 带出的标签不改，直接提交也算数
		contactRow(contacts).findViewById(R.id.rl_evaluation).performClick();
		CharmEvaluationLayoutActivity same = next(contacts);
		// Label 3 comes back selected from the last rating and is submitted unchanged.
		until(() -> shadowOf(label(same, 3).getBackground()).getCreatedFromResId() == R.drawable.gender_f);
		same.findViewById(R.id.ok_btn).performClick();
		back(contacts, same);
	}

	@Test
	public void myBlacklist() throws Exception {
		Xluservo me = Requests.newUser("阿黑", "0");
		Xluservo pest = Requests.newUser("骚扰者", "0");
		assertTrue(run(new ShieldingRequest(me.getUserid(), me.getUsername(), pest.getUserid(), pest.getUsername(), "3")).isSuccess());
		Activity blacklist = openList(contactTab(me), R.id.my_blacklist_layout);
		assertEquals("骚扰者", text(list(blacklist), 0, R.id.username_view));
		assertEquals(pest.getUserid(), whose(openRow(blacklist, list(blacklist), 0)));
	}

	/** 新用户的各个名单都是空的，显示各自的提示 */
	@Test
	public void emptyListsSayWhy() throws Exception {
		MenuContactTab tab = contactTab(Requests.newUser("新人", "1"));
		// Pairs of a row to click and the string resource expected as its empty-list hint.
		int[][] cases = { { R.id.read_my_layout, R.string.text46 }, { R.id.attention_my_layout, R.string.text47 },
				{ R.id.contact_me_layout, R.string.text48 }, { R.id.my_blacklist_layout, R.string.text49 } };
		for (int[] c : cases) {
			Activity screen = openList(tab, c[0]);
			// An empty list hides its ListView and shows the hint instead.
			assertEquals(View.GONE, list(screen).getVisibility());
			assertEquals(screen.getString(c[1]), ((TextView) screen.findViewById(R.id.textview)).getText().toString());
		}
	}
}
