/*
 * Checks the personal centre tab and the profile editor under Robolectric with a signed-in user of
 * sex "1". One test changes data on the server after sign-in and expects the tab to show it and to
 * update both AppState.user and the stored "xluservo" preference. Another walks every profile
 * editor, then compares the server record and the stored copy. The third sets the avatar from
 * camera and from gallery through the crop screen; the photo helper is also used by the album
 * test.
 */
package com.sytavik.quickthefate.personal;

import static com.sytavik.quickthefate.Requests.back;
import static com.sytavik.quickthefate.Requests.next;
import static com.sytavik.quickthefate.Requests.run;
import static com.sytavik.quickthefate.Requests.server;
import static com.sytavik.quickthefate.Requests.text;
import static com.sytavik.quickthefate.Requests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.common.store.PreferenceStore;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.activity.MenuPersonalCenterTab;
import com.sytavik.quickthefate.activity.PersonalInformationLayoutActivity;
import com.sytavik.quickthefate.date.widget.WheelView;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.server.Accounts;
import com.sytavik.quickthefate.view.crop.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 个人中心：本人概况与编辑资料 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	/**
	 * Signed in with sex "1", which is why the summary expects the female icon.
	 */
	private Xluservo me;

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
		me = Requests.newUser("小红", "1");
		Requests.signIn(me);
		// Mounted storage is needed because camera and gallery files are written under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Sends a single ACTION_DOWN at (0,0) with no matching UP; it is used on the label checkboxes
	 * in place of performClick.
	 */
	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void summaryShowsOwnDetailFromServer() throws Exception {
		// 登录之后服务器上的资料变了（别处改了昵称、头像已认证）
		run(new UpdateUserItemRequest(me.getUserid(), "username", "红红"));
		// Marks the head image as reviewed on the server, so the certification icon must be
		// visible.
		Accounts.review(me.getUserid(), "headerimagestatus", "1");
		// Built after both server changes, so the tab must show the newer data, not the copy saved
		// at sign-in.
		MenuPersonalCenterTab tab = Robolectric.buildActivity(MenuPersonalCenterTab.class).setup().get();
		until(() -> text(tab, R.id.nickname_textview).equals("红红"));
		assertEquals("余额：0.00元", text(tab, R.id.balance_text));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.certification_imageview).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.vip_view).getVisibility());
		assertEquals(R.drawable.female, shadowOf(((ImageView) tab.findViewById(R.id.sex_view)).getDrawable()).getCreatedFromResId());
		assertEquals("红红", AppState.user.getUsername());
		// The fresh data must reach both memory and the stored JSON under "xluservo".
		assertTrue(PreferenceStore.getInstance().get("xluservo", "").contains("红红"));
	}

	@Test
	public void editProfile() throws Exception {
		MenuPersonalCenterTab tab = Robolectric.buildActivity(MenuPersonalCenterTab.class).setup().get();
		tab.findViewById(R.id.personal_information_layout).performClick();
		// The click may start the next screen later, so this waits for a started activity before
		// next takes it.
		until(() -> shadowOf(tab).peekNextStartedActivity() != null);
		PersonalInformationLayoutActivity info = next(tab);

		// 昵称与签名
		info.findViewById(R.id.nickname_layout).performClick();
		Activity editor = next(info);
		((EditText) editor.findViewById(R.id.nickname_edittext)).setText(" ");
		editor.findViewById(R.id.right4_btn).performClick();
		assertEquals("昵称须为1-10个字", ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(R.id.nickname_edittext)).setText("阿红");
		editor.findViewById(R.id.right4_btn).performClick();
		back(info, editor);
		info.findViewById(R.id.individuality_signature_layout).performClick();
		editor = next(info);
		((EditText) editor.findViewById(R.id.introduce_edittext)).setText("你好");
		editor.findViewById(R.id.right4_btn).performClick();
		back(info, editor);
		assertEquals("阿红", text(info, R.id.nickname_text));
		assertEquals("你好", text(info, R.id.individuality_signature_view));

		// 标签与话题：各点两个
		info.findViewById(R.id.independent_labels_layout).performClick();
		Activity labels = next(info);
		AbsListView grid = labels.findViewById(R.id.independent_labels_note_gridview);
		// Children 0 and 2 are touched in the labels grid and child 1 in the topics grid; the
		// expected "白富美,温柔" and "电影" depend on the order those grids load.
		touch(grid.getChildAt(0).findViewById(R.id.checkbox));
		touch(grid.getChildAt(2).findViewById(R.id.checkbox));
		labels.findViewById(R.id.right4_btn).performClick();
		back(info, labels);
		info.findViewById(R.id.interest_the_subject_layout).performClick();
		labels = next(info);
		grid = labels.findViewById(R.id.independent_labels_note_gridview);
		touch(grid.getChildAt(1).findViewById(R.id.checkbox));
		labels.findViewById(R.id.right4_btn).performClick();
		back(info, labels);
		assertEquals("白富美,温柔", text(info, R.id.independent_labels_view));
		assertEquals("电影", text(info, R.id.interest_the_subject_view));

		// 生日
		info.findViewById(R.id.birthday_layout).performClick();
		Dialog birth = ShadowDialog.getLatestDialog();
		((WheelView) birth.findViewById(R.id.wv_birth_day)).setCurrentItem(19);
		birth.findViewById(R.id.btn_myinfo_sure).performClick();
		until(() -> "1995-05-20".equals(AppState.user.getBirthday()));

		// 所在城市与家乡：点热门城市
		info.findViewById(R.id.suozai_city_layout).performClick();
		Activity city = next(info);
		AbsListView hot = city.findViewById(R.id.select_city_list_hot);
		// Hot-city items 1 and 4 are expected to be 上海 and 重庆 respectively.
		hot.performItemClick(hot.getChildAt(1), 1, 1);
		back(info, city);
		info.findViewById(R.id.hometown_layout).performClick();
		city = next(info);
		hot = city.findViewById(R.id.select_city_list_hot);
		hot.performItemClick(hot.getChildAt(4), 4, 4);
		back(info, city);
		assertEquals("上海", text(info, R.id.suozai_city_view));
		assertEquals("重庆", text(info, R.id.hometown_view));

		// 身高、情感、经济：单选对话框
		pick(info, R.id.height_layout, 21);
		pick(info, R.id.emotional_state_layout, 1);
		pick(info, R.id.economy_state_layout, 2);
		until(() -> "小康".equals(AppState.user.getEconomicstatus()));
		assertEquals("170cm", text(info, R.id.height_view));

		// Every edited field must reach the server; height is stored as "170" while the view shows
		// "170cm".
		Xluservo saved = server(me.getUserid());
		String[] got = { saved.getUsername(), saved.getLatestnews(), saved.getSelflabel(), saved.getTopicinterest(),
				saved.getBirthday(), saved.getArea(), saved.getHometown(), saved.getSgheight(), saved.getFeelingsstatus(),
				saved.getEconomicstatus() };
		assertEquals("[阿红, 你好, 白富美,温柔, 电影, 1995-05-20, 上海, 重庆, 170, 恋爱, 小康]", java.util.Arrays.toString(got));
		// The stored preference JSON is parsed back, so the edits must reach local storage as well
		// as the server.
		Xluservo stored = new com.google.gson.Gson().fromJson(PreferenceStore.getInstance().get("xluservo", ""), Xluservo.class);
		assertEquals("阿红|小康|重庆", stored.getUsername() + "|" + stored.getEconomicstatus() + "|" + stored.getHometown());
	}

	@Test
	public void avatarByCameraOrGalleryIsCroppedAndUploaded() throws Exception {
		// Runs the whole flow once per source button, each with a fresh info screen; before is
		// read on each pass, so the second pass must change the head image again.
		for (int button : new int[] { R.id.btn_takephoto_personinfo, R.id.btn_sendfromlocal_personinfo }) {
			String before = AppState.user.getHeadimage();
			PersonalInformationLayoutActivity info = Robolectric.buildActivity(PersonalInformationLayoutActivity.class).setup().get();
			info.findViewById(R.id.acording_layout).performClick();
			shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
			Intent asked = shadowOf(info).getNextStartedActivity();
			if (button == R.id.btn_takephoto_personinfo) {
				// 相机把照片写到指定的文件
				photo(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
				shadowOf(info).receiveResult(asked, Activity.RESULT_OK, null);
			} else {
				File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/b.png");
				photo(picked.getPath());
				shadowOf(info).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			}
			Activity crop = next(info);
			// Saving waits until the crop view holds exactly one highlight.
			until(() -> ((CropImageView) crop.findViewById(R.id.image)).highlights.size() == 1);
			crop.findViewById(R.id.save).performClick();
			back(info, crop);
			// The head image in AppState must differ from the value read at the start of this
			// pass.
			until(() -> !before.equals(AppState.user.getHeadimage()));
			String head = server(me.getUserid()).getHeadimage();
			assertEquals(AppState.user.getHeadimage(), head);
			// The new head path must resolve under the server's base URL to a non-empty download.
			assertTrue(new URL(QuickTheFateRequestData.URL_BASET5 + head).openStream().readAllBytes().length > 0);
			assertEquals("修改头像成功", ShadowToast.getTextOfLatestToast());
		}
	}

	/** 一张小图，写成 PNG 文件 */
	static void photo(String path) throws Exception {
		// Parent directories are created first because the target folder may not exist yet; the
		// image is an unpainted 40×30 ARGB bitmap, and PNG ignores the quality value of 100.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Opens the row's single-choice dialog, selects position index with a null view, then confirms
	 * with OK.
	 */
	private static void pick(Activity info, int row, int index) throws Exception {
		info.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		AbsListView list = d.findViewById(R.id.listView);
		list.performItemClick(null, index, index);
		d.findViewById(R.id.btnOK).performClick();
	}
}
