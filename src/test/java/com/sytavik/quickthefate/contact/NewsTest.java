/*
 * Tests the my-news screen and its lists, and the unread badges raised by push broadcasts. Server
 * state is set up with Contacts.sendSysMsg and request objects. myNews reaches the screen through
 * the contact-tab helpers of ContactListsTest. push and deliver send a broadcast to PushReceiver
 * and idle the main looper, so its handling and any UI updates finish before the checks. The badge
 * test builds the tab container and the contact screen from the same TabSpec so both badges can be
 * read together.
 */
package com.sytavik.quickthefate.contact;

import static com.sytavik.quickthefate.Requests.next;
import static com.sytavik.quickthefate.Requests.run;
import static com.sytavik.quickthefate.Requests.topUp;
import static com.sytavik.quickthefate.Requests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.PushReceiver;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.activity.MenuContactTab;
import com.sytavik.quickthefate.activity.MyNewsActivity;
import com.sytavik.quickthefate.activity.SystemMessageActivity;
import com.sytavik.quickthefate.activity.TabMainActivity;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.ApplyForPhoneRequest;
import com.sytavik.quickthefate.request.BuyFlowersRequest;
import com.sytavik.quickthefate.request.GouDaRequest;
import com.sytavik.quickthefate.request.UpdateFlowersRequest;
import com.sytavik.quickthefate.server.Contacts;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 我的消息：系统消息，以及个推推送来的消息在 Tab 和联系人一栏上的未读数。 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
	}

	@Test
	public void systemMessages() throws Exception {
		Xluservo me = Requests.newUser("读消息", "0");
		Contacts.sendSysMsg(me.getUserid(), "您的头像已通过审核");
		Contacts.sendSysMsg("", "系统维护通知");
		MyNewsActivity news = myNews(me);
		news.findViewById(R.id.system_message_layout).performClick();
		SystemMessageActivity messages = next(news);
		ListView list = (ListView) messages.findViewById(R.id.listView);
		until(() -> list.getAdapter().getCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: the message sent second is at position 0.
		assertEquals("系统维护通知", ContactListsTest.text(list, 0, R.id.message_content_textview));
		assertEquals("您的头像已通过审核", ContactListsTest.text(list, 1, R.id.message_content_textview));
	}

	/** 我的消息 → 通话申请：收到的一栏是向我申请的人，发出的一栏是我申请的人 */
	@Test
	public void callApplicationsReceivedAndSent() throws Exception {
		Xluservo me = Requests.newUser("阿申", "0");
		Xluservo asker = Requests.newUser("申请人", "1");
		Xluservo busy = Requests.newUser("大忙人", "1");
		assertTrue(run(new ApplyForPhoneRequest(asker.getUserid(), asker.getUsername(), me.getUserid(), me.getUsername())).isSuccess());
		assertTrue(run(new ApplyForPhoneRequest(me.getUserid(), me.getUsername(), busy.getUserid(), busy.getUsername())).isSuccess());
		giveFlowers(busy, asker, 1); // 资料里有收到的鲜花
		// This screen uses different ids for its list and empty hint than the contact lists, so
		// the full form of openList is used.
		Activity apply = ContactListsTest.openList(myNews(me), R.id.call_apply_layout, R.id.apply_listview, R.id.textview);
		ListView list = (ListView) apply.findViewById(R.id.apply_listview);
		assertEquals("申请人", ContactListsTest.text(list, 0, R.id.nickname_view));
		assertEquals(asker.getUserid(), ContactListsTest.whose(ContactListsTest.openRow(apply, list, 0))); // 直接用这一行打开
		apply.findViewById(R.id.submit_apply_view).performClick();
		// The sent column uses a different row layout, so the wait looks for username_view, which
		// its rows have.
		until(() -> list.getAdapter().getCount() > 0
				&& list.getAdapter().getView(0, null, list).findViewById(R.id.username_view) != null); // 发出的一栏的行
		assertEquals("大忙人", ContactListsTest.text(list, 0, R.id.username_view));
		View row = list.getAdapter().getView(0, null, list); // 头像是对方的
		// ImageLoader records the URI it is loading for each view, so the row's avatar is checked
		// against the other user's head image.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.contactlistview_imgview))
				.contains(busy.getHeadimage()));
		assertEquals(busy.getUserid(), ContactListsTest.whose(ContactListsTest.openRow(apply, list, 0)));
		list.getAdapter().getView(0, null, list).findViewById(R.id.ok_state_view).performClick(); // 行里的按钮也打开对方
		until(() -> shadowOf(apply).peekNextStartedActivity() != null);
		assertEquals(busy.getUserid(), ContactListsTest.whose(next(apply)));
	}

	/** 我的消息 → 收到的鲜花、勾搭我的人：列出送花和勾搭的人，点一行打开此人的资料 */
	@Test
	public void flowersAndHookUpsReceived() throws Exception {
		Xluservo me = Requests.newUser("阿收", "1");
		Xluservo fan = Requests.newUser("送花人", "0");
		// Three flowers are sent, and the row text must end with that count.
		giveFlowers(fan, me, 3);
		assertTrue(run(new GouDaRequest(fan.getUserid(), fan.getUsername(), me.getUserid(), me.getUsername())).isSuccess());
		MyNewsActivity news = myNews(me);
		Activity flowers = ContactListsTest.openList(news, R.id.flowers_total_layout);
		ListView list = ContactListsTest.list(flowers);
		assertEquals("送花人", ContactListsTest.text(list, 0, R.id.username_view));
		assertTrue(ContactListsTest.text(list, 0, R.id.receive_flowers_view).endsWith("送了您3朵鲜花"));
		assertEquals(fan.getUserid(), ContactListsTest.whose(ContactListsTest.openRow(flowers, list, 0)));
		Activity hookUps = ContactListsTest.openList(news, R.id.hookup_total_layout, R.id.system_message_listview, R.id.no_gouda_textview);
		ListView hooks = (ListView) hookUps.findViewById(R.id.system_message_listview);
		assertEquals("送花人", ContactListsTest.text(hooks, 0, R.id.username_view));
		assertEquals(fan.getUserid(), ContactListsTest.whose(ContactListsTest.openRow(hookUps, hooks, 0)));
	}

	/** from 充值、买花，送 to 几朵 */
	static void giveFlowers(Xluservo from, Xluservo to, int count) throws Exception {
		// The account is topped up first so that buying the flowers can succeed.
		topUp(from, "10.00");
		assertTrue(run(new BuyFlowersRequest(from.getUserid(), "" + count)).isSuccess());
		assertTrue(run(new UpdateFlowersRequest(from.getUserid(), from.getUsername(), to.getUserid(), to.getUsername(), "" + count)).isSuccess());
	}

	static MyNewsActivity myNews(Xluservo me) {
		MenuContactTab tab = ContactListsTest.contactTab(me);
		tab.findViewById(R.id.my_news_layout).performClick();
		return next(tab);
	}

	/** 个推把透传消息交给 PushReceiver 的方式：action 10001，taskid、messageid 和 JSON 的 payload */
	static void push(String json) {
		Bundle extras = new Bundle();
		extras.putInt("action", 10001);
		extras.putString("taskid", "t1");
		extras.putString("messageid", "m1");
		extras.putByteArray("payload", json.getBytes(StandardCharsets.UTF_8));
		deliver(extras);
	}

	static void deliver(Bundle extras) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(RuntimeEnvironment.getApplication(), PushReceiver.class).putExtras(extras));
		// Delivering the broadcast and the receiver's UI updates are queued on the main looper,
		// and idle runs them before returning.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void pushedMessagesShowAsUnreadBadges() throws Exception {
		Xluservo me = Requests.newUser("收推送", "1");
		Requests.signIn(me);
		ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class).setup();
		TabHost.TabSpec spec = shadowOf(main.get().getTabHost()).getSpecByTag("contact");
		TextView tabBadge = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tv_total_unread_num);
		MenuContactTab tab = Robolectric.buildActivity(MenuContactTab.class, shadowOf(spec).getContentAsIntent()).setup().get();
		TextView rowBadge = (TextView) tab.findViewById(R.id.tv_my_message_num);
		Bundle clientId = new Bundle(); // 个推报来 ClientID，不是消息
		clientId.putInt("action", 10002);
		clientId.putString("clientid", "c1");
		deliver(clientId);
		// Reporting a client id must not raise the badge.
		assertEquals(View.GONE, tabBadge.getVisibility());

		push("{\"msgtype\":101}");
		push("{\"msgtype\":103,\"data\":{\"flower\":5}}");
		assertEquals(View.VISIBLE, tabBadge.getVisibility());
		// After the two pushes, the tab badge and the contact row badge show the same total.
		assertEquals("6", tabBadge.getText().toString());
		assertEquals("6", rowBadge.getText().toString());

		tab.findViewById(R.id.my_news_layout).performClick();
		// Opening my news clears the row badge right away. The tab badge only updates when the
		// container resumes, which is why it is paused and resumed.
		assertEquals(View.GONE, rowBadge.getVisibility());
		main.pause().resume();
		assertEquals(View.GONE, tabBadge.getVisibility());
	}
}
