/*
 * Lets the user view, re-record and upload their verification video. At creation a background task
 * finds the user's current video (videourl) in a local cache folder or downloads it, then shows
 * its thumbnail. Recording is handed to VideoRecordingLayoutActivity, and the path it returns
 * replaces the thumbnail and switches videoSourceType from 0 (server video) to 1 (local file).
 * Saving uploads the local file on a worker thread. Success is passed through uploadHandler, which
 * sends two field updates, each writing the user to preferences when it succeeds. The activity
 * finishes once pendingVideoUpdates reaches zero.
 */
package com.sytavik.quickthefate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.common.json.GsonProvider;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.store.PreferenceStore;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.util.BitmapUtils;
import com.sytavik.quickthefate.util.FileDownloader;
import com.sytavik.quickthefate.util.FileUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.io.File;
import java.util.UUID;

public class VideoAuthenticationLayoutActivity extends RootActivity implements android.view.View.OnClickListener
{
  private TextView titleView;
  private TextView saveView;
  private ImageButton backButton;
  private android.content.res.Resources resources;
  private CircleImageView iconImageView;
  private Button shootButton;
  private Button previewButton;
  /**
   * Path of the file returned by the recorder. It stays empty until a recording comes back with
   * RESULT_OK, and saving refuses to upload while it is empty or the file no longer exists.
   */
  private String localVideoPath = "";
  /**
   * A fresh random name is made for each activity instance. The upload's picName parameter and the
   * videourl value written after the upload are both built from it, so they name the same file.
   * For example, a name "<uuid>.mp4" gives videoServerPath "/picDir/<uuid>.mp4".
   */
  final String videoFileName = UUID.randomUUID()+".mp4";
  final String videoServerPath = "/picDir/"+videoFileName;
  /**
   * Static, so every instance of this activity shares it. Each requestVideoUpdate call overwrites
   * it, and a successful result sets it back to null.
   */
  private static UpdateUserItemRequest updateRequest=null;
  /**
   * 0 makes the image and preview clicks play URL_BASET5 + videourl from the server; 1 makes them
   * play localVideoPath. The value is also passed to the player as the "type" extra.
   */
  private int videoSourceType=0;
  /**
   * Number of field updates from the current save that have not yet succeeded.
   */
  private int pendingVideoUpdates=0;
  /**
   * Created on the thread that builds the activity, so handleMessage runs there and not on the
   * upload thread. Only message 1, posted when the upload succeeds, is handled, and msg.obj is not
   * read.
   */
  private Handler uploadHandler=new Handler()//保存视频
  {
	@Override
	public void handleMessage(Message message)
	{
	  switch(message.what)
	  {
		case 1:
		  showDialog(1001);
		  showDialog(1000);
		  // Two independent requests: each one that succeeds saves its field, the activity finishes
		  // once both have succeeded, and each one ends by showing dialog 1001.
		  pendingVideoUpdates=2;
		  requestVideoUpdate(AppState.user.getUserid(), "videourl", videoServerPath);
		  requestVideoUpdate(AppState.user.getUserid(), "videostatus", "0");
		  break;
	  }
	}
  };

