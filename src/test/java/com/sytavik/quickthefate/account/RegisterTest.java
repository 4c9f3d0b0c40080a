/*
 * Robolectric tests that drive the registration screens against the test server started before
 * each test. The screens are phone number and SMS code, then password, then nickname, birthday and
 * city, then avatar, ending on the main tab and a fresh login. Screens are chained by taking the
 * activity each one started with next. Server round trips are awaited by polling with until for a
 * toast or a started activity. Results between activities are not delivered on their own, so the
 * test keeps each request intent and hands the child's result intent back through receiveResult.
 */
package com.sytavik.quickthefate.account;

import static com.sytavik.quickthefate.Requests.next;
import static com.sytavik.quickthefate.Requests.run;
import static com.sytavik.quickthefate.Requests.text;
import static com.sytavik.quickthefate.Requests.type;
import static com.sytavik.quickthefate.Requests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.activity.ChooseCityActivity;
import com.sytavik.quickthefate.activity.CropActivity;
import com.sytavik.quickthefate.activity.RegisteredBasicInformationLayoutActivity;
import com.sytavik.quickthefate.activity.RegisteredFirstLayoutActivity;
import com.sytavik.quickthefate.activity.RegisteredSecondLayoutActivity;
import com.sytavik.quickthefate.activity.TabMainActivity;
import com.sytavik.quickthefate.activity.TheLoginLayoutActivity;
import com.sytavik.quickthefate.activity.UploadPictureLayoutActivity;
import com.sytavik.quickthefate.date.widget.WheelView;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.LoginXlUserRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.server.Sms;
import com.sytavik.quickthefate.view.crop.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** 注册四步：手机号与短信验证码（可带邀请码）、密码、基本资料（生日滚轮、城市列表）、头像（拍照或相册，裁剪，上传）。 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Static counter for fresh phone numbers. Each use pre-increments it, so the first number is
	 * 13712300001 and no two tests in one JVM register the same number, which the server refuses
	 * as already registered.
	 */
	private static long phones = 13712300000L;

	/** 测试里打开的注册第一步：它的倒计时器（两分钟）在测试后停掉，免得它的消息落进后面测试的启动里 */
	private RegisteredFirstLayoutActivity first;

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
	}

	@After
	public void stopCountdown() {
		// The timer is read by reflection from the private countdownTimer field. first stays null
		// in tests that never open the first step, and the field may itself be null; both cases
		// skip cancel.
		Timer countdown = first == null ? null : (Timer) ReflectionHelpers.getField(first, "countdownTimer");
		if (countdown != null) {
			countdown.cancel();
		}
	}

	@Test
	public void registerInFourStepsThenLogInAgain() throws Exception {
		// The inviter's usercode is typed later as the invite code, tying the new account to an
		// existing one.
		String invite = Requests.newUser("介绍人", "0").getUsercode();
		TheLoginLayoutActivity login = Robolectric.buildActivity(TheLoginLayoutActivity.class).setup().get();
		// right4_btn on the login screen starts the first registration step, which next then
		// returns.
		login.findViewById(R.id.right4_btn).performClick();
		first = next(login);
		final String phone = String.valueOf(++phones);
		type(first, R.id.phone_edittext, phone);
		first.findViewById(R.id.getverificationcode_btn).performClick();
		// Asking for a code goes to the server asynchronously, so the test polls for the toast
		// instead of asserting at once.
		until(() -> "请在两分钟内填入验证码".equals(ShadowToast.getTextOfLatestToast()));
		// 短信到达，验证码自动填入
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// Sms.lastCode gives the code issued for this phone, embedded in a message body so the
		// receiver has to pick it out.
		sms.putExtra("pdus", new Object[] { pdu("106900001234", "【短信验证】您的验证码是：" + Sms.lastCode(phone) + "，两分钟内有效。") });
		first.sendBroadcast(sms);
		// Idling the main looper lets the broadcast reach the activity's receiver, which fills the
		// code field before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Sms.lastCode(phone), text(first, R.id.verification_code_edit));
		type(first, R.id.invite_code_edit, invite);
		first.findViewById(R.id.btn_nextstep).performClick();
		// The next step checks the code and invite code with the server, so the second step is
		// started only after that reply.
		until(() -> shadowOf(first).peekNextStartedActivity() != null);

		RegisteredSecondLayoutActivity second = next(first);
		type(second, R.id.password_edittext, "abc123");
		type(second, R.id.confirm_password_edit, "abc123");
		second.findViewById(R.id.btn_nextstep).performClick();

		RegisteredBasicInformationLayoutActivity basic = next(second);
		type(basic, R.id.nickname_edit, "小红");
		basic.findViewById(R.id.woman_radio).performClick();
		basic.findViewById(R.id.date_layout).performClick();
		Dialog birth = ShadowDialog.getLatestDialog();
		// The year wheel is set by an offset from the current year. With the zero-based month
		// index 2 and day index 6 below, this gives 1996-03-07.
		int years = Calendar.getInstance().get(Calendar.YEAR) - 1996;
		((WheelView) birth.findViewById(R.id.wv_birth_year)).setCurrentItem(years);
		((WheelView) birth.findViewById(R.id.wv_birth_month)).setCurrentItem(2);
		((WheelView) birth.findViewById(R.id.wv_birth_day)).setCurrentItem(6);
		birth.findViewById(R.id.btn_myinfo_sure).performClick();
		assertEquals("1996-03-07", text(basic, R.id.date_view));
		// With no city picked yet, the next-step button stays disabled.
		assertFalse(basic.findViewById(R.id.btn_nextstep).isEnabled());
		basic.findViewById(R.id.city_layout).performClick();
		// The request intent is kept so the city's result can be returned against it with
		// receiveResult.
		Intent asked = shadowOf(basic).peekNextStartedActivityForResult().intent;
		ChooseCityActivity city = next(basic);
		type(city, R.id.et_search_city, "广");
		Adapter found = ((ListView) city.findViewById(R.id.select_city_list)).getAdapter();
		// Typing one character filters the list. The expected items are the single matching city
		// plus its letter header G, so a city listed twice fails here.
		assertEquals("每个城市只列一次", "[广州, G]",
				IntStream.range(0, found.getCount()).mapToObj(found::getItem).collect(Collectors.toList()).toString());
		click(city, R.id.select_city_list, 0);
		// Robolectric does not deliver the child's result itself, so the chosen city's result
		// intent is handed to basic explicitly.
		shadowOf(basic).receiveResult(asked, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertEquals("广州", text(basic, R.id.city_view));
		basic.findViewById(R.id.btn_nextstep).performClick();

		final UploadPictureLayoutActivity upload = next(basic);
		upload.findViewById(R.id.btn_nextstep).performClick();
		// Going on without a picture is refused with a toast, and nothing is started.
		assertEquals("请上传一张本人头像", ShadowToast.getTextOfLatestToast());
		popup(upload, R.id.btn_takephoto_personinfo);
		Intent camera = shadowOf(upload).getNextStartedActivity();
		// 相机把照片写到约定的位置
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The data intent is null because the photo is read from the agreed file, not from the
		// result.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop request is peeked before next consumes it, since the crop result must be
		// returned against it.
		Intent cropAsked = shadowOf(upload).peekNextStartedActivity();
		final CropActivity crop = next(upload);
		// The crop view sets up its one highlight box only after loading the image, so saving
		// earlier would have no area to crop.
		until(() -> ((CropImageView) crop.findViewById(R.id.image)).highlights.size() == 1);
		crop.findViewById(R.id.save).performClick();
		until(() -> crop.isFinishing());
		// The crop result goes back to upload by hand, as with the city.
		shadowOf(upload).receiveResult(cropAsked, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		upload.findViewById(R.id.btn_nextstep).performClick();
		// Uploading and finishing registration are asynchronous, so the test waits until the main
		// tab has been started.
		until(() -> shadowOf(upload).peekNextStartedActivity() != null);

		assertTrue(next(upload) instanceof TabMainActivity);
		Xluservo me = StartAndLoginTest.stored();
		// Sex 1 is what the woman radio stores, and the birthday and city chosen earlier must
		// reach the stored user.
		assertEquals("小红 1 1996-03-07 广州", me.getUsername() + " " + me.getSex() + " " + me.getBirthday() + " " + me.getArea());
		assertEquals(me.getToken(), AppState.user.getToken());
		// The head image path saved for the user must point at a non-empty file on the test
		// server.
		try (InputStream in = new URL(QuickTheFateRequestData.URL_BASET5 + me.getHeadimage()).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		// Logging in with the new password and phone shows the account exists on the server.
		assertTrue(run(new LoginXlUserRequest("abc123", phone)).isSuccess());
	}

	/** 第一步的错误：号码不合法、已注册，验证码错，邀请码无效；第二步两次密码不一致 */
	@Test
	public void registrationStepsShowTheirMistakes() throws Exception {
		// The first step is launched directly, without the login screen.
		first = Robolectric.buildActivity(RegisteredFirstLayoutActivity.class).setup().get();
		// A ten-digit number is rejected on the device, so the toast is already there without
		// waiting.
		type(first, R.id.phone_edittext, "1391234567");
		first.findViewById(R.id.getverificationcode_btn).performClick();
		assertEquals("手机号码不合法！", ShadowToast.getTextOfLatestToast());
		// newUser registers an account whose phone is left in Requests.phone, which is used next
		// for the already-registered case.
		Requests.newUser("老用户", "1");
		type(first, R.id.phone_edittext, Requests.phone);
		first.findViewById(R.id.getverificationcode_btn).performClick();
		until(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()));

		String phone = String.valueOf(++phones);
		type(first, R.id.phone_edittext, phone);
		first.findViewById(R.id.getverificationcode_btn).performClick();
		until(() -> "请在两分钟内填入验证码".equals(ShadowToast.getTextOfLatestToast()));
		// Picks a code sure to differ from the one sent: 000000, unless that is the real code, in
		// which case 111111.
		type(first, R.id.verification_code_edit, "000000".equals(Sms.lastCode(phone)) ? "111111" : "000000");
		first.findViewById(R.id.btn_nextstep).performClick();
		until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(first, R.id.verification_code_edit, Sms.lastCode(phone));
		// With the right code but an unknown invite code, the step still fails with its own toast.
		type(first, R.id.invite_code_edit, "999999999");
		first.findViewById(R.id.btn_nextstep).performClick();
		until(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
		// None of the failed attempts started the second step.
		assertEquals(null, shadowOf(first).peekNextStartedActivity());

		// The second step receives the phone through the mobile extra.
		Intent in = new Intent().putExtra("mobile", phone);
		RegisteredSecondLayoutActivity second = Robolectric.buildActivity(RegisteredSecondLayoutActivity.class, in).setup().get();
		type(second, R.id.password_edittext, "abc123");
		type(second, R.id.confirm_password_edit, "abc124");
		second.findViewById(R.id.btn_nextstep).performClick();
		// Mismatched passwords are caught on the device, before any request is sent.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(second).peekNextStartedActivity());
	}

	/** 城市列表：索引条跳到字母段，点城市返回名称与编号并记为常选；热门城市 */
	@Test
	public void cityByIndexBarRecentAndHotCities() throws Exception {
		// The same intent is reused below to reopen the screen, so both launches see the same
		// extras.
		Intent asked = new Intent().putExtra("type", "2");
		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, asked).setup().get();
		View index = city.findViewById(R.id.index_view);
		// Integer division gives a whole slot height for the index bar's 27 entries, which are a
		// blank slot and then A to Z.
		float slot = index.getHeight() / 27; // 整数格高，"  "、A…Z
		long now = SystemClock.uptimeMillis();
		// 19.5 slots down is the middle of slot 19; with slot 0 blank and A at slot 1, that is S.
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, slot * 19.5f, 0));
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, slot * 19.5f, 0));
		// Idling lets the list jump to the section and update its floating title.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("S", text(city, R.id.item_title_text));
		AdapterView<?> list = (AdapterView<?>) city.findViewById(R.id.select_city_list);
		// After the jump, the first visible row is the S header, so s + 3 is the third city under
		// it.
		int s = list.getFirstVisiblePosition();
		assertEquals("S", list.getItemAtPosition(s));
		click(city, R.id.select_city_list, s + 3);
		// The chosen city comes back as both a display name and a district id in the result
		// intent.
		assertEquals("沈阳", shadowOf(city).getResultIntent().getStringExtra("displayName"));
		assertEquals("210100", shadowOf(city).getResultIntent().getStringExtra("districtId"));

		// A fresh screen from the same intent lists the city just chosen among the recent ones:
		// the header at 1, the city at 2, and the A header at 3.
		city = Robolectric.buildActivity(ChooseCityActivity.class, asked).setup().get();
		list = (AdapterView<?>) city.findViewById(R.id.select_city_list);
		assertEquals("常选城市 沈阳 A", list.getItemAtPosition(1) + " " + list.getItemAtPosition(2) + " " + list.getItemAtPosition(3));
		// The hot-city grid has its own adapter, and item 3 there returns a city and finishes the
		// screen like the main list does.
		click(city, R.id.select_city_list_hot, 3);
		assertEquals("深圳", shadowOf(city).getResultIntent().getStringExtra("displayName"));
		assertTrue(city.isFinishing());
	}

	/** 相册：带路径的图交给裁剪；媒体库里找不到的提示 */
	@Test
	public void avatarFromGallery() {
		UploadPictureLayoutActivity upload = Robolectric.buildActivity(UploadPictureLayoutActivity.class).setup().get();
		popup(upload, R.id.btn_sendfromlocal_personinfo);
		Intent gallery = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// This content URI has no row in the media store, so no path is found and the screen only
		// toasts.
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/42")));
		assertEquals("没有找到图片哦！", ShadowToast.getTextOfLatestToast());
		// A file URI already carries its path, which goes straight to the crop screen as
		// image_path.
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
		Intent crop = shadowOf(upload).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals("/sdcard/DCIM/a.jpg", crop.getStringExtra("image_path"));
	}

	private static void click(Activity a, int id, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		// Idling first lets posted adapter updates land, so position refers to the list as it is
		// now filled.
		shadowOf(Looper.getMainLooper()).idle();
		// With a null view the listener is called directly, and position doubles as the id.
		list.performItemClick(null, position, position);
	}

	/** 点头像弹出的选择窗里的一项 */
	private static void popup(Activity a, int id) {
		// Tapping the avatar opens a popup window, not a dialog, so its view is found as the
		// newest one added to the window manager.
		a.findViewById(R.id.upload_picture_image).performClick();
		List<View> windows = ((ShadowWindowManagerImpl) shadowOf(a.getWindowManager())).getViews();
		windows.get(windows.size() - 1).findViewById(id).performClick();
	}

	/** 系统收到短信时交给接收者的 GSM SMS-DELIVER PDU（UCS2 正文） */
	private static byte[] pdu(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0); // 无短信中心地址
		o.write(0x04); // SMS-DELIVER
		// The address length field counts digits, not bytes.
		o.write(from.length());
		o.write(0x81);
		// Digits are packed two per byte with the second digit in the high nibble, and an odd
		// count pads the last high nibble with 0xF. For 106900001234, the first byte is 0x01, from
		// digits 1 and 0.
		for (int i = 0; i < from.length(); i += 2) {
			int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			o.write(hi << 4 | (from.charAt(i) - '0'));
		}
		o.write(0); // PID
		o.write(0x08); // UCS2
		o.write(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23 }, 0, 7);
		// The body is UTF-16BE to match the UCS2 scheme above. Its length byte counts octets, so
		// only bodies up to 127 characters fit the single-byte write.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		o.write(text.length);
		o.write(text, 0, text.length);
		return o.toByteArray();
	}
}
