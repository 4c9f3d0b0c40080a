/*
 * Drives the photo album screen under Robolectric with a signed-in user, and checks each UI action
 * against the photo list fetched from the server directly. The grid's adapter count includes the
 * add cell, so an album with n photos has n+1 items. Camera and gallery results are fed back with
 * receiveResult after writing a small PNG to the file involved. The second test sends delete
 * requests directly to check the server's ownership and existence rules.
 */
package com.sytavik.quickthefate.personal;

import static com.sytavik.quickthefate.Requests.next;
import static com.sytavik.quickthefate.Requests.run;
import static com.sytavik.quickthefate.Requests.text;
import static com.sytavik.quickthefate.Requests.until;
import static com.sytavik.quickthefate.personal.PersonalCentreTest.photo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.activity.MenuPersonalCenterTab;
import com.sytavik.quickthefate.model2.PhotoAlbum;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.DeleteImageRequest;
import com.sytavik.quickthefate.request.MyPhotoListRequest;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 我的相册：列出、拍照或从图库上传、查看、删除 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * Owner of the album under test, created and signed in before each test.
	 */
	private Xluservo me;

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
		me = Requests.newUser("小蓝", "0");
		Requests.signIn(me);
		// Storage is reported as mounted; the gallery case writes its picked file under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private List<PhotoAlbum> onServer(String userid) throws Exception {
		// Reads the user's photos straight from the server, bypassing the UI; the cast assumes the
		// response data is a GetMyPhotoResponse.
		return ((MyPhotoListRequest.GetMyPhotoResponse) run(new MyPhotoListRequest(userid, "1")).getData()).getList();
	}

	/** 画好后的格子：第 0 格是添加照片 */
	private static View cell(GridView grid, int i) {
		// Idles the main looper 100 ms so the grid has laid out its children; getChildAt returns
		// null for a position with no child view.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return grid.getChildAt(i);
	}

	/** 点“添加”格子，拍一张照上传，等它出现在相册里（此前相册是空的） */
	private static void takePhoto(Activity album, GridView grid) throws Exception {
		// Opens the add cell's popup, then the camera button inside it.
		cell(grid, 0).performClick();
		shadowOf(album.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_takephoto_personinfo).performClick();
		// The camera intent names its output file in EXTRA_OUTPUT, so the PNG is written there
		// before the result comes back with no data.
		Intent camera = shadowOf(album).getNextStartedActivity();
		photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
		// 2 items means the add cell plus the one new photo, which is why the album must start
		// empty.
		until(() -> grid.getAdapter().getCount() == 2);
	}

	@Test
	public void uploadViewAndDeletePhotos() throws Exception {
		MenuPersonalCenterTab tab = Robolectric.buildActivity(MenuPersonalCenterTab.class).setup().get();
		tab.findViewById(R.id.my_photo_album_layout).performClick();
		Activity album = next(tab);
		GridView grid = album.findViewById(R.id.id_album_listview);
		// 1 item is only the add cell, so the album starts empty.
		until(() -> grid.getAdapter().getCount() == 1);

		// 拍照上传
		takePhoto(album, grid);
		// 从图库选一张
		cell(grid, 0).performClick();
		shadowOf(album.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_sendfromlocal_personinfo).performClick();
		Intent pick = shadowOf(album).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/a.png");
		photo(picked.getPath());
		// Unlike the camera path, the gallery result carries the picked file's Uri as its data.
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// 3 items is the add cell plus two photos, and the server must then hold both.
		until(() -> grid.getAdapter().getCount() == 3);
		List<PhotoAlbum> photos = onServer(me.getUserid());
		assertEquals(2, photos.size());

		// 查看第二张
		cell(grid, 2).performClick();
		Activity preview = next(album);
		assertEquals("2/2", text(preview, R.id.page_text));

		// 编辑：删掉第一张
		album.findViewById(R.id.right4_btn).performClick();
		// Cell 1 is the first photo; the survivor is compared with photos.get(1), so the test
		// expects server order to match grid order.
		cell(grid, 1).findViewById(R.id.id_close_imgBtn).performClick();
		until(() -> grid.getAdapter().getCount() == 2);
		assertEquals("删除图片成功.", ShadowToast.getTextOfLatestToast());
		List<PhotoAlbum> left = onServer(me.getUserid());
		assertEquals(1, left.size());
		assertEquals(photos.get(1).getImageid(), left.get(0).getImageid());
	}

	@Test
	public void onlyOwnPhotosCanBeDeleted() throws Exception {
		// A second user whose id is sent to the delete request; only me owns the photo.
		Xluservo other = Requests.newUser("小紫", "1");
		// Built directly, so the new user's album grid starts empty as takePhoto requires.
		Activity album = Robolectric.buildActivity(com.sytavik.quickthefate.activity.MyPhotoAlbumActivity.class).setup().get();
		GridView grid = album.findViewById(R.id.id_album_listview);
		takePhoto(album, grid);
		String imageid = onServer(me.getUserid()).get(0).getImageid();
		// Another user's id must be refused, and an id changed by a leading x must be reported
		// missing; the counts that follow show neither call removed anything.
		assertEquals("不能删除别人的图片", run(new DeleteImageRequest(other.getUserid(), imageid)).getMsg());
		assertEquals("图片不存在", run(new DeleteImageRequest(me.getUserid(), "x" + imageid)).getMsg());
		assertEquals(0, onServer(other.getUserid()).size());
		assertEquals(1, onServer(me.getUserid()).size());
	}
}
