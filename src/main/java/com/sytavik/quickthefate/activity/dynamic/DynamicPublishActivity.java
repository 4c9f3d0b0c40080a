/*
 * Builds a post from typed text, photos taken with the camera or picked from the gallery, and a
 * location from AMap, then publishes it. On publish, each photo is compressed and uploaded one at
 * a time on a background thread. Each result comes back through uploadHandler, which stores the
 * server value in uploadedUrls under the photo's local path and then starts the next pending
 * photo. When every photo has a value, publishDynamic sends the post with those values joined by
 * commas. Photos that fail stay pending, and when the chain ends a retry dialog offers to upload
 * just those. The handler and the starters of each chain share currentIndex.
 */
package com.sytavik.quickthefate.activity.dynamic;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.common.Log.Logger;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.util.AppSDCardManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.MapLocationSource;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.RootActivity;
import com.sytavik.quickthefate.activity.TheLoginLayoutActivity;
import com.sytavik.quickthefate.request.DynamicPublishRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.util.ImageUtils;
import com.sytavik.quickthefate.widget.PhotoItem;
import com.sytavik.quickthefate.widget.PhotoPanel;
import com.sytavik.quickthefate.widget.PhotoPanel.ImageGroup;
import com.sytavik.quickthefate.widget.PhotoPanel.ImageInfo;
import com.sytavik.quickthefate.widget.PhotoPanelHelper;
import com.sytavik.quickthefate.widget.PhotoPanelHelper.PanelType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 动态发布
 */
public class DynamicPublishActivity extends RootActivity implements OnClickListener, OnGeocodeSearchListener {
	private PopupWindow popupWindow;
	/**
	 * Kept so updatePhotoPanel can re-apply the same panel mode each time it rebuilds the
	 * thumbnails.
	 */
	private final PanelType panelType = PanelType.PANEL_FOR_PUBLISH;
	/**
	 * Selected images in display order; null until the first one is added. Each url is a local
	 * file path and is also the key into uploadedUrls.
	 */
	private List<ImageInfo> photoList;
	private PhotoPanel photoPanel;
	private EditText contentEdit;
	private TextView locationText;
	private TextView rightButton;
	/**
	 * Message.what values for uploadHandler: firstCode marks an upload the server accepted,
	 * secondCode marks any failure.
	 */
	private final int firstCode = 1, secondCode = 2;
	/**
	 * Local path to server-returned value. It is kept across publish attempts, so a retry skips
	 * images that already uploaded; submit drops keys whose image has since left photoList.
	 */
	private HashMap<String, String> uploadedUrls;
	private AlertDialog retryDialog;
	/**
	 * maxCount is checked only before opening the camera; maxSize is passed to
	 * ImageUtils.compressToBytes for every non-GIF image.
	 */
	private int maxCount = 9, maxSize = 1024;
	private AMap aMap;
	private MapLocationSource locationHelper;
	/**
	 * locationPoi comes from the latest successful fix; currentPoi is the one chosen in the
	 * address list and falls back to locationPoi.
	 */
	private PoiItem locationPoi, currentPoi;
	/**
	 * Becomes "city.district." after a fix with a non-empty POI name and prefixes the location
	 * label.
	 */
	private String cityDistrict = "";
	private GeocodeSearch geocodeSearch;
	/**
	 * Coordinates of the last successful fix; while null, publishDynamic sends empty latitude and
	 * longitude strings.
	 */
	private LatLng latLng;

