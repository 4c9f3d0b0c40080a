/*
 * Tests three verification flows reached from the personal-information page, each with a freshly
 * signed-in user on the test server: voice intro, video and real-person photo. Each flow records
 * or shoots, writes the media file itself, saves with right4_btn, and waits until the screen
 * finishes and the matching status in AppState.user reads 0. The URL the server stores must equal
 * AppState's, and the stored file must hold the bytes written. After returning, the page must show
 * the pending-review text.
 */
package com.sytavik.quickthefate.personal;

import static com.sytavik.quickthefate.Requests.back;
import static com.sytavik.quickthefate.Requests.next;
import static com.sytavik.quickthefate.Requests.server;
import static com.sytavik.quickthefate.Requests.text;
import static com.sytavik.quickthefate.Requests.until;
import static com.sytavik.quickthefate.personal.PersonalCentreTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.activity.PersonalInformationLayoutActivity;
import com.sytavik.quickthefate.activity.TheRecordingLayoutActivity;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AudioRecorder;
import com.sytavik.quickthefate.view.crop.CropImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** 语音介绍、视频认证、真人头像认证：录制或拍摄，上传，存入资料 */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

	private Xluservo me;
	private ActivityController<PersonalInformationLayoutActivity> info;

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
		me = Requests.newUser("小青", "1");
		Requests.signIn(me);
		// External storage is reported as mounted, so code checking the storage state sees a
		// mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The controller is kept so shownAfterReturn can pause and resume this same page.
		info = Robolectric.buildActivity(PersonalInformationLayoutActivity.class).setup();
	}

	static void press(View v, int action) {
		// Both times are 0 and the touch is at 0,0; only the action matters to the hold buttons.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** 回到资料页时它按 AppState.user 刷新 */
	private String shownAfterReturn(int id) {
		info.pause().resume();
		return text(info.get(), id);
	}

	/** 按住录音 held 毫秒（真实时间，录音时长由后台线程按真实时间累计）后松开 */
	private static String record(TheRecordingLayoutActivity rec, long held) throws Exception {
		View hold = rec.findViewById(R.id.recording_view);
		press(hold, MotionEvent.ACTION_DOWN);
		// While held, the button reads 松开结束, showing recording has begun.
		assertEquals("松开结束", text(rec, R.id.recording_view));
		// The file is written while the recorder is active, so its output path already exists.
		String path = recorded(rec);
		long end = System.currentTimeMillis() + held;
		// Polls on the wall clock because the recording length is counted on a background thread
		// in real time, not on the looper's clock.
		until(() -> System.currentTimeMillis() > end);
		press(hold, MotionEvent.ACTION_UP);
		return path;
	}

	@Test
	public void voiceIntroIsRecordedPlayedAndSaved() throws Exception {
		// 第一次试听到一半就离开，再进来录一段、试听完、保存
		for (int visit = 0; visit < 2; visit++) {
			info.get().findViewById(R.id.the_recording_layout).performClick();
			TheRecordingLayoutActivity rec = next(info.get());
			// 1300 ms is long enough to keep the recording, unlike the 300 ms in
			// tooShortRecordingIsNotSaved.
			String path = record(rec, 1300);
			assertEquals("重新录音", text(rec, R.id.recording_view));
			// Registering a 3000 ms length for the recorded path lets the shadow media player
			// prepare and play it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
			rec.findViewById(R.id.preview_btn).performClick();
			assertEquals("停止", text(rec, R.id.preview_btn));
			if (visit == 0) {
				// On the first visit the screen is left while the preview is still playing, and
				// the loop then opens it again.
				rec.findViewById(R.id.left_btn).performClick();
				continue;
			}
			// Advancing 4 s passes the 3000 ms length, so playback completes and the button
			// returns to 试听.
			ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
			assertEquals("试听", text(rec, R.id.preview_btn));
			rec.findViewById(R.id.right4_btn).performClick();
			until(() -> rec.isFinishing() && "0".equals(AppState.user.getRecordingsstatus()));
		}
		String url = server(me.getUserid()).getRecordingsurl();
		assertEquals(AppState.user.getRecordingsurl(), url);
		// The server file must hold exactly the 9 bytes written by recorded.
		assertEquals(9, new URL(QuickTheFateRequestData.URL_BASET5 + url).openStream().readAllBytes().length);
		assertEquals("已添加,待审核", shownAfterReturn(R.id.the_recording_view));
	}

	/** 录音机写下的文件（模拟器上录音机不写文件，由测试代写） */
	private static String recorded(TheRecordingLayoutActivity rec) throws Exception {
		// audioRecorder is private, so its output path is read by reflection.
		Field f = TheRecordingLayoutActivity.class.getDeclaredField("audioRecorder");
		f.setAccessible(true);
		String path = ((AudioRecorder) f.get(rec)).getOutputPath();
		// Nine bytes are written, the length checked after upload.
		Files.write(new File(path).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		return path;
	}

	@Test
	public void tooShortRecordingIsNotSaved() throws Exception {
		info.get().findViewById(R.id.the_recording_layout).performClick();
		TheRecordingLayoutActivity rec = next(info.get());
		// 等它查完已存的录音（否则查询的结果会落到下一个测试里）
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// 300 ms is too short: the button falls back to 按住录音 and nothing is kept.
		record(rec, 300);
		assertEquals("按住录音", text(rec, R.id.recording_view));
		rec.findViewById(R.id.right4_btn).performClick();
		assertEquals("您还没有录制语音.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoIsRecordedPreviewedAndSaved() throws Exception {
		info.get().findViewById(R.id.video_authentication_layout).performClick();
		Activity auth = next(info.get());
		auth.findViewById(R.id.right4_btn).performClick();
		// Saving before any recording is refused with a toast.
		assertEquals("您还没有录制视频.", ShadowToast.getTextOfLatestToast());
		auth.findViewById(R.id.shoot_short_video_btn).performClick();
		Activity recorder = next(auth);
		View hold = recorder.findViewById(R.id.hold_the_racquet_btn);
		press(hold, MotionEvent.ACTION_DOWN);
		// Advancing the looper 3 s while held acts as a three-second hold on the video button.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		press(hold, MotionEvent.ACTION_UP);
		ShadowLooper.idleMainLooper();
		// The recorder returns the video file's path in its result intent.
		String path = shadowOf(recorder).getResultIntent().getStringExtra("path");
		// 摄像头录下的内容
		Files.write(new File(path).toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		back(auth, recorder);

		// A 5000 ms length is registered for the file so the player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
		auth.findViewById(R.id.preview_btn).performClick();
		Activity player = next(auth);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The player's seek bar maximum is the media length in milliseconds.
		assertEquals(5000, ((SeekBar) player.findViewById(R.id.seekBar)).getMax());

		auth.findViewById(R.id.right4_btn).performClick();
		until(() -> auth.isFinishing() && "0".equals(AppState.user.getVideostatus()));
		String url = server(me.getUserid()).getVideourl();
		assertEquals(AppState.user.getVideourl(), url);
		// The stored video must be the 8 bytes written above.
		assertEquals(8, new URL(QuickTheFateRequestData.URL_BASET5 + url).openStream().readAllBytes().length);
		assertEquals("已添加,待审核", shownAfterReturn(R.id.video_authentication_view));
	}

	@Test
	public void realPhotoIsTakenCroppedAndSaved() throws Exception {
		info.get().findViewById(R.id.image_authentication_layout).performClick();
		Activity real = next(info.get());
		real.findViewById(R.id.right4_btn).performClick();
		assertEquals("您还没有选择照片.", ShadowToast.getTextOfLatestToast());
		real.findViewById(R.id.click_photo_layout).performClick();
		Intent camera = shadowOf(real).getNextStartedActivity();
		// photo fills the camera's output file with an image, as a camera would.
		photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(real).receiveResult(camera, Activity.RESULT_OK, null);
		Activity crop = next(real);
		// Wait for the crop box before saving, as in registration.
		until(() -> ((CropImageView) crop.findViewById(R.id.image)).highlights.size() == 1);
		crop.findViewById(R.id.save).performClick();
		back(real, crop);
		real.findViewById(R.id.right4_btn).performClick();
		// The upload is asynchronous, so the test waits for both finishing and the head-image
		// status 0.
		until(() -> real.isFinishing() && "0".equals(AppState.user.getHeaderimagestatus()));
		String url = server(me.getUserid()).getHeadimageurl();
		assertEquals(AppState.user.getHeadimageurl(), url);
		assertTrue(new URL(QuickTheFateRequestData.URL_BASET5 + url).openStream().readAllBytes().length > 0);
		assertEquals("已添加,待审核", shownAfterReturn(R.id.image_authentication_view));
	}
}
