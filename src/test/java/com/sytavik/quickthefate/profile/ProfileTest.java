/*
 * Tests the user-details page opened for another user or for oneself, against the test server. It
 * covers photos, voice, video and posts, then following, blocking, reporting, hook-ups, flowers,
 * top-ups and paid calls. Each test signs in a new user me. open fetches the owner as me sees
 * them, launches the page with that user and keeps its controller in page for later pause and
 * resume. settle waits until the AsyncTask pool has been idle for 200 ms, so requests the page
 * fires are done before asserting. serverRules checks the same limits through direct requests,
 * without the UI.
 */
package com.sytavik.quickthefate.profile;

import static com.sytavik.quickthefate.Requests.back;
import static com.sytavik.quickthefate.Requests.next;
import static com.sytavik.quickthefate.Requests.online;
import static com.sytavik.quickthefate.Requests.run;
import static com.sytavik.quickthefate.Requests.text;
import static com.sytavik.quickthefate.Requests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.common.request.ResponseResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.activity.ClickBuyLayoutActivity;
import com.sytavik.quickthefate.activity.DialogGouDaoLayoutActivity;
import com.sytavik.quickthefate.activity.DialogLayoutActivity;
import com.sytavik.quickthefate.activity.HookUpReportLayoutActivity;
import com.sytavik.quickthefate.activity.PayorderOneLayoutActivity;
import com.sytavik.quickthefate.activity.ReceivedFlowersLayoutActivity;
import com.sytavik.quickthefate.activity.TheVideoPlayerLayoutActivity;
import com.sytavik.quickthefate.activity.UserDetailsLayoutActivity;
import com.sytavik.quickthefate.activity.UserPhotoAlbumActivity;
import com.sytavik.quickthefate.activity.dynamic.DynamicDetailActivity;
import com.sytavik.quickthefate.model2.ControlStatusVo;
import com.sytavik.quickthefate.model2.DynamicVo;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.AddCharmEvaluationRequest;
import com.sytavik.quickthefate.request.BuyFlowersRequest;
import com.sytavik.quickthefate.request.DynamicPraiseRequest;
import com.sytavik.quickthefate.request.DynamicPublishRequest;
import com.sytavik.quickthefate.request.GetControlStatusRequest;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.GouDaRequest;
import com.sytavik.quickthefate.request.HairApplyRequest;
import com.sytavik.quickthefate.request.MakeCallRequest;
import com.sytavik.quickthefate.request.MyFocusListRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.ShieldingRequest;
import com.sytavik.quickthefate.request.ToReportRequest;
import com.sytavik.quickthefate.request.UpdateFlowersRequest;
import com.sytavik.quickthefate.request.UpdateMeAttentionPeopleRequest;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.server.Accounts;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** 个人主页：从用户列表打开他人或自己的资料，以及在上面做的事 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private Xluservo me;
	/**
	 * Controller of the page last opened by open, so tests can pause and resume it to make it
	 * reload.
	 */
	private ActivityController<UserDetailsLayoutActivity> page;

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
		me = Requests.newUser("阿明", "0");
		Requests.signIn(me);
	}

	@After
	public void tearDown() {
		// Resets the result status PayTask reports after each test, so a status set during a
		// top-up does not carry into the next test.
		PayTask.setResultStatus("6001");
	}

	static void set(Xluservo u, String key, String value) throws Exception {
		// Each field is changed on the server with one request, which must succeed.
		assertTrue(run(new UpdateUserItemRequest(u.getUserid(), key, value)).isSuccess());
	}

	/** 服务器上 viewer 看到的 owner */
	static Xluservo server(Xluservo viewer, Xluservo owner) throws Exception {
		ResponseResult r = run(new GetUserRequest(viewer.getUserid(), owner.getUserid()));
		// The response data is cast to GetUserRequest's response type to unwrap the user.
		return ((GetUserRequest.LoginXlUserResponse) r.getData()).getXluservo();
	}

	/** 像用户列表那样：取对方的完整资料，带着它打开个人主页 */
	UserDetailsLayoutActivity open(Xluservo owner) throws Exception {
		// The intent carries the owner as the user in AppState.user sees them.
		page = Robolectric.buildActivity(UserDetailsLayoutActivity.class,
				new Intent().putExtra("xluservo", server(AppState.user, owner))).setup();
		settle();
		return page.get();
	}

	/** 让界面发出的请求跑完：后台没有请求，持续 200 毫秒（其间主线程的待办照常跑完；地图的定时器不算） */
	static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A one-element array holds the last busy time because the lambda can only capture
		// effectively final locals.
		long[] since = { System.currentTimeMillis() };
		until(() -> {
			// Any running or queued task restarts the quiet period. For example, if the last
			// request ends at t, until returns no earlier than t plus 200 ms.
			if (pool.getActiveCount() > 0 || pool.getQueue().size() > 0) {
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] > 200;
		});
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static View popup() {
		// The menu, call state and similar windows are PopupWindows, found as the application's
		// latest one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** 右上角菜单里的一项 */
	static void menu(Activity ud, int id) throws Exception {
		// right2_btn opens the top-right menu popup.
		ud.findViewById(R.id.right2_btn).performClick();
		popup().findViewById(id).performClick();
		settle();
	}

	/** 最近的提示框：内容，然后点确定 */
	static String confirm() throws Exception {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The content is read before clicking OK, since OK may close the dialog and start
		// requests, which settle then waits for.
		String content = ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
		d.findViewById(R.id.btnok).performClick();
		settle();
		return content;
	}

	/** 经充值页用支付宝（替身）付款充值：只有测试自己的这次调用让支付成功 */
	static void topUp(String fee) throws Exception {
		PayorderOneLayoutActivity pay = Robolectric.buildActivity(PayorderOneLayoutActivity.class).setup().get();
		topUp(pay, fee);
	}

	static void topUp(PayorderOneLayoutActivity pay, String fee) throws Exception {
		Requests.topUp(pay, fee);
		assertEquals("充值成功", toast());
	}

	/** 像相册页那样上传一张照片（type 1） */
	static void upload(Xluservo u, String name) throws Exception {
		// A 3-byte temp file is enough, since the server only needs a file part to store.
		File f = File.createTempFile("pic", ".jpg");
		f.deleteOnExit();
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		RequestParams params = new RequestParams();
		params.addBodyParameter("filelist", f);
		params.addQueryStringParameter("userid", u.getUserid());
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("picName", name);
		params.addQueryStringParameter("belongid", u.getUserid());
		// null means no reply yet. A failure stores an empty string, so polling ends and the
		// assertion below fails showing that text.
		final String[] done = new String[1];
		new HttpUtils().send(HttpRequest.HttpMethod.POST, QuickTheFateRequestData.URL_BASET5 + "/" + QuickTheFateRequestData.URL_UPLOAD,
				params, new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> info) {
						done[0] = info.result;
					}

					public void onFailure(HttpException e, String msg) {
						done[0] = "";
					}
				});
		until(() -> done[0] != null);
		// A successful reply names the picDir path where the photo was stored.
		assertTrue(done[0], done[0].contains("picDir"));
	}

	@Test
	public void viewProfile() throws Exception {
		Xluservo owner = online("小美", "1");
		set(owner, "selflabel", "温柔,爱笑");
		set(owner, "topicinterest", "旅行,电影");
		set(owner, "recordingsurl", "/picDir/voice.amr");
		Accounts.review(owner.getUserid(), "recordingsstatus", "1"); // 后台审核通过
		set(owner, "videourl", "/picDir/video.mp4");
		Accounts.review(owner.getUserid(), "videostatus", "1");
		// Seven photos give the 7 in the 2/7 and 3/7 counters and in the album count.
		for (int i = 0; i < 7; i++) {
			upload(owner, "p" + owner.getUserid() + "_" + i + ".jpg");
		}
		assertTrue(run(new AddCharmEvaluationRequest(me.getUserid(), owner.getUserid(), "幽默,大方")).isSuccess());
		assertTrue(run(new DynamicPublishRequest(owner.getUserid(), "小美", "今天去看海", "", "", "", "")).isSuccess());

		UserDetailsLayoutActivity ud = open(owner);
		assertEquals("小美", text(ud, R.id.nickname_view));
		assertEquals("温柔", text(ud, R.id.lable_view));
		assertEquals("电影", text(ud, R.id.topic1_view));
		assertEquals(owner.getUsercode(), text(ud, R.id.id_view));
		ViewGroup charms = ud.findViewById(R.id.custom_flowlayout);
		// The single evaluation gave two charm tags, shown in the order given.
		assertEquals(2, charms.getChildCount());
		assertEquals("幽默", ((TextView) charms.getChildAt(0).findViewById(R.id.checkbox)).getText().toString());

		// 照片：点第二张看大图；“查看全部”进相册，再点第三张
		((AbsListView) ud.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
		// The viewer counts from one, so grid position 1 shows 2/7.
		assertEquals("2/7", text(next(ud), R.id.page_text));
		ud.findViewById(R.id.check_all).performClick();
		UserPhotoAlbumActivity album = next(ud);
		AbsListView albumGrid = album.findViewById(R.id.photo_album_gridview);
		assertEquals(7, albumGrid.getAdapter().getCount());
		albumGrid.performItemClick(null, 2, 2);
		assertEquals("3/7", text(next(album), R.id.page_text));

		// 语音介绍：播放存下的录音
		final List<DataSource> played = new ArrayList<DataSource>();
		// The provider records each data source the player is asked to open and gives each a 1000
		// ms length.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		ud.findViewById(R.id.voice_view).performClick();
		assertEquals(DataSource.toDataSource(QuickTheFateRequestData.URL_BASET5 + "/picDir/voice.amr"), played.get(0));
		// 还在播时从别处再打开这份资料，也能播
		Robolectric.buildActivity(UserDetailsLayoutActivity.class, ud.getIntent()).setup().get().findViewById(R.id.voice_view).performClick();
		// A second page built from the same intent also starts playback while the first is
		// playing, bringing the count to 2.
		assertEquals(2, played.size());

		// 视频介绍
		ud.findViewById(R.id.video_view).performClick();
		TheVideoPlayerLayoutActivity video = next(ud);
		assertEquals(QuickTheFateRequestData.URL_BASET5 + "/picDir/video.mp4", video.getIntent().getStringExtra("path"));

		// 动态
		ud.findViewById(R.id.dynamic_layout).performClick();
		settle();
		assertEquals(View.GONE, ud.findViewById(R.id.no_dynamic).getVisibility());
		// The one post published above is listed, and the empty hint is hidden.
		assertEquals(1, ((AbsListView) ud.findViewById(R.id.dynamic_listview)).getAdapter().getCount());

		// 自己的主页（个人中心打开）：没有菜单和操作栏，可以发动态
		UserDetailsLayoutActivity own = Robolectric.buildActivity(UserDetailsLayoutActivity.class,
				new Intent().putExtra("xluservo", server(me, me)).putExtra("self", true)).setup().get();
		// The self extra marks the page as my own.
		assertEquals(View.GONE, own.findViewById(R.id.hidden_layout).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.right2_btn).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.dynamic_publish).getVisibility());

		// 自己的动态：别人赞过后打开详情再回来，行上是服务器的赞数，而我没赞过
		assertTrue(run(new DynamicPublishRequest(me.getUserid(), "阿明", "我的第一条", "", "", "", "")).isSuccess());
		own.findViewById(R.id.dynamic_layout).performClick();
		settle();
		AbsListView mine = own.findViewById(R.id.dynamic_listview);
		DynamicVo post = (DynamicVo) mine.getAdapter().getItem(0);
		// The praise goes straight to the server, so the list row knows nothing of it until the
		// detail screen reports back.
		assertTrue(run(new DynamicPraiseRequest(owner.getUserid(), "小美", me.getUserid(), "阿明", post.getTrendsid())).isSuccess());
		mine.performItemClick(null, 0, 0);
		DynamicDetailActivity detail = next(own);
		until(() -> "1".equals(text(detail, R.id.dynamic_list_zan_count)));
		detail.onBackPressed();
		back(own, detail);
		assertEquals(1, post.getBesttotal());
		assertEquals(0, post.getIsClick());

		// 没有昵称的资料也能打开，昵称处显示保密
		Xluservo unnamed = server(me, owner);
		// Clearing the name on a fetched copy gives a profile with no nickname.
		unnamed.setUsername(null);
		UserDetailsLayoutActivity noName = Robolectric.buildActivity(UserDetailsLayoutActivity.class,
				new Intent().putExtra("xluservo", unnamed)).setup().get();
		assertEquals("保密", text(noName, R.id.nickname_view));
	}

	@Test
	public void followAndUnfollow() throws Exception {
		Xluservo other = Requests.newUser("小丽", "1");
		UserDetailsLayoutActivity ud = open(other);
		menu(ud, R.id.focus_on_text);
		assertEquals("关注成功.", toast());
		MyFocusListRequest.GetUserListResponse focus = (MyFocusListRequest.GetUserListResponse) run(new MyFocusListRequest(me.getUserid())).getData();
		// The follow is checked on the server through my focus list.
		assertEquals(other.getUserid(), focus.getList().get(0).getReceiveuserid());

		// 再打开菜单，显示“取消关注”；点它
		ud.findViewById(R.id.right2_btn).performClick();
		TextView item = popup().findViewById(R.id.focus_on_text);
		assertEquals("取消关注", item.getText().toString());
		item.performClick();
		settle();
		assertEquals("取消关注成功", toast());
		// After unfollowing, the control status between me and the other user reads isreplies 0.
		assertEquals("0", status(me, other).getIsreplies());
	}

	static ControlStatusVo status(Xluservo u, Xluservo other) throws Exception {
		return ((GetControlStatusRequest.GetControlStatusResponse) run(new GetControlStatusRequest(u.getUserid(), other.getUserid())).getData())
				.getControlstatusvo();
	}

	@Test
	public void blockAndUnblock() throws Exception {
		Xluservo other = Requests.newUser("小丽", "1");
		UserDetailsLayoutActivity ud = open(other);
		menu(ud, R.id.shielding_text);
		assertEquals("拉黑成功，进入了我的黑名单.", toast());
		// ispullback 1 on the server records the block.
		assertEquals("1", status(me, other).getIspullback());

		// 被拉黑的人看拉黑者：始终不在线
		Requests.signIn(other);
		// Seen by the blocked user, the blocker's page shows 始终不在线 instead of an online time.
		assertEquals("始终不在线", text(open(me), R.id.online_time_view));

		// Sign back in as me to lift the block from my side.
		Requests.signIn(me);
		ud = open(other);
		menu(ud, R.id.shielding_text);
		assertEquals("取消拉黑成功，移除了我的黑名单.", toast());
		assertEquals("0", status(me, other).getIspullback());
	}

	@Test
	public void reportUser() throws Exception {
		Xluservo other = Requests.newUser("小丽", "1");
		UserDetailsLayoutActivity ud = open(other);
		menu(ud, R.id.to_report_text);
		HookUpReportLayoutActivity report = next(ud);
		report.findViewById(R.id.right4_btn).performClick();
		// An empty reason shows the hint string as a toast, and nothing is sent.
		assertEquals(report.getString(R.string.to_report_reason_hint), toast());
		((EditText) report.findViewById(R.id.report_edittext)).setText("发广告");
		report.findViewById(R.id.right4_btn).performClick();
		until(report::isFinishing);
		assertEquals("举报成功", toast());
	}

	@Test
	public void hookUp() throws Exception {
		Xluservo other = Requests.newUser("小丽", "1");
		UserDetailsLayoutActivity ud = open(other);
		// A new user starts with 10 hook-up chances, shown as (10).
		assertEquals("(10)", text(ud, R.id.digital_view));
		ud.findViewById(R.id.hookup_with_layout).performClick();
		DialogGouDaoLayoutActivity dialog = next(ud);
		((CheckBox) dialog.findViewById(R.id.hint_radio)).setChecked(true); // 不再提示
		// With 不再提示 ticked before OK, the choice is kept, so the next hook-up skips this dialog.
		dialog.findViewById(R.id.btnok).performClick();
		back(ud, dialog);
		assertEquals("勾搭成功", toast());
		// Pausing and resuming makes the page reload and show 9.
		page.pause().resume();
		settle();
		assertEquals("(9)", text(ud, R.id.digital_view));

		// 下次直接勾搭，不再弹出确认
		ud = open(other);
		ud.findViewById(R.id.hookup_with_layout).performClick();
		settle();
		// The second hook-up starts no dialog activity and goes straight to the server.
		assertNull(shadowOf(ud).getNextStartedActivity());
		assertEquals("(8)", text(ud, R.id.digital_view));
		assertEquals("8", server(me, me).getReceivewithtotal());

		// 从列表里点到自己
		ud = open(me);
		// Hooking up with oneself is refused on the device with a toast.
		ud.findViewById(R.id.hookup_with_layout).performClick();
		assertEquals("自己不能勾搭自己.", toast());
	}

	@Test
	public void sendFlowers() throws Exception {
		Xluservo other = Requests.newUser("小丽", "1");
		// 2 yuan buys 10 flowers at 0.20 each, the price seen in buyFlowers where 5 cost 1.00.
		topUp("2");
		assertTrue(run(new BuyFlowersRequest(me.getUserid(), "10")).isSuccess());
		UserDetailsLayoutActivity ud = open(other);
		assertEquals("(10)", text(ud, R.id.sending_flowers_view));
		ud.findViewById(R.id.sending_flowers_layout).performClick();
		DialogLayoutActivity dialog = next(ud);
		EditText count = dialog.findViewById(R.id.sum_text);
		// 11 is more than the 10 owned and is refused.
		count.setText("11");
		dialog.findViewById(R.id.btnok).performClick();
		assertEquals("鲜花不够，请先购买", toast());
		count.setText("2");
		dialog.findViewById(R.id.btnok).performClick();
		back(ud, dialog);
		// Sending 2 leaves me 8 and gives the other user 2.
		assertEquals("(8)", text(ud, R.id.sending_flowers_view));
		assertEquals("(2)", text(ud, R.id.number_flowers_view));
		assertEquals(8, server(me, me).getFlowerstotal());
		assertEquals(2, server(me, other).getReceiveflowertotal());

		// 送过 9 次后，资料页的“更多”列出每次送花的人
		for (int i = 0; i < 8; i++) {
			// 8 more single sends make 10 flowers received over 9 sends, and the list has one
			// entry per send.
			assertTrue(run(new UpdateFlowersRequest(me.getUserid(), "阿明", other.getUserid(), "小丽", "1")).isSuccess());
		}
		ud = open(other);
		assertEquals("(10)", text(ud, R.id.number_flowers_view));
		ud.findViewById(R.id.textView1).performClick();
		ReceivedFlowersLayoutActivity list = next(ud);
		AbsListView grid = list.findViewById(R.id.number_flowers_gridview);
		assertEquals(9, grid.getAdapter().getCount());
		// populateItems creates the grid's child views so the first one can be clicked.
		shadowOf(grid).populateItems();
		grid.getChildAt(0).performClick();
		settle();
		UserDetailsLayoutActivity sender = next(list);
		assertEquals("阿明", text(sender, R.id.nickname_view));
	}

	@Test
	public void buyFlowers() throws Exception {
		Xluservo other = Requests.newUser("小丽", "1");
		UserDetailsLayoutActivity ud = open(other);
		ud.findViewById(R.id.sending_flowers_layout).performClick();
		DialogLayoutActivity dialog = next(ud);
		dialog.findViewById(R.id.click_buy_text).performClick();
		ClickBuyLayoutActivity buy = next(dialog);
		// OK with no count is refused before any request.
		buy.findViewById(R.id.ok_btn).performClick();
		assertEquals("请输入鲜花数.", toast());
		((EditText) buy.findViewById(R.id.sum_text)).setText("5");
		// 5 flowers at 0.20 each comes to 1.00.
		assertEquals("合计：1.00元", text(buy, R.id.price_view));
		buy.findViewById(R.id.ok_btn).performClick();
		settle();
		// The account has no balance yet, so buying fails and no flowers are added.
		assertEquals("余额不足，请先充值", toast());
		assertEquals(0, server(me, me).getFlowerstotal());

		// Topping up 1.50 covers the 1.00 and leaves the 0.50 checked below.
		topUp("1.50");
		buy.findViewById(R.id.ok_btn).performClick();
		until(buy::isFinishing);
		assertEquals("购买成功.", toast());
		// No lifecycle call brings the dialog back after buy finishes, so onResume is called by
		// reflection to refresh its flower count.
		ReflectionHelpers.callInstanceMethod(dialog, "onResume"); // 买完回到送花框
		assertEquals("你拥有 5 朵鲜花", text(dialog, R.id.txtchgedpay));
		Xluservo mine = server(me, me);
		assertEquals(5, mine.getFlowerstotal());
		assertEquals("0.50", mine.getAmount());
	}

	@Test
	public void quickCall() throws Exception {
		Xluservo other = online("小美", "1");
		set(other, "price", "2");
		// The callee charges 2 per minute, and me has no balance yet.
		UserDetailsLayoutActivity ud = open(other);
		ud.findViewById(R.id.quickly_layout).performClick();
		assertEquals("你的账户余额不够本次通话，请充值后再拨打电话", confirm());
		// The recharge screen the page just started is used for a top-up of 5.
		topUp(next(ud), "5");
		// Resuming makes the page reload the new balance.
		page.pause().resume();
		settle();

		ud.findViewById(R.id.quickly_layout).performClick();
		assertTrue(confirm().startsWith("将与小美通话，每分钟2元"));
		View popup = popup();
		assertEquals("连接成功", ((TextView) popup.findViewById(R.id.popwindow_calling_state)).getText().toString());
		// 接完电话回到应用：查询通话结果
		page.pause().resume();
		// Coming back after the call makes the page look up the call's outcome, and advancing the
		// looper lets that delayed work run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		settle();
		assertEquals("本次通话1分钟，共2.0元", ((TextView) popup.findViewById(R.id.popwindow_calling_result)).getText().toString());
		// A one-minute call at 2 takes me from 5 to 3.00 and pays 2.00 to the callee.
		assertEquals("3.00", server(me, me).getAmount());
		assertEquals("2.00", server(other, other).getAmount());
		// 关掉结果框再回到应用：不再查这次通话
		popup.findViewById(R.id.popwindow_calling_btn).performClick();
		page.pause().resume();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		settle();
		// Once the result popup is closed, resuming opens no new popup, so the latest one is still
		// the old one.
		assertSame(popup, popup());
	}

	@Test
	public void applyForCall() throws Exception {
		Xluservo other = online("小美", "1");
		set(other, "isharass", "1"); // 免打扰
		UserDetailsLayoutActivity ud = open(other);
		ud.findViewById(R.id.quickly_layout).performClick();
		assertEquals("对方开启了免打扰，确定后向对方申请通话", confirm());
		assertEquals("通话申请成功，等待用户确认哦", toast());
		HairApplyRequest.GetUserList1Response sent = (HairApplyRequest.GetUserList1Response) run(new HairApplyRequest(me.getUserid())).getData();
		// The application shows up in my sent list, addressed to the other user.
		assertEquals(other.getUserid(), sent.getList().get(0).getUserid());
	}

	/** 服务器替身上这些事的规则 */
	@Test
	public void serverRules() throws Exception {
		Xluservo other = online("小美", "1");
		String a = me.getUserid(), b = other.getUserid();
		// The first follow succeeds, and the identical second one is refused.
		assertTrue(run(new UpdateMeAttentionPeopleRequest(a, "阿明", b, "小美", "2")).isSuccess());
		assertEquals("已经关注过了", run(new UpdateMeAttentionPeopleRequest(a, "阿明", b, "小美", "2")).getMsg());
		assertEquals("还没有拉黑", run(new ShieldingRequest(a, "阿明", b, "小美", "31")).getMsg());
		assertEquals("不能对自己这样做", run(new ShieldingRequest(a, "阿明", a, "阿明", "3")).getMsg());
		// A reason of only a space counts as missing.
		assertEquals("请填写举报原因", run(new ToReportRequest(a, "阿明", b, "小美", " ")).getMsg());
		// 勾搭机会用完
		for (int i = 0; i < 10; i++) {
			// Ten hook-ups use up the 10 chances shown as (10) in hookUp, so the eleventh is
			// refused.
			assertTrue(run(new GouDaRequest(a, "阿明", b, "小美")).isSuccess());
		}
		assertEquals("勾搭次数已用完", run(new GouDaRequest(a, "阿明", b, "小美")).getMsg());
		// 送花不能超过自己有的，数量须为正整数
		assertEquals("鲜花不够，请先购买", run(new UpdateFlowersRequest(a, "阿明", b, "小美", "1")).getMsg());
		// me owns no flowers here, so sending even one fails, and a negative purchase count is
		// rejected.
		assertEquals("请输入正确的鲜花数", run(new BuyFlowersRequest(a, "-2")).getMsg());
		// 通话：被叫的价格高于余额、被叫开着免打扰
		set(other, "price", "1");
		// With a price of 1 and no balance the call is refused; once do-not-disturb is set, that
		// check answers with a different message.
		assertEquals("你的账户余额不够本次通话，请充值后再拨打电话", run(new MakeCallRequest(b, a, "1", "1")).getMsg());
		set(other, "isharass", "1");
		assertEquals("对方已开启免打扰，请先申请通话", run(new MakeCallRequest(b, a, "1", "1")).getMsg());
	}
}
