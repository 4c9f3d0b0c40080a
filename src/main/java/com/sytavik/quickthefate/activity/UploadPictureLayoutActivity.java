/*
 * Runs the last registration step: the user takes or picks a head picture, CropActivity crops it,
 * and the cropped file is previewed and kept in headPath. Request codes link the steps: 10 is the
 * camera and 13 the gallery, and both lead on to 11, the crop. Pressing next uploads the file
 * under picName. Only after that upload succeeds does it register, using the fields carried in the
 * launching intent plus "/picDir/" + picName as the head path. When registration succeeds, the
 * returned user becomes AppState.user and is stored as JSON, and the main tab screen opens in a
 * fresh task.
 */
package com.sytavik.quickthefate.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.json.GsonProvider;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.store.PreferenceStore;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.RegisteredUserRequest;
import com.sytavik.quickthefate.request.RegisteredUserRequest.RegisteredUserResponse;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.util.BitmapUtils;

import java.io.File;
import java.util.UUID;

/**
 * 注册第四步：拍照或从相册选取头像，裁剪、上传后提交注册，成功后进入主页
 */
public class UploadPictureLayoutActivity extends RootActivity implements OnClickListener {

	private ImageView pictureView;
	private PopupWindow popupWindow;
	// 拍照保存的路径
	private String tempPhotoPath;
	// 裁剪后的头像
	private String headPath;

	/**
	 * Generated once per activity instance; both the upload and the register call use it, so the
	 * path given at registration names the file just uploaded.
	 */
	final String picName = UUID.randomUUID() + ".jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_picture_layout);
		// The camera app writes to tempPhotoPath while this activity may be recreated, so the path
		// is restored here; without it case 10 would crop a null path.
		if (savedInstanceState != null) {
			tempPhotoPath = savedInstanceState.getString("tempPhotoPath");
		}

		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempPhotoPath", tempPhotoPath);
	}

	public void initViews() {
		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.upload_picture_text);

		pictureView = (ImageView) findViewById(R.id.upload_picture_image);
		pictureView.setOnClickListener(this);
		findViewById(R.id.btn_nextstep).setOnClickListener(this);
	}

	private void showPhotoPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_personhead, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		view.findViewById(R.id.btn_takephoto_personinfo).setOnClickListener(this);
		view.findViewById(R.id.btn_sendfromlocal_personinfo).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel_personinfo).setOnClickListener(this);
		// MATCH_PARENT in both directions makes the popup cover the window; it is anchored at the
		// top-left with no offset.
		popupWindow.showAtLocation(pictureView, Gravity.TOP | Gravity.LEFT, 0, 0);
	}

	private void startCropActivity(String filePath) {
		Intent intent = new Intent(this, CropActivity.class);
		intent.putExtra("return-data", true);
		intent.putExtra("maintain_aspect_ratio", true);
		intent.putExtra("image_path", filePath);
		// The result comes back to onActivityResult as request code 11, where CropActivity's
		// "image_path" extra becomes headPath.
		startActivityForResult(intent, 11);
	}

	/**
	 * 上传头像，成功后提交注册
	 */
	private void uploadHead() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("picName", picName);
		// The cropped file is sent as the "filelist" body part, while picName travels as a query
		// parameter.
		params.addBodyParameter("filelist", new File(headPath));
		HttpUtils http = new HttpUtils();
		// Both the socket read timeout and the connect timeout are 30 seconds.
		http.configSoTimeout(30 * 1000);
		http.configTimeout(30 * 1000);
		http.send(HttpMethod.POST, QuickTheFateRequestData.URL_BASET5 + "/" + QuickTheFateRequestData.URL_UPLOAD, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The loading dialog shown by the next-step click stays up here;
						// register's callback dismisses it, as does the failure branch below.
						register();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissLoadingDialog();
						AppUtils.showCenterToastText(UploadPictureLayoutActivity.this, "图片上传失败");
					}
				});
	}

	private void register() {
		Intent in = getIntent();
		// Every registration field comes from extras set by the earlier steps; an extra that is
		// absent is passed on as null.
		RegisteredUserRequest request = new RegisteredUserRequest(in.getStringExtra("username"), in.getStringExtra("sex"),
				in.getStringExtra("area"), in.getStringExtra("birthday"), in.getStringExtra("password"),
				in.getStringExtra("mobile"), in.getStringExtra("validatecode"), in.getStringExtra("invite"), "/picDir/" + picName);
		request.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				// Success needs all three conditions: the success flag, a RegisteredUserResponse
				// payload and a non-null xluservo. Anything else only shows the server message.
				if (result.isSuccess() && result.getData() instanceof RegisteredUserResponse
						&& ((RegisteredUserResponse) result.getData()).getXluservo() != null) {
					AppState.user = ((RegisteredUserResponse) result.getData()).getXluservo();
					PreferenceStore.getInstance().putString("xluservo", GsonProvider.getGson().toJson(AppState.user));
					// 注册完成，关闭注册流程和登录页，进入主页
					Intent intent = new Intent(UploadPictureLayoutActivity.this, TabMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else {
					AppUtils.showCenterToastText(UploadPictureLayoutActivity.this, result.getMsg());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled camera, crop or gallery screen ends here and leaves headPath unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 10:// 拍照
			startCropActivity(tempPhotoPath);
			break;
		case 11:// 裁剪后的头像
			headPath = intent.getStringExtra("image_path");
			// If decoding gives null the preview is left as it was, but headPath has already been
			// updated.
			Bitmap bitmap = BitmapUtils.decodeRotated(headPath);
			if (bitmap != null) {
				pictureView.setImageBitmap(bitmap);
			}
			break;
		case 13:// 相册
			if (intent != null && intent.getData() != null) {
				Uri uri = intent.getData();
				String path = uri.getPath();
				// A URI with an authority is a content URI, so its file path is looked up through
				// the DATA column. A URI without one, such as a file URI, uses its own path
				// directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaColumns.DATA }, null, null, null);
					// A null or empty cursor means no file path was found, so cropping is not
					// started.
					if (cursor == null || !cursor.moveToFirst()) {
						if (cursor != null) {
							cursor.close();
						}
						AppUtils.showCenterToastText(this, "没有找到图片哦！");
						return;
					}
					path = cursor.getString(0);
					cursor.close();
				}
				startCropActivity(path);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.upload_picture_image:
			showPhotoPopup();
			break;
		case R.id.btn_takephoto_personinfo: {
			popupWindow.dismiss();
			// Each photo gets a new time-stamped file under quickthefate_temp on external storage.
			// The directory is created first because the camera app writes straight to
			// EXTRA_OUTPUT.
			tempPhotoPath = Environment.getExternalStorageDirectory() + "/quickthefate_temp/" + System.currentTimeMillis() + ".jpg";
			File photo = new File(tempPhotoPath);
			photo.getParentFile().mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			startActivityForResult(intent, 10);
			break;
		}
		case R.id.btn_sendfromlocal_personinfo: {
			popupWindow.dismiss();
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 13);
			break;
		}
		case R.id.btn_cancel_personinfo:
			popupWindow.dismiss();
			break;
		case R.id.btn_nextstep:
			// The next step stays blocked until a cropped picture exists.
			if (headPath == null) {
				AppUtils.showCenterToast(this, R.string.upload_picture1_text);
			} else {
				showLoadingDialog();
				uploadHead();
			}
			break;
		}
	}
}