  protected void onCreate(android.os.Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.video_authentication_layout);
    initViews();
  }



   /**
    * Sends a one-field update for userId. field and value are final so the callback can hand them
    * to saveVideoField. On failure a toast is shown and pendingVideoUpdates is not decremented, so
    * it cannot reach zero in that save round and the activity stays open.
    */
   private void requestVideoUpdate(String userId,final String field,final String value){
     updateRequest=new UpdateUserItemRequest(userId,field,value);
     updateRequest.StartRequest(new ResultCallback()
     {
       @Override
       public void onResult(ResponseResult result)
       {
         if (result.isSuccess())
         {
           updateRequest=null;
           saveVideoField(field,value);
           // Either of the two concurrent updates can reach here first, so finish() waits until
           // both have succeeded.
           pendingVideoUpdates--;
           if(pendingVideoUpdates==0){
             finish();
           }
         }
         else
         {
           Toast.makeText(VideoAuthenticationLayoutActivity.this,"修改视频认证失败",Toast.LENGTH_SHORT).show();
         }
         showDialog(1001);
       }
     });
   }

   /**
    * Copies value into the matching property of AppState.user, then serializes the whole user with
    * Gson and stores it under "xluservo", so after the second update both changes are stored. Only
    * "videourl" shows the success toast; a field name matching neither case just re-saves the user
    * unchanged.
    */
   private void saveVideoField(String field,String value){
     if(field.equals("videourl")){
       Toast.makeText(VideoAuthenticationLayoutActivity.this,"修改视频认证成功",Toast.LENGTH_SHORT).show();
       AppState.user.setVideourl(value);
     }
     if(field.equals("videostatus")){
       AppState.user.setVideostatus(value);
     }
     String json= GsonProvider.getGson().toJson(AppState.user);
     PreferenceStore.getInstance().putString("xluservo",json);
   }
  public void initViews()
  {
    resources = getResources();

    backButton = ((ImageButton)findViewById(R.id.left_btn));
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(this);

    titleView = ((TextView)findViewById(R.id.titlebar_textview));
    titleView.setText(R.string.video_authentication_text);

    saveView = ((TextView)findViewById(R.id.right4_btn));
    saveView.setVisibility(View.VISIBLE);
    saveView.setText(R.string.save_text);
    saveView.setOnClickListener(this);

    iconImageView=(CircleImageView)findViewById(R.id.icon_imageview);
    previewButton=(Button)findViewById(R.id.preview_btn);
    // Executed with an empty argument array; loadThumbnail builds its path from AppState.user and
    // does not read the arguments.
    VideoThumbnailTask v=new VideoThumbnailTask();
    v.execute(new String[0]);
    shootButton=(Button)findViewById(R.id.shoot_short_video_btn);
    shootButton.setOnClickListener(this);
    iconImageView.setOnClickListener(this);
    previewButton.setOnClickListener(this);
  }

  /**
   * Raw AsyncTask. doInBackground runs loadThumbnail off the UI thread, and onPostExecute casts
   * the result back to Bitmap and applies it on the UI thread.
   */
  class VideoThumbnailTask extends AsyncTask{
    @Override
    protected Object doInBackground(Object... params)
    {
      return loadThumbnail((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
      showThumbnail((Bitmap)result);
    }

    /**
     * A non-null thumbnail means the server video is available locally, so the image and preview
     * are enabled and the source is set to 0. Null shows the placeholder drawable and disables
     * both views, so neither can start the player until a recording re-enables them.
     */
    protected void showThumbnail(Bitmap thumb)
    {
      if (thumb != null)
      {
        BitmapDrawable bd = new BitmapDrawable(thumb);
        bd.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        bd.setDither(true);
        iconImageView.setImageDrawable(bd);
        previewButton.setEnabled(true);
        videoSourceType=0;
        iconImageView.setEnabled(true);
      }
      else
      {
          Drawable d = getResources().getDrawable(R.drawable.video_image1);
          iconImageView.setImageDrawable(d);
          iconImageView.setEnabled(false);
          previewButton.setEnabled(false);
      }
    }
    /**
     * The server-relative videourl is appended to the cache folder to form the local path, and to
     * URL_BASET5 to form the download URL, so a copy saved at that path is found by fileExists on
     * a later visit. The bitmap stays null when the file is neither cached nor downloaded.
     */
    protected Bitmap loadThumbnail(String... args)
    {
      Bitmap bitmap = null;
      String localVideoPath= Environment.getExternalStorageDirectory()
        .getAbsolutePath() + "/quickthefate_temp/video/"+
      AppState.user.getVideourl();
      // use the cached copy, otherwise download it first
      if(FileUtils.fileExists(localVideoPath) ||
        FileDownloader.downloadFile(QuickTheFateRequestData.URL_BASET5+AppState.user.getVideourl(),localVideoPath,null))
        bitmap= BitmapUtils.createVideoThumbnail(localVideoPath);
      return bitmap;
    }
  }


  /**
   * Runs the upload on a new thread. The file at localVideoPath goes as multipart part "filelist",
   * and videoFileName as query parameter "picName", to URL_BASET5 + "/" + URL_UPLOAD, with
   * 30-second connect and read timeouts. Any reply the library reports as success moves on to the
   * field updates; the response body travels in the message but is not examined.
   */
  private void uploadVideo()
  {
    Log.d("morgan","点击动态按钮：");
    new Thread() {
      @Override
      public void run() {
        RequestParams entity=new RequestParams();
        entity.addQueryStringParameter("picName",videoFileName);
        entity.addBodyParameter("filelist", new File(localVideoPath));
        HttpUtils http = new HttpUtils();
        http.configSoTimeout(30000);
        http.configTimeout(30000);
        http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
          QuickTheFateRequestData.URL_BASET5+"/"+QuickTheFateRequestData.URL_UPLOAD,
          entity,
          new RequestCallBack<String>()
          {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
              Message msg = new Message();
              msg.what = 1;
              msg.obj = responseInfo.result;
              uploadHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
              showDialog(1001);
              Toast.makeText(VideoAuthenticationLayoutActivity.this,"视频上传失败",Toast.LENGTH_SHORT).show();
            }
          });
      }
    }.start();

  }

  /**
   * Only request code 200 with RESULT_OK is handled. A cancelled recording, or any other code,
   * leaves localVideoPath and the current thumbnail as they were. A returned file sets
   * videoSourceType to 1, so preview and save then use the local file.
   */
  protected void onActivityResult(int requestCode, int resultCode,Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
    switch (requestCode)
    {
      // 200 is the request code used when launching VideoRecordingLayoutActivity. The recorder returns
      // the file path in the "path" extra.
      case 200:
        if (resultCode == Activity.RESULT_OK)
        {
          String path = intent.getStringExtra("path");
          Bitmap bitmap = BitmapUtils.createVideoThumbnail(path);
          localVideoPath=path;
          BitmapDrawable bd = new BitmapDrawable(bitmap);
          bd.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
          bd.setDither(true);
          videoSourceType=1;
          iconImageView.setImageDrawable(bd);
          previewButton.setEnabled(true);
          iconImageView.setEnabled(true);
        }
    }
  }

  public void closeActivity()
  {
    finish();
  }

  /**
   * Key code 4 is KeyEvent.KEYCODE_BACK. The activity finishes itself and returns false instead of
   * passing the key to the superclass.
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

  /**
   * Tapping the image and tapping the preview button do the same thing: they open
   * TheVideoPlayerLayoutActivity with the server URL when videoSourceType is 0, or the local path
   * when it is 1, plus the type itself.
   */
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.left_btn:
        closeActivity();
        break;
      case R.id.right4_btn:
        // localVideoPath is set only by onActivityResult, so a user who has only a server video
        // and has not recorded gets this toast.
        if(TextUtils.isEmpty(localVideoPath) || !new File(localVideoPath).exists()){
          Toast.makeText(VideoAuthenticationLayoutActivity.this,"您还没有录制视频.",Toast.LENGTH_SHORT).show();
        }else{
          showDialog(1000);
          uploadVideo();
        }
        break;
      case R.id.shoot_short_video_btn:
        Intent intent=new Intent(this,VideoRecordingLayoutActivity.class);
        startActivityForResult(intent,200);
        break;
      case R.id.icon_imageview:
        intent = new Intent();
        intent.setClass(this, TheVideoPlayerLayoutActivity.class);
        if(videoSourceType==0){
          intent.putExtra("path",QuickTheFateRequestData.URL_BASET5+AppState.user.getVideourl());
        }else{
          intent.putExtra("path",localVideoPath);
        }
        intent.putExtra("type",videoSourceType);
        // setFlags right after addFlags replaces the whole flag set, which leaves
        // FLAG_ACTIVITY_CLEAR_TOP as the only flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        break;
      case R.id.preview_btn:
        intent = new Intent();
        intent.setClass(this, TheVideoPlayerLayoutActivity.class);
        if(videoSourceType==0){
          intent.putExtra("path",QuickTheFateRequestData.URL_BASET5+AppState.user.getVideourl());
        }else{
          intent.putExtra("path",localVideoPath);
        }
        intent.putExtra("type",videoSourceType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        break;
      default:
    }
  }
}
