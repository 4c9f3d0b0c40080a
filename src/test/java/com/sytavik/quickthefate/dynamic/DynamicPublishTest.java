/*
 * Drives the publish screen and then checks what the server stored. The test covers the picked
 * location and the address list, filling the photo panel from the gallery and the camera, deleting
 * a photo in preview, and the upload-and-retry flow. Photos are real JPEGs written into a
 * temporary folder, or files written late so their first uploads fail. choose and pick answer the
 * system pickers by passing results straight back to the activity. pub holds the screen each test
 * opens so closeMap can shut its map afterwards.
 */
package com.sytavik.quickthefate.dynamic;

import static com.sytavik.quickthefate.Requests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.interfaces.IAMap;
import com.amap.api.location.AMapLocation;
import com.sytavik.quickthefate.MapLocationSource;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.dynamic.DynamicAddressListActivity;
import com.sytavik.quickthefate.activity.dynamic.DynamicListActivity;
import com.sytavik.quickthefate.activity.dynamic.DynamicPublishActivity;
import com.sytavik.quickthefate.activity.dynamic.PreviewImageActivity;
import com.sytavik.quickthefate.model2.DynamicVo;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.DynamicListRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.widget.PhotoPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DynamicPublishTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each test sets this field. It stays null if a test fails before opening the screen, and
	 * closeMap checks for that.
	 */
	private DynamicPublishActivity pub;

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/** 发布页的高德 MapView 不随界面销毁，其定时器不停向主线程发消息，会拖慢后面的测试：像 MapView.onDestroy 那样关掉它 */
	@After
	public void closeMap() {
		if (pub != null) {
			((IAMap) ReflectionHelpers.getField(ReflectionHelpers.getField(pub, "aMap"), "a")).destroy();
		}
	}

	static void jpeg(File f, int color) throws Exception {
		// The camera's output path may point into a folder that does not exist yet.
		f.getParentFile().mkdirs();
		// A 40×30 bitmap of one colour keeps each file small while still decoding as an image.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** 点面板最后的"添加"格，在弹出的菜单里点 button */
	static Intent choose(DynamicPublishActivity pub, int button) {
		PhotoPanel panel = pub.findViewById(R.id.photo_panel);
		// getImageCount includes the trailing add cell. With three photos it is 4, and index count
		// - 1 is that cell.
		panel.getChildAt(panel.getImageCount() - 1).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		// Returns the intent the activity launched for the picker so the test can answer it with
		// receiveResult.
		return shadowOf(pub).getNextStartedActivityForResult().intent;
	}

	static void pick(DynamicPublishActivity pub, File f) {
		Intent pick = choose(pub, R.id.btn_sendfromlocal_personinfo);
		// The picked file comes back as a file Uri in the result data.
		shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	static void waitRetry(String message) throws Exception {
		// The wait checks isShowing and the exact message, so an earlier retry dialog with a
		// different count does not satisfy it.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/** 上传失败的图片在重试时补传，全部传完才发布，图片按选择的顺序 */
	@Test
	public void retryFailedUploads() throws Exception {
		Xluservo me = newUser("小刚", "0");
		signIn(me);
		pub = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
		File dir = tmp.getRoot();
		// Only the JPEG is written now. a.gif and c.gif do not exist yet, so their uploads fail on
		// the first try.
		File first = new File(dir, "a.gif"), jpeg = new File(dir, "b.jpg"), last = new File(dir, "c.gif");
		jpeg(jpeg, 0xff888888);
		pick(pub, first);
		pick(pub, jpeg);
		pick(pub, last);
		pub.findViewById(R.id.right4_btn).performClick();
		waitRetry("2张图片上传失败，是否重试？");
		// Giving c.gif 200 bytes lets it upload on the next retry while a.gif still fails.
		Files.write(last.toPath(), new byte[200]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitRetry("1张图片上传失败，是否重试？");
		Files.write(first.toPath(), new byte[100]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The activity finishes only after every picture is uploaded and the post is published.
		until(pub::isFinishing);
		DynamicListRequest mine = new DynamicListRequest(me.getUserid(), "1", "1");
		DynamicVo vo = ((DynamicListRequest.DynamicListRespone) run(mine).getData()).getList().get(0);
		String[] urls = vo.getImageurls().split(",");
		// The URL list keeps the order of selection whatever the order of upload. The file sizes,
		// 100 bytes for a.gif and 200 bytes for c.gif, tell the files apart.
		assertEquals(3, urls.length);
		// 第一张最后才传上去，仍排在第一
		assertEquals(100, fetch(urls[0]));
		assertEquals(200, fetch(urls[2]));
	}

	static long fetch(String path) throws Exception {
		// URL_PIC is prefixed to the stored relative path, and the length of the body identifies
		// which file was stored.
		return new java.net.URL(QuickTheFateRequestData.URL_PIC + path).openStream().readAllBytes().length;
	}

	@Test
	public void publish() throws Exception {
		Xluservo me = newUser("小明", "0");
		signIn(me);
		DynamicListActivity feed = Robolectric.buildActivity(DynamicListActivity.class).setup().get();
		feed.findViewById(R.id.right6_btn).performClick();
		pub = next(feed);

		// Builds a location fix by hand and passes it straight to the activity's location helper,
		// bypassing the AMap client.
		AMapLocation here = new AMapLocation("gps");
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		here.setPoiName("天安门");
		here.setCity("北京市");
		here.setDistrict("东城区");
		((MapLocationSource) ReflectionHelpers.getField(pub, "locationHelper")).onLocationChanged(here);
		TextView place = pub.findViewById(R.id.location_textview);
		// The label joins the city, the district and the place name with dots.
		assertEquals("北京市.东城区.天安门", place.getText().toString());
		place.performClick();
		DynamicAddressListActivity addresses = next(pub);
		// 没有网络：高德的搜索报错，列表为空，返回时仍是原来的位置
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Back must end the address list without a choice, which leaves the earlier label in
		// place.
		addresses.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(addresses.isFinishing());
		shadowOf(pub).receiveResult(addresses.getIntent(), shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("北京市.东城区.天安门", place.getText().toString());

		// 没有图片不能发布
		pub.findViewById(R.id.right4_btn).performClick();
		assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());

		File dir = tmp.getRoot();
		// The colours double as file names, so each pick is a distinct file.
		for (int color : new int[] { 0xffff0000, 0xff00ff00 }) {
			File f = new File(dir, color + ".jpg");
			jpeg(f, color);
			pick(pub, f);
		}
		// The camera option is used with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = choose(pub, R.id.btn_takephoto_personinfo);
		// The camera writes to the EXTRA_OUTPUT Uri, so the test writes a JPEG there and returns
		// no data.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xff0000ff);
		shadowOf(pub).receiveResult(camera, Activity.RESULT_OK, null);
		PhotoPanel panel = pub.findViewById(R.id.photo_panel);
		// Three photos plus the add cell make 4.
		assertEquals(4, panel.getImageCount());

		// 预览第二张并删掉
		panel.getChildAt(1).performClick();
		PreviewImageActivity preview = next(pub);
		// The preview counts only photos, so this is the second of three.
		assertEquals("2/3", ((TextView) preview.findViewById(R.id.preview_page_index)).getText().toString());
		preview.findViewById(R.id.preview_check).performClick();
		assertEquals("提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
		// After confirming, the preview shows page 2 of the two photos that remain.
		assertEquals("2/2", ((TextView) preview.findViewById(R.id.preview_page_index)).getText().toString());
		preview.onBackPressed();
		shadowOf(pub).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		// The returned result drops the deleted photo from the panel, leaving two photos and the
		// add cell.
		assertEquals(3, panel.getImageCount());

		((EditText) pub.findViewById(R.id.dynamic_publish_edittext)).setText("今天天气好");
		pub.findViewById(R.id.right4_btn).performClick();
		until(pub::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The feed is told that publishing succeeded and reloads, so the wait looks for the new
		// post at the top.
		shadowOf(feed).receiveResult(pub.getIntent(), shadowOf(pub).getResultCode(), null);
		ListView list = feed.findViewById(R.id.dynamic_list_layout_listview);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& "今天天气好".equals(((DynamicVo) list.getAdapter().getItem(0)).getContent()));
		DynamicVo vo = (DynamicVo) list.getAdapter().getItem(0);
		assertEquals("北京市.东城区.天安门", vo.getTrendslocal());
		// Two pictures remain after the deletion in preview.
		assertEquals(2, vo.getImageurls().split(",").length);
	}
}
