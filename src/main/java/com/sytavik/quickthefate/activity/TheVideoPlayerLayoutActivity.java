/*
 * Plays one video on a SurfaceView. The source comes from the launching intent: a URI or a local
 * file path, picked by the "type" extra. onCreate wires the views and posts message 10 with a 100
 * ms delay; the handler answers it with startPlayback(0), so playback begins shortly after
 * onCreate returns rather than inside it. startPlayback builds a fresh MediaPlayer and prepares it
 * asynchronously. Once prepared, it starts a thread that copies the position into the SeekBar,
 * while dragging the bar seeks the player. The surface callbacks save the position when the
 * surface goes away during playback and resume from it on the next surface; onDestroy cancels the
 * pending start, stops polling and releases the player.
 */
package com.sytavik.quickthefate.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytavik.quickthefate.R;

import java.io.File;

public class TheVideoPlayerLayoutActivity extends RootActivity{
	private TextView titleView;
	private SeekBar seekBar;
	private SurfaceView surfaceView;
	private ImageButton backButton;
	private MediaPlayer mediaPlayer;
	/**
	 * Written by the UI thread and read by the polling thread, so volatile makes a false from
	 * onDestroy or onError visible to the loop.
	 */
	private volatile boolean progressRunning;
	private String videoUrl;
	/**
	 * Milliseconds saved by surfaceDestroyed; 0 means there is nothing to resume, so the first
	 * surfaceCreated does nothing and the delayed message starts playback instead.
	 */
	private int resumePosition=0;
	private int videoType;
	private String filePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.the_video_player_layout);
		// Both fields read the same "path" extra; videoType decides which one startPlayback uses.
		videoUrl=getIntent().getStringExtra("path");
		filePath=getIntent().getStringExtra("path");
		// Type defaults to 0, so an intent without "type" is treated as a URL source and reads
		// "path" as a URL.
		videoType=getIntent().getIntExtra("type", 0);
		backButton = (ImageButton)findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(clickListener);
		
		titleView=(TextView)findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.video_play_text);
		
		seekBar=(SeekBar)findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		
		surfaceView =(SurfaceView)findViewById(R.id.sv);
		surfaceView.getHolder().addCallback(surfaceCallback);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		initProgressHandler();
		// Needs initProgressHandler to have run first, since it posts through the handler created
		// there.
		scheduleProgressUpdate();
	}
	
	private void initProgressHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg!=null) {
					switch (msg.what) {
						case 10:
							// delayed start of playback from the beginning
							restartPlayback();
						default:
							break;
					}
				}
			}
		};
	}
	
	private SurfaceHolder.Callback surfaceCallback=new SurfaceHolder.Callback() {
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only a playing player records its position; a paused or still-preparing player
			// leaves resumePosition at 0, so the next surfaceCreated will not restart it.
			if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
				resumePosition=mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Cleared after use so a later surface re-creation without a fresh save does not
			// replay the same position.
			if (resumePosition>0) {
				startPlayback(resumePosition);
				resumePosition=0;
			}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
	};
	
	private SeekBar.OnSeekBarChangeListener seekBarListener=new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress is in milliseconds because onPrepared sets the bar's max to getDuration;
			// dropping the thumb at 30000 seeks to 30 s.
			int sseek=seekBar.getProgress();
			// Drags made while nothing is playing are ignored and do not change playback.
			if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(sseek);
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};
	
	private void scheduleProgressUpdate() {
		int milli=100;
		handler.sendEmptyMessageDelayed(10, milli);
	}
	
	private void restartPlayback(){
		int seek=0;
		startPlayback(seek);
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener(){
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_btn:
				closePlayer();
				break;
			default:
				break;
			}
		}
	};

	
	public void closePlayer(){
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Removing the pending message keeps restartPlayback from building a player after the
		// activity has been torn down.
		handler.removeMessages(10);
		progressRunning=false;
		if (mediaPlayer!=null) {
			mediaPlayer.release();
			mediaPlayer=null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			closePlayer();
			// For the back key, super.onKeyDown is not called; the activity just finishes.
			result=false;
		}else{
			result =super.onKeyDown(keyCode, event);
		}
		return result;
	}



	/**
	 * Builds a new MediaPlayer on every call and replaces the field after releasing the previous
	 * one; seek is in milliseconds.
	 */
	protected void startPlayback(final int seek) {
		try {
			// Releasing the old player first leaves only one player attached to the surface;
			// replacing the field also ends its polling thread through the identity check.
			if (mediaPlayer!=null) {
				mediaPlayer.release();
			}
			mediaPlayer=new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (videoType==0) {
				Uri uri = Uri.parse(videoUrl);
				mediaPlayer.setDataSource(this, uri);
			}else{
				File file = new File(filePath);
				mediaPlayer.setDataSource(file.getAbsolutePath());
			}
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					// Playback starts first and then seeks, so with seek 0 it simply jumps to the
					// start.
					mediaPlayer.seekTo(seek);
					seekBar.setMax(mediaPlayer.getDuration());
					// Polls the position every 500 ms until progressRunning is cleared or this
					// player is no longer the current one.
					final MediaPlayer player=mp;
					new Thread(){
						public void run() {
							try {
								progressRunning=true;
								// The identity check stops the loop once startPlayback has swapped
								// in a newer player, even if progressRunning was set true again.
								while (progressRunning&&player==mediaPlayer) {
									int curpos = player.getCurrentPosition();
									seekBar.setProgress(curpos);
									sleep(500);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When playback reaches its end, the activity closes instead of looping.
					TheVideoPlayerLayoutActivity.this.finish();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// On any error, playback restarts from 0 with a fresh player; returning true
					// keeps the failed player from calling its completion listener.
					progressRunning=false;
					startPlayback(0);
					return true;
				}
			});
		} catch (Exception e) {
			// If setDataSource or the setup fails, the error is only printed; no player starts and
			// the bar stays at zero.
			e.printStackTrace();
		}
	}
	
	
}
