/*
 * Shows a live camera preview and records it, with sound, to an MP4 file. A progress bar advances
 * once a second on the main thread, and recording stops by itself after record_max_time seconds.
 * The camera opens when the preview surface appears (if is_open_camera is set) or when recording
 * starts. It is released when the surface goes away or recording stops. Callers read the elapsed
 * seconds and the file after stopping.
 */
package com.sytavik.quickthefate.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sytavik.quickthefate.R;

import java.io.File;
import java.io.IOException;

/**
 * 摄像头预览加限时录像。属性：is_open_camera（预览面创建时打开摄像头）、record_max_time（秒）、
 * video_width、video_height。
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {

	public interface RecordStartListener {
		/** 录到最长时间自动停止时调用 */
		void onRecordFinish();
	}

	private final SurfaceHolder surfaceHolder;
	private final ProgressBar progressBar;
	/**
	 * Bound to the main looper, so the tick, the progress update and the finish callback all run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private Camera camera;
	private MediaRecorder mediaRecorder;
	private File mRecordFile;
	private RecordStartListener recordListener;

	private final boolean isOpenCamera;
	private final int recordMaxTime;
	private final int videoWidth;
	private final int videoHeight;
	/**
	 * Whole seconds recorded so far; startRecord resets it and getTimeCount reads it.
	 */
	private int timeCount;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			timeCount++;
			progressBar.setProgress(timeCount);
			// The recorder is stopped before the listener is called, so the listener sees a
			// finished recording. With the default limit of 10, the callback comes on the tenth
			// tick, about ten seconds after start.
			if (timeCount >= recordMaxTime) {
				stopRecord();
				if (recordListener != null) {
					recordListener.onRecordFinish();
				}
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MovieRecorderView);
		isOpenCamera = a.getBoolean(R.styleable.MovieRecorderView_is_open_camera, true);
		recordMaxTime = a.getInteger(R.styleable.MovieRecorderView_record_max_time, 10);
		videoWidth = a.getInteger(R.styleable.MovieRecorderView_video_width, 320);
		videoHeight = a.getInteger(R.styleable.MovieRecorderView_video_height, 240);
		a.recycle();
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.movie_recorder_view, this);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setMax(recordMaxTime);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (isOpenCamera) {
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void openCamera() {
		// An already open camera is reused, so startRecord can record from the preview camera.
		if (camera != null) {
			return;
		}
		camera = Camera.open();
		// Rotates the preview by 90 degrees, matching the orientation hint given to the recorder.
		camera.setDisplayOrientation(90);
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 开始录像到缓存目录下的新文件，每秒推进进度条，到 record_max_time 秒自动停止并回调
	 */
	public void startRecord(RecordStartListener listener) {
		recordListener = listener;
		timeCount = 0;
		progressBar.setProgress(0);
		try {
			File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir()
					: getContext().getCacheDir();
			mRecordFile = File.createTempFile("recording", ".mp4", dir);
			openCamera();
			// The camera must be unlocked before MediaRecorder can use it. The calls after this
			// follow the order MediaRecorder requires: sources, then output format, then size, bit
			// rate and encoders, then output file, then prepare and start.
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoSize(videoWidth, videoHeight);
			// 1024 * 1024 bits per second, about 1 Mbit/s.
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			handler.postDelayed(tick, 1000);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止录像并释放录像机与摄像头；录下的文件保留
	 */
	public void stopRecord() {
		// Removing the tick first stops a pending tick from calling stopRecord again or calling
		// the listener after a manual stop.
		handler.removeCallbacks(tick);
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// 刚开始就停止时没有有效数据，stop 会抛出；调用方此时会删掉文件
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		releaseCamera();
	}

	public int getTimeCount() {
		return timeCount;
	}

	public File getmRecordFile() {
		return mRecordFile;
	}
}