	{
		uploadedUrls = new HashMap<String, String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		// The camera writes into the file named by imageUri, and case 102 of onActivityResult
		// reads it, so the Uri must survive if the activity is recreated while the camera is open.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		initViews();
		initMap();
		setDialogCancelable(false,false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Drops a publish request still in flight, so its callback does not act for an activity
		// that is going away.
		if (publishRequest != null && publishRequest.isRunning()) {
			publishRequest.cancel(true);
		}
	}

	private void initViews() {
		locationText = (TextView) findViewById(R.id.location_textview);
		locationText.setOnClickListener(this);
		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_textview);
		title.setText(R.string.dynamic_text);
		rightButton = (TextView) findViewById(R.id.right4_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.release_text);
		rightButton.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.dynamic_publish_edittext);
		updateMaxLines();
		photoPanel = (PhotoPanel) findViewById(R.id.photo_panel);
		photoPanel.setPhotoPanelType(PanelType.PANEL_FOR_PUBLISH);
		photoPanel.setOnPhotoPanelListener(new PhotoPanel.OnPhotoPanelListener() {
			@Override
			public void onItemClick(PhotoItem data, int position) {
				// A DRAWABLE item is the panel's add tile and opens the photo source menu. Any
				// other item opens the previewer with request code 3, whose returned list replaces
				// photoList.
				if (data.getScheme() == ImageDownloader.Scheme.DRAWABLE) {
					showPopupWindow(photoPanel);
				} else {
					PreviewImageActivity.start(DynamicPublishActivity.this, 3,
							new ImageGroup(photoList), position,
							2);
				}
			}
		});
	}
	
	private void updateMaxLines() {
		if (contentEdit != null) {
			// With no photos the text box can grow freely; once a photo is added it is capped at
			// four lines, leaving room for the panel.
			int maxLines = Integer.MAX_VALUE;
			if (photoList != null && photoList.size() > 0) {
				maxLines = 4;
			}
			contentEdit.setMaxLines(maxLines);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_textview://点击定位
			// locationPoi and latLng are set together in the location callback, so a non-null
			// locationPoi means latLng can be read here.
			if(locationPoi != null){
				Intent intent = new Intent(this, DynamicAddressListActivity.class);
				intent.putExtra("location_poi", locationPoi);
				intent.putExtra("current_poi", currentPoi);
				intent.putExtra("latitude", latLng.latitude);
				intent.putExtra("longitude", latLng.longitude);
				// The chosen place comes back under request code 103 and updates currentPoi and
				// the label.
				startActivityForResult(intent, 103);
			} else {
				AppUtils.showToastIfNotEmpty("对不起，您的位置获取失败");
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_takephoto_personinfo:
			popupWindow.dismiss();
			// Example: with nine photos already, the camera is not opened and a toast reports the
			// limit.
			if (photoList == null || photoList.size() < maxCount) {
				openCamera();
			} else {
				AppUtils.showToastIfNotEmpty(getString(R.string.post_sel_nums_at_most, maxCount));
			}
			break;
		case R.id.btn_sendfromlocal_personinfo:
			popupWindow.dismiss();
			// Gallery pick; the returned content Uri is turned into a file path under request code
			// 101.
			Intent intent = new Intent("android.intent.action.PICK", null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 101);
			break;
		case R.id.btn_cancel_personinfo:
			popupWindow.dismiss();
			break;
		case R.id.right4_btn:// 保存发布
			// A post needs at least one photo. Without a logged-in user the login screen opens
			// first; otherwise the upload chain starts.
			if (!hasPhotos()) {
				AppUtils.showToastIfNotEmpty("请添加图片");
				return;
			}
			if (AppState.user == null) {
				Intent loginIntent = new Intent(this, TheLoginLayoutActivity.class);
				startActivityForResult(loginIntent, 104);
			} else {
				submit();
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * 弹出popwindow
	 */
	private void showPopupWindow(View parent) {
		View pop = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_personhead, null);
		popupWindow = new PopupWindow(pop, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout linearlayout_blank_personhead = (LinearLayout) pop.findViewById(R.id.linearlayout_blank_personhead);
		linearlayout_blank_personhead.setFocusable(true);
		linearlayout_blank_personhead.setFocusableInTouchMode(true);
		linearlayout_blank_personhead.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back dismisses the menu; returning false lets the key event continue.
				switch(keyCode){
				case KeyEvent.KEYCODE_BACK:
					popupWindow.dismiss();
					break;
				}
				return false;
			}
		});
		
		// Covers the whole window from the top-left corner; parent supplies only the window token.
		popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindow.update();

		// 拍照
		View btn_takephoto_personinfo = pop
				.findViewById(R.id.btn_takephoto_personinfo);
		// 从相册选取
		View btn_sendfromlocal_personinfo = pop
				.findViewById(R.id.btn_sendfromlocal_personinfo);
		// 取消
		View btn_cancel_personinfo = pop
				.findViewById(R.id.btn_cancel_personinfo);
		
		// The three menu buttons are routed to this activity's onClick and matched by view id.
		btn_takephoto_personinfo.setOnClickListener(this);
		btn_sendfromlocal_personinfo.setOnClickListener(this);
		btn_cancel_personinfo.setOnClickListener(this);
	}

	/**
	 * File Uri the camera writes into: set by openCamera, saved in onSaveInstanceState and read in
	 * case 102.
	 */
	private Uri imageUri = null;

	private void openCamera() {
		// The capture file goes in the public Pictures directory, so external storage must be
		// mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// 用于保存调用相机拍照后所生成的文件
				imageUri = createImageFile();
				if (imageUri != null) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra("orientation", 0);
					// With EXTRA_OUTPUT the camera writes the full image into imageUri's file,
					// which is why case 102 uses imageUri and not the result intent.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(cameraIntent, 102);
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				AppUtils.showToastIfNotEmpty("打开相机失败");
			} catch (IOException e) {
				e.printStackTrace();
				AppUtils.showToastIfNotEmpty("打开相机失败");
			}
		} else {
			AppUtils.showToastIfNotEmpty("手机无SD卡");
		}
	}
	
	/**
	 * Creates an empty file in the public Pictures directory, named JPEG_ plus a yyyyMMdd_HHmmss
	 * stamp plus a unique suffix from createTempFile, ending in .jpg. Returns its file Uri.
	 */
	protected Uri createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
        	storageDir.mkdirs();
        }
        return Uri.fromFile(File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        ));
    }
	
	/**
	 * Example: photos [A, C] with uploadedUrls {A, B} after B was removed. retainAll leaves {A},
	 * sizes 1 and 2 differ, and findNextPending(-1) returns 1, so uploading starts at C.
	 */
	private void submit(){
		if (photoList != null) {
			List<String> paths = new ArrayList<String>();
			for (ImageInfo item : photoList) {
				paths.add(item.url);
			}
			uploadedUrls.keySet().retainAll(paths);
		}
		if (photoList == null || photoList.size() <= 0 || uploadedUrls.size() == photoList.size()) {
			publishDynamic();
		} else {
			//开始上传
			currentIndex = findNextPending(-1);
			if(currentIndex < photoList.size()){
				uploadImage(currentIndex);
			}
		}
	}
	
	DynamicPublishRequest publishRequest;
	/**
	 * Requires AppState.user to be non-null, which onClick checks before calling submit.
	 */
	private void publishDynamic(){
		if(publishRequest != null && publishRequest.isRunning()){
			publishRequest.cancel(true);
		}
		showLoadingDialog();
		String latitude = "";
		String longitude = "";
		if(latLng != null){
			// Adding to an empty string turns the double into its decimal text.
			latitude += latLng.latitude;
			longitude += latLng.longitude;
		}
		String locationValue = locationText.getText().toString();
		// If the label still shows the get_location placeholder, no fix set a place, so an empty
		// location is sent.
		if(AppUtils.getStringById(R.string.get_location).equals(locationValue)){
			locationValue = "";
		}
		publishRequest = new DynamicPublishRequest(AppState.user.getUserid(), AppState.user.getUsername(),
				getContent(), locationValue, getUploadedImageUrls(), latitude, longitude);
		publishRequest.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				// On failure the activity stays open and uploadedUrls is kept, so pressing publish
				// again resends the post without uploading the photos again.
				if (result.isSuccess()) {
					AppUtils.showToastIfNotEmpty("发布成功");
					setResult(RESULT_OK);
					finish();
				} else {
					AppUtils.showToastIfNotEmpty("发布失败");
				}
			}
		});
	}

	/**
	 * The compression and the HTTP call start on a new thread. The result comes back through
	 * uploadHandler as firstCode (success, obj holds the server data) or secondCode (failure, obj
	 * holds the raw body or error text). If getPhotoPath gives no path, secondCode is sent with
	 * no body.
	 */
	private void uploadImage(final int currentIndex) {
		// Runs on a background thread because getPhotoPath compresses the image and writes the
		// temp file before the request is built.
		Thread thread = new Thread() {
			@Override
			public void run() {
				String image_path = getPhotoPath(currentIndex);
				if (!TextUtils.isEmpty(image_path)) {
					RequestParams param = new RequestParams();
					// The user id is sent as both belongid and userid; type 2 marks a post image,
					// per the inline note.
					param.addQueryStringParameter("belongid", AppState.user.getUserid());  // userid
					param.addQueryStringParameter("userid", AppState.user.getUserid());  // userid
					param.addQueryStringParameter("type", "2");  //动态发布图片
					param.addBodyParameter("filelist", new File(image_path));
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.configSoTimeout(30000);
					httpUtils.configTimeout(30000);
					httpUtils.send(HttpRequest.HttpMethod.POST, QuickTheFateRequestData.URL_BASET5 + "/"
									+ QuickTheFateRequestData.URL_UPLOAD,
									param,
									new RequestCallBack<String>() {
										@Override
										public void onStart() {

										}

										@Override
										public void onLoading(long total, long current, boolean isUploading) {
										}

										@Override
										public void onSuccess(ResponseInfo<String> res) {
											Message msg = new Message();
											if (res.result != null) {
												DynamicPublishRequest.DynamicPublishImageResponse response = DynamicPublishRequest.DynamicPublishImageResponse.parse(res.result);
												// Success needs a parsed response with non-empty
												// data; any other body, including null, is reported
												// as a failure carrying the raw text.
												if (response != null && !TextUtils.isEmpty(response.getData())) {
													msg.what = firstCode;
													msg.obj = response.getData();
													uploadHandler.sendMessage(msg);
													return;
												}
											}
											msg.what = secondCode;
											msg.obj = res.result;
											uploadHandler.sendMessage(msg);
										}

										@Override
										public void onFailure(HttpException error, String errorMsg) {
											Toast.makeText(DynamicPublishActivity.this, "图片上传失败",
													Toast.LENGTH_SHORT).show();
											Message msg = new Message();
											msg.what = secondCode;
											msg.obj = errorMsg;
											uploadHandler.sendMessage(msg);
											dismissLoadingDialog();
										}
									});
				} else {
					Message msg = new Message();
					msg.what = secondCode;
					uploadHandler.sendMessage(msg);
				}
			};
		};
		thread.start();
		// Shown on the caller's thread once the thread starts; it is dismissed on failure or after
		// publishing.
		showLoadingDialog();
	}

	private String getContent() {
		return contentEdit.getText().toString().trim();
	}

	/**
	 * Walks photoList, not the map, so the values keep display order. Example: A→u1, B missing,
	 * C→u3 gives "u1,u3" once the trailing comma is cut. Returns null when nothing has uploaded.
	 */
	private String getUploadedImageUrls() {
		if (!uploadedUrls.isEmpty()) {
			StringBuffer urls = new StringBuffer();
			for (ImageInfo item : photoList) {
				if (uploadedUrls.containsKey(item.url)) {
					urls.append(uploadedUrls.get(item.url)).append(",");
				}
			}
			return urls.length() > 0 ? urls.substring(0, urls.length() - 1) : urls.toString();
		}
		return null;
	}

	/**
	 * 找出下一张未上传的图片在列表中的索引
	 */
	private int findNextPending(int currentIndex) {
		// Example: list [A, B], A uploaded, called with -1: index 0 is skipped and 1 is returned.
		// When nothing after currentIndex is pending, it returns photoList.size().
		int index = currentIndex + 1;
		while (index < photoList.size()) {
			ImageInfo info = photoList.get(index);
			if (uploadedUrls.containsKey(info.url)) {
				index++;
			} else {
				break;
			}
		}
		return index;
	}

	private boolean hasPhotos() {
		return photoList != null && photoList.size() > 0;
	}

	/**
	 * 更新图片选择面板状态
	 */
	private void updatePhotoPanel() {
		// Rebuilds every thumbnail from photoList, so callers just change the list and call this.
		List<PhotoItem> thumbData = new ArrayList<PhotoItem>();
		for (ImageInfo info : photoList) {
			thumbData.add(new PhotoItem(PhotoPanelHelper.getDisplayPath(info.url)));
		}
		photoPanel.setPhotoPanelType(panelType);
		photoPanel.setThumbData(thumbData);
	}
	
    /**
     * Created on the main thread, so messages sent from the upload callbacks are handled there. It
     * reads currentIndex as the index of the image whose upload produced msg.
     */
    private Handler uploadHandler = new Handler() {

    	@Override
		public void handleMessage(Message msg) {
    		ImageInfo current = photoList.get(currentIndex);
			switch (msg.what) {
			case firstCode://上传成功
				String res = ((String) msg.obj); 
				Logger.debugCaller("第" + (currentIndex + 1) + "图片上传成功:" + res);
				// Example: [A, B, C] where B fails. A succeeds and moves to B. B fails and moves
				// to C. C succeeds, findNextPending(2) returns 3, two of three are uploaded, so
				// the retry dialog opens instead of publishing.
				uploadedUrls.put(current.url, res);
				// Moves on while a later image is still pending; otherwise the chain ends here.
				if (findNextPending(currentIndex) < photoList.size()) {
					//下一张
					currentIndex = findNextPending(currentIndex);
					uploadImage(currentIndex);
				} else if (uploadedUrls.size() < photoList.size()) {
					showRetryDialog();
					dismissLoadingDialog();
				}else {
					//发布
					publishDynamic();
				}
				// Removes the compressed copy made for this attempt; the photo's own file is left
				// in place.
				deleteTempFile(current.url);
				break;
			case secondCode://上传失败
				String e = ((String) msg.obj);
				Logger.debugCaller("第" + (currentIndex + 1) + "图片上传失败:" + e);
				// A failed image is not recorded, so the chain skips past it and the retry dialog
				// picks it up after the last image.
				if (findNextPending(currentIndex) < photoList.size()) {
					//下一张
					currentIndex = findNextPending(currentIndex);
					uploadImage(currentIndex);
				} else if (uploadedUrls.size() < photoList.size()) {
					showRetryDialog();
					dismissDialogSafely(1000);
				}
				deleteTempFile(current.url);
				break;
			default:
				break;
			}
		}
    	
    };
	
	/**
	 * The image being uploaded: set by submit and the retry dialog when a chain starts, and by the
	 * handler as it moves on.
	 */
	private int currentIndex = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every case needs RESULT_OK; cancelled picks, captures and previews change nothing.
		if (resultCode != RESULT_OK) return ;
		switch (requestCode) {
		case 101:
			if (data != null) {
				if(photoList == null){
					photoList = new ArrayList<PhotoPanel.ImageInfo>();
				}
				// An image with no cursor gets an empty path, so its compression later returns
				// null and its upload is reported as failed.
				ImageInfo info = new ImageInfo(getImagePath(data.getData()), true);
				photoList.add(info);
				refreshPhotoViews();
			}
			break;
		case 102:
			//刷新媒体库
			scanMediaFile();
			if(photoList == null){
				photoList = new ArrayList<PhotoPanel.ImageInfo>();
			}
			if (imageUri != null) {
				addCapturedPhoto();
				refreshPhotoViews();
			}
			break;
		case 103:
			currentPoi = data.getParcelableExtra("current_poi");
			if(currentPoi == null){
				currentPoi = locationPoi;
			}
			// cityDistrict is set only when the located POI name is non-empty; otherwise it is "".
			locationText.setText(cityDistrict + currentPoi.getTitle());
			break;
		case 3:
			if (data != null) {
				ImageGroup group = (ImageGroup) data.getSerializableExtra("image_list");
				if (group != null) {
					// The previewer's list replaces the current one wholesale; it may have dropped
					// images, which submit later prunes from uploadedUrls.
					photoList = group.images;
					refreshPhotoViews();
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	private void refreshPhotoViews(){
		updateMaxLines();
		//刷新图片
		updatePhotoPanel();
	}

	private String getImagePath(Uri uri) {
		String path = null;
		// Content Uris have an authority and are resolved through the DATA column; plain file Uris
		// give their path directly.
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (null == cursor) {
				Toast.makeText(this, "没有找到图片哦！", Toast.LENGTH_SHORT).show();
				return "";
			}
			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		} else {
			path = uri.getPath();
		}
		Logger.debugCaller("图片路径：" + path);
		return path;
	}

	protected void scanMediaFile() {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				imageUri);
		sendBroadcast(intent);
	}

	private void addCapturedPhoto() {
		if (imageUri != null) {
			// Stores the filesystem path of the capture target so it matches paths from gallery
			// picks.
			ImageInfo imageInfo = new ImageInfo(imageUri.getPath(), true);
			photoList.add(imageInfo);
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the windows this activity owns and hides the keyboard before the activity
		// leaves the screen.
		dismissRetryDialog();
		if(popupWindow != null) popupWindow.dismiss();
		AppUtils.hideKeyboard(contentEdit);
	}
	
	private static final String RETRY_TEXT = "张图片上传失败，是否重试？";
	private void showRetryDialog(){
		dismissRetryDialog();
		// The count is images without a server value. Example: 3 photos with 2 uploaded shows 1
		// followed by RETRY_TEXT.
		String content = (photoList.size() - uploadedUrls.size()) + RETRY_TEXT;
		retryDialog = AppUtils.showTwoButtonDialog(this, 
				AppUtils.getStringById(R.string.warm1_prompt_text), 
				content,
				AppUtils.getStringById(R.string.ok_btn),
				AppUtils.getStringById(R.string.cancel_btn),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm restarts the chain at the first pending image. Cancel only
						// closes the dialog, and the next publish press resumes from the same
						// point.
						currentIndex = findNextPending(-1);
						if(currentIndex < photoList.size()){
							uploadImage(currentIndex);
						}
						dismissRetryDialog();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissRetryDialog();
					}
				});
	}
	
	private void dismissRetryDialog(){
		if(retryDialog != null){
			retryDialog.dismiss();
			retryDialog = null;
		}
	}

	private void startLocation(AMap aMap) {
		locationHelper = new MapLocationSource(this, aMap) {
			@Override
			public void onLocationChanged(AMapLocation location) {
				if (location != null) {
					// An error code of 0 is treated as a successful fix. Each success replaces
					// both locationPoi and currentPoi.
					if (location != null && location.getErrorCode() == 0) {
						String pos = location.getPoiName();
						locationPoi = new PoiItem(location.getAdCode(), new LatLonPoint(location.getLatitude(), location.getLongitude()),
								pos, location.getAddress());
						currentPoi = locationPoi;
						latLng = new LatLng(location.getLatitude(), location.getLongitude());
						// The label changes only when the fix has a POI name; otherwise it keeps
						// its previous text.
						if (!TextUtils.isEmpty(pos)){
							cityDistrict = location.getCity() + "." + location.getDistrict() + ".";
							locationText.setText(cityDistrict + pos);
						}
						Logger.debugCaller("定位成功，POI:" + pos);
					} else {
						Logger.debugCaller("定位失败，使用服务端下发位置");
					}
				}
			}
		};
	}

	private void initMap() {
		// The MapView is never added to the layout and is used only to get an AMap for the
		// location source.
		aMap = new MapView(this).getMap();
		startLocation(aMap);
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationHelper != null) {
			// Stops location updates while the activity is not in the foreground.
			locationHelper.deactivate();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 1000 is treated as success; other codes and empty results show the
		// no_result toast.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				locationText.setText(result.getRegeocodeAddress().getFormatAddress());
			} else {
				AppUtils.showToast(R.string.no_result);
			}
		} else {
			AppUtils.showToast(R.string.no_result);
		}
	}
	
	public String getPhotoPath(int index) {
		// Runs on the upload thread. An index past the list returns null, and the caller treats
		// null as a failed upload.
		if (photoList != null && index < photoList.size()) {
			String originalFile = null;
			ImageInfo info = photoList.get(index);
			File file = getCompressedFile(info.url);
			if (null != file) {
				originalFile = file.getAbsolutePath();
			} else {
				AppUtils.showToastIfNotEmpty("第" + (index + 1) + "张图片获取失败或不存在！");
			}
			return originalFile;
		}
		return null;
	}
	
	//获取压缩文件
	private File getCompressedFile(String filePath) {
		File resultFile = null;
		if (!TextUtils.isEmpty(filePath)) {
			// GIFs are sent unchanged; other images are compressed to bytes and saved under a
			// _temp name through AppSDCardManager.
			if (ImageUtils.isGif(filePath)) {
				resultFile = new File(filePath);
			} else {
				byte[] data = ImageUtils.compressToBytes(filePath, maxSize);
				if (null != data) {
					String destFilePath = makeTempName(filePath);
					AppSDCardManager manager = AppSDCardManager.getInstance(this);
					resultFile = manager.saveFile(destFilePath, data);
				}
			}
		}
		return resultFile;
	}

	public void deleteTempFile(String filePath){
		// Derives the same temp name as getCompressedFile, so it deletes the copy made for that
		// path.
		String destFilePath = makeTempName(filePath);
		AppSDCardManager manager = AppSDCardManager.getInstance(this);
		manager.deleteFile(destFilePath);
	}
	
	private String makeTempName(String filePath){
		String destFilePath = null;
		try{
			// Example: "/sdcard/DCIM/a.jpg" becomes "a_temp.jpg". If the name has no dot after the
			// last slash, substring throws, the exception is caught and null is returned.
			int start = filePath.lastIndexOf("/");
			int end = filePath.lastIndexOf(".");
			destFilePath = new StringBuffer().append(filePath.substring(start + 1, end))
				.append("_temp").append(filePath.substring(end)).toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return destFilePath;
	}
}
