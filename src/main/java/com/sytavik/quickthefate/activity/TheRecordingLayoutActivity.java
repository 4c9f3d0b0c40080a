/*
 * Records a short voice clip while a button is held. It then previews the clip and saves it as the
 * user's profile recording. At startup a background task finds the current recording, locally or
 * by download, to show its length. Holding the button starts AudioRecorder and a thread that
 * samples amplitude every 200 ms. That thread shares recordState, elapsedSeconds and amplitude
 * with the UI thread and stops the clip at the time limit. Save uploads the file. The upload
 * success is posted to uiHandler, which sends two user-field updates, and the screen closes only
 * after both succeed.
 */
package com.sytavik.quickthefate.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.common.store.PreferenceStore;
import com.common.json.GsonProvider;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AudioRecorder;
import com.sytavik.quickthefate.util.FileDownloader;
import com.sytavik.quickthefate.util.FileUtils;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class TheRecordingLayoutActivity extends RootActivity implements View.OnClickListener{

	/**
	 * A maxRecordSeconds of 0 turns off the time-limit check in the amplitude loop.
	 */
	private static int maxRecordSeconds = 30,minRecordSeconds = 1;//默认最大录音时长为30秒,最短录音时长1秒
	/**
	 * recordState starts at 0, which is STATE_IDLE. It is static and volatile, so the UI thread
	 * and the amplitude thread both see each change.
	 */
	private static int STATE_IDLE = 0,STATE_RECORDING = 1,STATE_STOPPED = 2;
	private static volatile int recordState = 0;

	private Resources resources;
	private ImageButton backButton;
	private TextView titleView,saveButton;
	private Chronometer chronometer;

	private Button recordButton;
	private Button previewButton;
	private ImageView volumeImage;
	
	
	/**
	 * remainingSeconds is counted down by the chronometer tick. recordedSeconds is only assigned.
	 */
	private long recordedSeconds = 0, remainingSeconds = 0;

	
	/**
	 * The amplitude thread adds 0.2 to this every tick, and the UI thread reads it when the button
	 * is released.
	 */
	private static volatile float elapsedSeconds = 0;//已录音时长
	private static volatile double amplitude = 0;//振幅
	private boolean isPreviewPlaying = false;//是否播放录音
	
	private volatile AudioRecorder audioRecorder;//录音器
   private Thread recordThread;//录音器线程
   
private MediaPlayer mediaPlayer;

/**
 * Being static, this holds only the latest request. The second updateRecording call replaces the
 * first one's reference.
 */
private static UpdateUserItemRequest updateRequest;
/** Number of field updates from the current save that have not yet succeeded. */
private int pendingRecordingUpdates = 0;
/**生成uuid作为上传的录音文件名(不带路径)*/
final String fileName = UUID.randomUUID()+".amr";
/**
 * This is saved as recordingsurl. Its file name is the same picName sent with the upload. fileName
 * is generated once per activity, so repeated saves on one screen reuse it.
 */
final String filePath = "/picDir/" + fileName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.the_recording_layout);

		initViews();
		
		
		// This is paired with showDialog(1001) in onRecordingLoaded.
		showDialog(1000);
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				// Runs off the UI thread. onPostExecute then passes the path, or null, back on the
				// UI thread.
				return downloadRecording((String[])params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onRecordingLoaded((String)result);
			}

			protected String downloadRecording(String... param){
				String localRecordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() 
						+ "/quickthefate_temp/recording/" + AppState.user.getRecordingsurl();
				
				// An existing local copy skips the download. It returns null only when the file is
				// absent and the download fails.
				if(FileUtils.fileExists(localRecordingPath) 
						|| FileDownloader.downloadFile(QuickTheFateRequestData.URL_BASET5 + AppState.user.getRecordingsurl(),
								localRecordingPath, null))
					return localRecordingPath;
				
				return null;
			}
			
			protected void onRecordingLoaded(String localPath){
				showDialog(1001);
				int duration = 0;
				if(!TextUtils.isEmpty(localPath)){
					try{
						// The player is used only to read the duration in milliseconds. For
						// example, 12500 ms becomes 12 s. If create returns null, the exception is
						// caught and the duration stays 0, which shows "00:00".
						MediaPlayer mp = MediaPlayer.create(TheRecordingLayoutActivity.this, Uri.parse(localPath));
						duration = mp.getDuration() / 1000;
						mp.release();
						mp = null;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				updateTimeText(duration);
			}
		}.execute(new String[0]);
	}

	@SuppressWarnings("deprecation")
	public void initViews() {
		resources = this.getResources();

		backButton = (ImageButton) findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.the_recording_text);

		saveButton = (TextView) findViewById(R.id.right4_btn);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(R.string.save_text);
		saveButton.setOnClickListener(this);

		recordButton = (Button)findViewById(R.id.recording_view);
		volumeImage = (ImageView)findViewById(R.id.dialog_img);
		chronometer = (Chronometer)findViewById(R.id.timedown);
		
		previewButton = (Button)findViewById(R.id.preview_btn);
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A second DOWN while recording is ignored.
					if (recordState == STATE_RECORDING)
						return false;
					
					audioRecorder = new AudioRecorder();
					audioRecorder.setOutputPath(System.currentTimeMillis() + "");//以时间命名
					recordState = STATE_RECORDING;
					try {
						recordButton.setText(R.string.loosen_the_end_text);
						audioRecorder.start();
						// 30 matches the default maxRecordSeconds. The chronometer counts down
						// from this value.
						setupChronometer(30);
						chronometer.start();
					} catch (IOException e) {
						e.printStackTrace();
					}

					startAmplitudeThread();
					break;
				
				case MotionEvent.ACTION_UP:
					// An UP is ignored when the timeout handler has already moved the state off
					// STATE_RECORDING.
					if (recordState != STATE_RECORDING)
						return false;
					
					recordState = STATE_STOPPED;
					try {
						audioRecorder.stop();
						chronometer.stop();
						amplitude = 0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// A clip shorter than minRecordSeconds goes back to idle and is dropped, so
					// Save does not upload it.
					if (elapsedSeconds < minRecordSeconds) {
						// With the recorder cleared, preview falls back to the server recording,
						// and Save shows the "no recording" toast.
						audioRecorder = null;
						showShortRecordingTip();
						recordButton.setText(R.string.hold_the_tape_text);
						recordState = STATE_IDLE;
					} else {
						recordButton.setText(R.string.re_recording_text);
						// elapsedSeconds is truncated, so 4.6 becomes 4 and shows as "00:04".
						updateTimeText((long)elapsedSeconds);
					}
					
					break;
				
				}
				return false;
			}
		});
		
		previewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!isPreviewPlaying){
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					try {
						// With no kept recorder, this plays the saved recording from the server
						// URL. Otherwise it plays the new local clip.
						mediaPlayer.setDataSource(audioRecorder==null ? QuickTheFateRequestData.URL_BASET5 + AppState.user.getRecordingsurl() : audioRecorder.getOutputPath());
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer player) {
								// The player starts only if preview is still on and this is still
								// the current player. A player that was replaced or toggled off
								// before preparing finished stays silent.
								if (isPreviewPlaying && player == mediaPlayer) {
									player.start();
								}
							}
						});
						mediaPlayer.prepareAsync();
						previewButton.setText(R.string.there_is_text);
						// The flag is set right after prepareAsync, so onPrepared normally sees it
						// as true.
						isPreviewPlaying = true;
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer arg0) {
								if(isPreviewPlaying){
									previewButton.setText(R.string.there1_is_text);
									isPreviewPlaying = false;
								}
								
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// The flag clears whether or not playback had begun, so the next click creates
					// a fresh player.
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();
						isPreviewPlaying = false;
					}else{
						isPreviewPlaying = false;
					}
					previewButton.setText(R.string.there2_is_text);
				}

			}
		});
	}
	
	 private void uploadRecording(){
			Thread thread = new Thread(){
				@SuppressWarnings("deprecation")
				public void run() {
					
					
					RequestParams params = new RequestParams();
					// The server gets the file name as the picName query parameter and the file
					// itself as the "filelist" body part.
					params.addQueryStringParameter("picName", fileName);
					params.addBodyParameter("filelist", new File(audioRecorder == null ? "" : audioRecorder.getOutputPath()));
					//设置30秒超时
					HttpUtils httpUtils = new HttpUtils();
					// Both timeouts are 30000 ms.
					httpUtils.configSoTimeout(30000);
					httpUtils.configTimeout(30000);
					
					httpUtils.send(HttpRequest.HttpMethod.POST,QuickTheFateRequestData.URL_BASET5+
							"/"+QuickTheFateRequestData.URL_UPLOAD,
							params,new RequestCallBack<String>(){

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							
							showDialog(1001);
							Toast.makeText(TheRecordingLayoutActivity.this, "语音上传失败", Toast.LENGTH_SHORT).show();
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// Only what=1 is read by uiHandler. The response body in obj is not
							// used.
							Message msg = new Message();
							msg.what = 1;
							msg.obj = arg0.result;
							uiHandler.sendMessage(msg);
							
						}
						
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}
						
					});
				};
				
			};
			
			thread.start();
		}
	
		 /**
		 * 修改用户资料字段
		 */
		private void updateRecording(final String ID,final String fileType,final String databasePath) {
			// Each call starts its own request. This one callback also handles its result.
			updateRequest = new UpdateUserItemRequest(ID, fileType, databasePath);

			updateRequest.StartRequest(new ResultCallback() {

				@Override
				public void onResult(ResponseResult result) {
					// The activity closes once both updates have succeeded.
					if (result.isSuccess()) {
						showDialog(1001);
						updateRequest = null;
						
						updateUserField(fileType, databasePath);
						// The two updates from uiHandler bring the count from 2 to 0, and then the
						// screen finishes. A failed update leaves the count above 0, so the screen
						// stays open.
						pendingRecordingUpdates--;
						if (pendingRecordingUpdates == 0) {
							finish();
						}
					} else {
						showDialog(1001);
						Toast.makeText(TheRecordingLayoutActivity.this, "修改录音失败", Toast.LENGTH_SHORT).show();
					}

				}

			});
		}
		
		private Handler uiHandler=new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 1:
						showDialog(1001);
						showDialog(1000);
						// The counter is set before either request starts, so it is ready for the
						// first callback.
						pendingRecordingUpdates = 2;
						updateRecording(AppState.user.getUserid(), "recordingsurl",filePath);
						/**修改语音状态*/
						updateRecording(AppState.user.getUserid(), "recordingsstatus", "0");
						break;
						
				}
			};
		};
		
		private void updateUserField(String fileType, String databasePath){
			// Only these two field names change AppState.user. The user JSON is saved under
			// "xluservo" either way.
			if (fileType.equals("recordingsurl")) {
				Toast.makeText(TheRecordingLayoutActivity.this, "修改录音成功", Toast.LENGTH_SHORT).show();
				AppState.user.setRecordingsurl(databasePath);
			}
			if (fileType.equals("recordingsstatus")) {
				//修改录音状态
				AppState.user.setRecordingsstatus(databasePath);
			}
			
			String userData = GsonProvider.getGson().toJson(AppState.user);
			PreferenceStore.getInstance().putString("xluservo", userData);
		}
		
		void startAmplitudeThread() {
		        recordThread = new Thread(amplitudeRunnable);
		        recordThread.start();
		}
		
		private Runnable amplitudeRunnable = new Runnable() 
		{
			@Override
			public void run() {
				// Resets for each new recording.
				elapsedSeconds = 0;
				while (recordState == STATE_RECORDING) {
					
					// Past the limit, this posts message 0 without sleeping until the UI-thread
					// handler changes recordState, which ends the loop.
					if (elapsedSeconds >= maxRecordSeconds && maxRecordSeconds!=0) {
						handler.sendEmptyMessage(0);
						continue;
					}
					
					try {
						// With 200 ms ticks, 30 s takes about 150 ticks.
						Thread.sleep(200);
						elapsedSeconds += 0.2;

						// A local copy is used because ACTION_UP can set the field to null at the
						// same time.
						AudioRecorder recorder = audioRecorder;
						if (recordState == STATE_RECORDING && recorder != null) {
							amplitude = recorder.getMaxAmplitude();
							handler.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Created while the activity's fields are initialised, so it is bound to the main
			// looper and handleMessage runs on the UI thread.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0://录音超时
						// Repeated timeout messages after the first one are dropped here.
						if (recordState != STATE_RECORDING)
							return;

						recordState = STATE_STOPPED;
						try {
							audioRecorder.stop();
							amplitude = 0;
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (elapsedSeconds < minRecordSeconds) {
							showShortRecordingTip();
							recordButton.setText(R.string.hold_the_tape_text);
							recordState = STATE_IDLE;
						} else {
							recordButton.setText(R.string.re_recording_text);
							updateTimeText((long)elapsedSeconds);
						}
						break;

					case 1://更新音量图标
						updateVolumeImage();
						break;
					}
				}
			};
		};
		
		
		/**
		 * Builds a toast with a custom view, an image above white text, centred on screen.
		 */
		void showShortRecordingTip() {
			Toast toast = new Toast(this);

			LinearLayout toastLayout = new LinearLayout(this);
			toastLayout.setOrientation(LinearLayout.VERTICAL);
			toastLayout.setPadding(20, 20, 20, 20);
			ImageView toastImage = new ImageView(this);
			toastImage.setImageResource(R.drawable.voice_to_short);

			TextView toastTextView = new TextView(this);
			toastTextView.setText(R.string.there3_is_text);
			toastTextView.setTextSize(14);
			toastTextView.setTextColor(Color.WHITE);
			toastLayout.addView(toastImage);
			toastLayout.addView(toastTextView);
			toastLayout.setGravity(Gravity.CENTER);
			toastLayout.setBackgroundResource(R.drawable.record_bg);

			toast.setView(toastLayout);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	
	/**(显示录音时长用)设置倒计时时长,不是真正意义上的倒计时器*/
	private void setupChronometer(final long countdownSeconds){
		recordedSeconds = countdownSeconds;
		remainingSeconds = countdownSeconds;
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			
			@Override
			public void onChronometerTick(Chronometer chmt) {
				// Starting from 30, each tick shows 29, 28, and so on. At 0 it stops the
				// chronometer and the recorder.
				if(remainingSeconds <= 0){
					chronometer.stop();
					try {
						audioRecorder.stop();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					remainingSeconds --;
					updateTimeText(remainingSeconds);
				}
			}
		});
	}
	
	/**
	 * Formats as h:mm:ss, and the hour part appears only when it is above 0. For example, 3725
	 * shows "1:02:05" and 45 shows "00:45".
	 */
	private void updateTimeText(long currentSeconds){
		StringBuilder builder = new StringBuilder();
		long temp;
		temp = currentSeconds / 3600;
		if(temp>0){
			builder.append(temp).append(":");
		}
		
		temp = currentSeconds % 3600 / 60;
		if(temp>0){
			if(temp<10)
				builder.append("0");
			
			builder.append(temp).append(":");
		}else{
			builder.append("00").append(":");
		}
		
		temp = currentSeconds % 60;
		if(temp>0){
			if(temp<10)
				builder.append("0");
			builder.append(temp);
		}else{
			builder.append("00");
		}
		
		chronometer.setText(builder.toString());
		builder.setLength(0);
	}
	
	/**根据振幅更新音量图标*/
	void updateVolumeImage(){
		// The bands grow roughly twofold at first, and then step up by about 3000 to 4000. For
		// example, an amplitude of 1000 falls in the 800 to 1600 band and shows image 04.
		if(amplitude<200){
			volumeImage.setImageResource(R.drawable.record_animate_01);
		}else if(amplitude > 200 && amplitude < 400){
			volumeImage.setImageResource(R.drawable.record_animate_02);
		}else if(amplitude > 400 && amplitude < 800){
			volumeImage.setImageResource(R.drawable.record_animate_03);
		}else if(amplitude > 800 && amplitude < 1600){
			volumeImage.setImageResource(R.drawable.record_animate_04);
		}else if(amplitude > 1600 && amplitude < 3200){
			volumeImage.setImageResource(R.drawable.record_animate_05);
		}else if(amplitude > 3200 && amplitude < 5000){
			volumeImage.setImageResource(R.drawable.record_animate_06);
		}else if(amplitude > 5000 && amplitude < 7000){
			volumeImage.setImageResource(R.drawable.record_animate_07);
		}else if(amplitude > 7000 && amplitude < 10000){
			volumeImage.setImageResource(R.drawable.record_animate_08);
		}else if(amplitude > 10000 && amplitude < 14000){
			volumeImage.setImageResource(R.drawable.record_animate_09);
		}else if(amplitude > 14000 && amplitude < 17000){
			volumeImage.setImageResource(R.drawable.record_animate_10);
		}else if(amplitude > 17000 && amplitude < 20000){
			volumeImage.setImageResource(R.drawable.record_animate_11);
		}else if(amplitude > 20000 && amplitude < 24000){
			volumeImage.setImageResource(R.drawable.record_animate_12);
		}else if(amplitude > 24000 && amplitude < 28000){
			volumeImage.setImageResource(R.drawable.record_animate_13);
		}else if(amplitude > 28000){
			volumeImage.setImageResource(R.drawable.record_animate_14);
		}
	}

	public void finishActivity() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the preview player so it does not outlive the screen.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPreviewPlaying = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back closes the screen and returns false. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finishActivity();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_btn:
			finishActivity();
			break;

		case R.id.right4_btn:
			// Save needs a kept recorder whose output path is non-empty and points to an existing
			// file. After a too-short clip the recorder is null, so this branch shows the toast.
			if (TextUtils.isEmpty(audioRecorder == null ? "" : audioRecorder.getOutputPath()) ||
					!new File(audioRecorder == null ? "" : audioRecorder.getOutputPath()).exists()){
				Toast.makeText(TheRecordingLayoutActivity.this, "您还没有录制语音.", Toast.LENGTH_SHORT).show();
				break;
			}
			showDialog(1000);
			uploadRecording();
			break;
		}
	}
	
}
