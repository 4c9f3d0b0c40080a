/*
 * Press-and-hold video recorder that returns the recorded file to its caller. Pressing the hold
 * button starts MovieRecorderView. Releasing it keeps the clip when getTimeCount() is above 1;
 * otherwise it deletes the file, stops recording and shows a too-short toast. Keeping a clip, or
 * the recorder reporting that it finished, posts to finishHandler. That handler stops recording
 * and returns the file's absolute path in the "path" extra with RESULT_OK, unless
 * onSaveInstanceState has cleared isActive.
 */
package com.sytavik.quickthefate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.MovieRecorderView;

public class VideoRecordingLayoutActivity extends RootActivity implements android.view.View.OnClickListener
{
  private TextView titleView;
  private ImageButton backButton;
  private MovieRecorderView recorderView;
  private Button holdButton;
  private boolean isActive = true;
  /**
   * Both the recorder's finish callback and the release path send message 1 here, so
   * finishWithResult runs on the thread that created the activity. The message code is not
   * checked.
   */
  private Handler finishHandler=new Handler()
  {
	  public void handleMessage(Message msg)
	  {
		finishWithResult();
	  }
	};

	protected void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.video_recording_layout);
	  initViews();
    // After 200 ms, once the view has been laid out and has a height, its width is set so the view
    // keeps the screen's width-to-height ratio, truncated and then increased by one pixel. For
    // example, a 1080x1920 screen and a view height of 800 give 1080*800/1920 = 450, so the width
    // becomes 451.
    new Handler().postDelayed(
      new Runnable()
    {
      public void run()
      {
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int recorderViewHeight = recorderView.getHeight();
        ViewGroup.LayoutParams layoutParams = recorderView
                .getLayoutParams();
        layoutParams.width = ((int)((width * recorderViewHeight * 1.0) / height)+1);
      }
    }
      , 200L);
	}


  public void initViews()
  {

    backButton = (ImageButton)findViewById(R.id.left_btn);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(this);

    titleView = (TextView)findViewById(R.id.titlebar_textview);
    titleView.setText(R.string.video_authentication_text);

    recorderView=(MovieRecorderView)findViewById(R.id.movieRecorderView);
    holdButton=(Button)findViewById(R.id.hold_the_racquet_btn);
    holdButton.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
          recorderView.startRecord(new MovieRecorderView.RecordStartListener()
          {
            @Override
            public void onRecordFinish()
            {
              finishHandler.sendEmptyMessage(1);
            }
          });
        }else if (event.getAction() == MotionEvent.ACTION_UP){
          // A count of 1 or less is too short. The partial file is deleted before stopRecord, and
          // the activity stays open for another try.
          if(recorderView.getTimeCount()>1){
            finishHandler.sendEmptyMessage(1);
          }else{
			if(recorderView.getmRecordFile()!=null){
                  recorderView.getmRecordFile().delete();
			}
            recorderView.stopRecord();

            AppUtils.showCenterToast(VideoRecordingLayoutActivity.this, R.string.video_short_text);
          }
        }
        // Returning true consumes ACTION_DOWN, which Android requires for this listener to receive
        // the following ACTION_UP.
        return true;
      }
    });
  }

  public void onResume()
  {
	super.onResume();
	isActive = true;
  }


  /**
   * Once state is being saved, recording stops and isActive turns false, so a finish posted
   * afterwards ends the activity without a result. onResume sets isActive back to true.
   */
  public void onSaveInstanceState(Bundle outState)
  {
	super.onSaveInstanceState(outState);
	isActive = false;
	recorderView.stopRecord();
  }

  public void onPause()
  {
	super.onPause();
  }

  public void onDestroy()
  {
	super.onDestroy();
  }



  /**
   * Ends the activity in both cases. When inactive no result is set, so the caller sees
   * RESULT_CANCELED, which VideoAuthenticationLayoutActivity ignores.
   */
  private void finishWithResult()
  {
	if (isActive)
	{
	  recorderView.stopRecord();
	  Intent data=new Intent();
	  Log.d("TAG", recorderView.getmRecordFile().getAbsolutePath());
	  data.putExtra("path", recorderView.getmRecordFile().getAbsolutePath());
	  setResult(Activity.RESULT_OK, data);
	}
	finish();
  }


	public void closeActivity()
	{
	  finish();
	}

	/**
	 * Key code 4 is the back key; it closes the screen without reaching the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	  if(keyCode == 4)
	  {
		closeActivity();
		return false;
	  }
	  return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v)
	{
	  switch (v.getId())
	  {
		default:
		  break;
		case R.id.left_btn:
		  closeActivity();
		  break;
	  }
	}
}
