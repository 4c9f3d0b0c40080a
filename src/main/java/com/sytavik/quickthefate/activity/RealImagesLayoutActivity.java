/*
 * Lets the user take a camera photo, crop it and upload it as the new head image, then records the
 * new image path on the user profile. A tap on the photo area launches the camera with request
 * code 10, and that result is cropped through CropActivity with code 11. The decoded crop is kept
 * in bitmap and shown as a preview. Save writes bitmap to a JPEG file on a worker thread and posts
 * it, and a successful reply reaches uploadHandler, which starts two user-field updates.
 * pendingImageUpdates counts those updates down, so the activity finishes only when both have
 * succeeded, and each success is also written to the stored user JSON.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.Log.Logger;
import com.common.json.GsonProvider;
import com.common.store.PreferenceStore;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.util.BitmapUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.io.File;
import java.util.UUID;

public class RealImagesLayoutActivity extends RootActivity implements View.OnClickListener{
	
	private TextView titleView;
	private ImageButton leftButton;
	private TextView rightButton;
	private CircleImageView headImageView;
	private LinearLayout photoLayout;
	/**
	 * Static, so every instance shares it; each updateUserItem call overwrites it with the newest
	 * request, and a successful reply sets it back to null.
	 */
	private static UpdateUserItemRequest updateRequest;
	/** Number of field updates from the current save that have not yet succeeded. */
	private int pendingImageUpdates = 0;
	
	/**
	 * Set on each crop result with RESULT_OK and reset to null when decoding fails; Save refuses
	 * to upload while it is null.
	 */
	private Bitmap bitmap; 					//要上传的图片的Bitmap对象
	/**
	 * One random name per activity instance, used both as the picName upload parameter and inside
	 * picPath, so the stored head image path names the uploaded file; repeated saves in the same
	 * instance reuse it.
	 */
	final String fileName = UUID.randomUUID() + ".jpg";	
	/**
	 * Example: for fileName "x.jpg" this is "/picDir/x.jpg", which is saved as headimageurl and
	 * later loaded by initViews as URL_BASET5 + "/picDir/x.jpg".
	 */
	final String picPath = "/picDir/" + fileName;
	/**
	 * Camera output path, set when the camera is launched and read when request code 10 returns;
	 * it is kept in the instance state so it survives recreation while the camera app is in front.
	 */
	private String tempImagePath;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_images_layout);
		// Restores the path written by onSaveInstanceState; without it a recreated activity would
		// crop a null path when the camera returns.
		if (savedInstanceState != null) {
			tempImagePath = savedInstanceState.getString("tempImagePath");
		}
		initViews();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempImagePath", tempImagePath);
	}
	
	public void initViews(){
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.real_images_text);
		
		rightButton = (TextView) findViewById(R.id.right4_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.save_text);
		rightButton.setOnClickListener(this);
		
		headImageView = (CircleImageView) findViewById(R.id.icon_imageview);
		
		getResources().getDrawable(R.drawable.real_images);
		// The URL is the base URL plus the user's stored headimageurl; real_images is shown while
		// loading, for an empty URI and on failure, and the loaded image is cached in memory and
		// on disc.
		String url = QuickTheFateRequestData.URL_BASET5 + AppState.user.getHeadimageurl();
		ImageLoader.getInstance().displayImage(url, headImageView, 
				new DisplayImageOptions.Builder().showStubImage(R.drawable.real_images)
				.showImageForEmptyUri(R.drawable.real_images)
				.showImageOnFail(R.drawable.real_images)
				.cacheInMemory(true)
				.cacheOnDisc(true).build());
		
		photoLayout = (LinearLayout) findViewById(R.id.click_photo_layout);
		photoLayout.setOnClickListener(this);
	}
	
	/**
	 * Passes the image under "image_path" and waits for request code 11, whose result carries the
	 * cropped file under the same key.
	 */
	private void startCrop(String imagePath) {
		Intent intent = new Intent(this, CropActivity.class);
		intent.putExtra("return-data",true);
		intent.putExtra("maintain_aspect_ratio", true);
		intent.putExtra("image_path", imagePath);
		startActivityForResult(intent, 11);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving bitmap and the preview as they were.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 10:
				// Code 10 is the camera, which wrote its full image to tempImagePath through
				// EXTRA_OUTPUT, so that path is cropped rather than anything in data.
				startCrop(tempImagePath);
				break;
				
			case 11:
				String cropImagePath = data.getStringExtra("image_path");
				// If decoding returns null, bitmap becomes null and the preview keeps its previous
				// image, so Save then reports that no photo is chosen.
				bitmap = BitmapUtils.decodeRotated(cropImagePath);
				if (bitmap != null) {
					headImageView.setImageBitmap(bitmap);
				}
				break;
			}
		}
	}
	
	public void goBack(){
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity through goBack and returns false instead of passing the key
		// on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
    * 检测Sdcard是否存在
    */
   public boolean isSdCardMounted(){
    	// Only the MEDIA_MOUNTED state counts; read-only and every other state return false.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		return true;
    	}
    		return false;
   }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			goBack();
			break;
			
		case R.id.click_photo_layout:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (isSdCardMounted()) {
				// A timestamped file under quickthefate_temp in external storage; its parent
				// folder is created first so the camera app has a place to write.
				tempImagePath = Environment.getExternalStorageDirectory()+"/quickthefate_temp/"
						+System.currentTimeMillis()+"png";
				File uploadImagefile=new File(tempImagePath);
				uploadImagefile.getParentFile().mkdirs();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(uploadImagefile));
				startActivityForResult(intent,10);
			} else {
				AppUtils.showCenterToastText(this, "未知存储卡的设备");
			}
			break;
			
		case R.id.right4_btn:
			// Save needs a cropped bitmap; without one only a toast is shown and nothing is sent.
			if (bitmap == null) {	//若没有选择照片
				Toast.makeText(this, "您还没有选择照片.", Toast.LENGTH_SHORT).show();
			}
			else {
				showDialog(1000);
				uploadImage(bitmap);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Compression and the file write run on a worker thread. The server reply is passed to
	 * uploadHandler, so the user update starts on the main thread.
	 */
	private void uploadImage(final Bitmap bitmap){
		Logger.debug("dennis", "点击动态按钮：");
		new Thread(){
			public void run() {
				String img_filepath = "";
				try {
					// The quality returned by BitmapUtils.findJpegQuality(bitmap, 300000) is used
					// to write bitmap at img_filepath; an exception is only printed, and the
					// upload below still runs with whatever path had been assigned.
					int quality = BitmapUtils.findJpegQuality(bitmap, 300000);
					img_filepath = Environment.getExternalStorageDirectory()+
							"/quickthefate_temp/"
							+ System.currentTimeMillis()+"png";
					BitmapUtils.saveAsJpeg(bitmap, quality, img_filepath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//上传时RequestParams的注意事项：可以把照片+文件夹+文件名作为参数放到RequestParams内
				RequestParams params = new RequestParams();
				// picName carries the random file name, and filelist carries the written file as
				// the request body.
				params.addQueryStringParameter("picName", fileName);
				params.addBodyParameter("filelist", new File(img_filepath));
				HttpUtils http = new HttpUtils();
				// Both the socket and the connection timeout are 30 * 1000 = 30000 ms.
				http.configSoTimeout(30*1000);	//设置Socket超时时间
				http.configTimeout(30*1000);
				http.send(HttpRequest.HttpMethod.POST,
						QuickTheFateRequestData.URL_BASET5 + "/"+QuickTheFateRequestData.URL_UPLOAD,
						params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}
							
							//上传中，不停回调
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// what = 1 is the only case uploadHandler handles; the reply text
								// in obj is not read there, so any successful HTTP reply starts
								// the profile updates.
								Message message = new Message();
								message.what = 1;
								message.obj = responseInfo.result;
								// Sent through uploadHandler so the follow-up requests start on the UI
								// thread.
								uploadHandler.sendMessage(message);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// On failure no update is started and bitmap is kept, so Save can
								// be pressed again.
								showDialog(1001);
								Toast.makeText(RealImagesLayoutActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
							}
						});
			}
		}.start();
	}
	
	private void updateUserItem(String userid,final String key, final String value){
		updateRequest = new UpdateUserItemRequest(userid, key, value);
		updateRequest.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				// Only a successful reply stores the field locally and counts down; a failure
				// shows a toast and leaves pendingImageUpdates above zero, so the activity stays
				// open.
				if (result.isSuccess()) {
					showDialog(1001);
					updateRequest = null;
					saveUserField(key, value);
					pendingImageUpdates--;
					// Example: after pendingImageUpdates = 2, the first success leaves 1 and the
					// second leaves 0, which finishes the activity.
					if (pendingImageUpdates == 0) {
						goBack();
					}
				}
				else {
					showDialog(1001);
					Toast.makeText(RealImagesLayoutActivity.this, "修改头像认证失败.", Toast.LENGTH_SHORT).show();
				}
				Logger.error("kevin_update", "onRequestComplete");
			}
		});
	}

	/**
	 * Copies the value into AppState.user for the two handled keys, then serializes the whole user
	 * with Gson and stores it under "xluservo"; any other key only rewrites the stored JSON
	 * unchanged, and only headimageurl shows the success toast.
	 */
	private void saveUserField(String key, String value){
		if (key.equals("headimageurl")) {
			Toast.makeText(RealImagesLayoutActivity.this, "修改头像认证成功.", Toast.LENGTH_SHORT).show();
			AppState.user.setHeadimageurl(value);
		}
		if (key.equals("headerimagestatus")) {
			AppState.user.setHeaderimagestatus(value);
		}
		Gson gson = GsonProvider.getGson();
		String jsonString = gson.toJson(AppState.user);

		PreferenceStore preferenceStore = PreferenceStore.getInstance();
		preferenceStore.putString("xluservo", jsonString);
	}
	
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showDialog(1000);
				// Two separate requests are sent, the image path first and then status "0". The
				// activity finishes once both have succeeded.
				pendingImageUpdates = 2;
				// picPath, not the server reply, becomes the new headimageurl.
				updateUserItem(AppState.user.getUserid(), "headimageurl", picPath);
				updateUserItem(AppState.user.getUserid(), "headerimagestatus", "0");
				break;

			default:
				break;
			}
		}
	};
}
