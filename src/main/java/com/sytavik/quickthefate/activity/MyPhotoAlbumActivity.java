/*
 * Shows the signed-in user's photo album as a grid and lets the user add photos from the camera or
 * gallery and delete them. The grid adapter puts a fixed add tile first and maps every later tile
 * to the shared photos list. Uploads run on a worker thread and report back through uploadHandler,
 * so the list reload happens on the main thread. Each upload or delete ends by calling
 * loadPhotoList, which replaces the photos list and redraws the grid. The camera file path is kept
 * in photoPath and saved across recreation, so the result from the camera can still find its file.
 */
package com.sytavik.quickthefate.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.request.ResultCallback;
import com.common.request.ResponseResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.util.BitmapUtils;
import com.sytavik.quickthefate.model2.PhotoAlbum;
import com.sytavik.quickthefate.request.DeleteImageRequest;
import com.sytavik.quickthefate.request.MyPhotoListRequest;
import com.sytavik.quickthefate.request.MyPhotoListRequest.GetMyPhotoResponse;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 我的相册：查看、上传和删除照片
 * 
 */
@SuppressLint("HandlerLeak")
public class MyPhotoAlbumActivity extends RootActivity implements
		OnClickListener {
	private ImageButton leftButton;
	private TextView titleView;
	TextView rightButton;
	GridView albumGrid;
	/**
	 * Read by getView to decide whether photo tiles show their delete button and whether they open
	 * a preview; every place that toggles it also calls notifyDataSetChanged.
	 */
	boolean editMode = false;
	/**
	 * Server order of the album; grid position p shows photos.get(p - 1) because position 0 is the
	 * add tile.
	 */
	List<PhotoAlbum> photos = new ArrayList<PhotoAlbum>();
	private PopupWindow popupWindow;
	private Button takePhotoButton;
	private Button sendLocalButton;
	private Button cancelButton;
	/**
	 * Set by takePhoto before the camera starts and read when request 10 returns.
	 */
	private String photoPath;
	private MyPhotoListRequest photoListRequest;
	private GetMyPhotoResponse photoResponse;
	private DeleteImageRequest deleteRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_album_layout);
		if (savedInstanceState != null) {
			// Restores the pending camera path, because the activity may be recreated while the
			// camera app is in front.
			photoPath = savedInstanceState.getString("photoPath");
		}
		showDialog(1000);
		initViews();
		// The grid starts with only the add tile until this request fills photos.
		loadPhotoList(AppState.user.getUserid());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}

	public void initViews() {
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.my_photo_album_text);
		
		rightButton = (TextView) findViewById(R.id.right4_btn);
		rightButton.setText(R.string.the_editor_text);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		// The editClickListener set on the next line replaces the listener set just above.
		rightButton.setTag(false);
		rightButton.setOnClickListener(editClickListener);

		albumGrid = (GridView) findViewById(R.id.id_album_listview);
		albumGrid.setAdapter(adapter);
	}

	private OnClickListener editClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Flips edit mode and redraws, so delete buttons appear or disappear on every photo
			// tile at once.
			if (editMode) {
				rightButton.setText(R.string.the_editor_text);
				editMode = false;
				adapter.notifyDataSetChanged();
			} else {
				rightButton.setText(R.string.save_text);
				editMode = true;
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			goBack();
		} else if (v == rightButton) {
			if (editMode) {
				rightButton.setText(R.string.the_editor_text);
				editMode = false;
				adapter.notifyDataSetChanged();
			} else {
				rightButton.setText(R.string.done);
				editMode = true;
				adapter.notifyDataSetChanged();
			}
		} else if (v == cancelButton) {
			popupWindow.dismiss();
		} else if (v == takePhotoButton) {
			popupWindow.dismiss();
			takePhoto();
		} else if (v == sendLocalButton) {
			popupWindow.dismiss();
			pickFromGallery();
		}
	}
	
	BaseAdapter adapter = new BaseAdapter() {
		
		private OnClickListener itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the ViewHolder that getView stores on each cell, and its position is
				// refreshed on every bind.
				ViewHolder holder = (ViewHolder) v.getTag();
				if (holder != null) {
					int position = holder.position;
					// The add tile leaves edit mode when edit mode is on. Otherwise it opens the
					// source chooser, but only below 20 photos; with 20 photos the toast shows and
					// no popup opens.
					if (position == 0) {
						if (editMode) {
							rightButton.setText("编辑");
							editMode = false;
							adapter.notifyDataSetChanged();
						} else {
							if (photos.size() >= 20) {
								AppUtils.showCenterToastText(
										MyPhotoAlbumActivity.this, "您最多上传20张.");
								return;
							} else {
								showPopupWindow(albumGrid);
							}
						}
					} else {
						// Converts the grid position to a list index; for example, tile 3 previews
						// photos.get(2).
						openPreview(position - 1);
					}
				}
			}
		};

		private OnClickListener deleteClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getView tags the delete button with its grid position, so position 1 deletes
				// photos.get(0); position 0 is ignored.
				int position = (Integer) v.getTag();
				if (position <= 0) {
					return;
				}
				showDialog(1000);
				deletePhoto(AppState.user.getUserid(), photos
						.get(position - 1).getImageid());
			}
		};
		
		class ViewHolder {
			public ImageButton closeButton;
			public ImageView imageView;
			public TextView bgView;
			public int position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled cells. Every visible property and listener is set again below for
			// each position, so a reused cell carries nothing from its old position.
			if (convertView == null) {
				View view = (RelativeLayout) LayoutInflater.from(
						MyPhotoAlbumActivity.this).inflate(
						R.layout.album_layout_cell, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view
						.findViewById(R.id.id_album_imgv);
				holder.closeButton = (ImageButton) view
						.findViewById(R.id.id_close_imgBtn);
				holder.bgView = (TextView) view.findViewById(R.id.bg_view);
				view.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				view.setTag(holder);
				convertView = view;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;
			
			holder.closeButton.setTag(position);
			holder.closeButton.setOnClickListener(deleteClickListener);
			holder.closeButton.setClickable(true);
			if (position == 0) {
				holder.imageView
						.setImageResource(R.drawable.add_photo_dark);

				holder.closeButton.setVisibility(View.GONE);
				holder.bgView.setVisibility(View.GONE);
				convertView.setOnClickListener(itemClickListener);
			} else {
				// In edit mode the cell's own click is removed, so taps reach only the delete
				// button.
				if (editMode) {
					holder.closeButton.setVisibility(View.VISIBLE);
					convertView.setClickable(false);
					convertView.setOnClickListener(null);
				} else {
					holder.closeButton.setVisibility(View.GONE);
					convertView.setClickable(true);
					convertView.setOnClickListener(itemClickListener);
				}
				String imgUrl = photos.get(position - 1).getImageurl();
				// Falls back to a path built from the file name when the record has no image URL;
				// either way the server base URL is prefixed.
				if (TextUtils.isEmpty(imgUrl))
					imgUrl = "/picDir/" + photos.get(position - 1).getFilename();

				ImageLoader.getInstance().displayImage(
						QuickTheFateRequestData.URL_BASET5 + imgUrl,
						holder.imageView, AppState.getInstance().imageOptions);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position==0 ? "addphoto" : photos.get(position-1);
		}

		@Override
		public int getCount() {
			// One extra item for the add tile, so an empty album still shows one cell.
			return photos == null ? 1 : photos.size() + 1;
		}
		
		final void openPreview(int position) {
			Intent intent = new Intent(MyPhotoAlbumActivity.this,
					PreviewPictureActivity.class);
			// Passes the list index of the tapped photo together with the whole list under the
			// extra named requestType.
			intent.putExtra("requestType", position);
			
			intent.putExtra("photolist", (Serializable)photos);
			startActivity(intent);
		}
		
		
	};
	
	/**
	 * Created on the main thread, so the code in handleMessage runs there even when the message
	 * comes from the upload thread. Message 1 reloads the album after a successful upload, and
	 * message 2 reports that the image could not be read.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showDialog(1000);
				loadPhotoList(AppState.user.getUserid());
				break;
			case 2:
				showDialog(1001);
				Toast.makeText(MyPhotoAlbumActivity.this, "图片上传失败",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	private void uploadPhoto(final String img_path) {
		showDialog(1000);

		com.common.Log.Logger.debug("jdoe", "点击动态按钮：");
		Thread thread = new Thread() {
			public void run() {
				// Decodes the image with 1000 by 1000 as the size bounds; a null bitmap stops the
				// upload and sends message 2.
				Bitmap bitmap = BitmapUtils.decodeScaledFile(img_path, 1000f,
						1000f);
				// 读不出图片：不上传
				if (bitmap == null) {
					uploadHandler.sendEmptyMessage(2);
					return;
				}
				String upname = "";
				try {
					// Passes the bitmap and a 300 * 1000 limit to get a JPEG quality, then writes
					// the re-encoded file into a temp folder on external storage under a name
					// built from the current time.
					int quality = BitmapUtils.findJpegQuality(bitmap, 300 * 1000);
					upname = Environment.getExternalStorageDirectory()
							+ "/quickthefate_temp/"
							+ System.currentTimeMillis() + "png";
					BitmapUtils.saveAsJpeg(bitmap, quality, upname);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The bitmap is recycled here once the file is written or the save has failed,
					// because nothing else uses it after this point.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				
				// If the file could not be opened for saving, there is no file at upname and the
				// upload fails (onFailure).
				RequestParams params = new RequestParams();
				File f = new File(upname);
				params.addBodyParameter("filelist", f);
				params.addQueryStringParameter("userid", AppState.user.getUserid());
				params.addQueryStringParameter("type", "1");
				params.addQueryStringParameter("picName", UUID.randomUUID() + ".jpg");
				params.addQueryStringParameter("belongid", AppState.user.getUserid());

				HttpUtils http = new HttpUtils();
				// Both the socket timeout and the connect timeout are set to 30 seconds.
				http.configSoTimeout(30*1000);
				http.configTimeout(30*1000);
				http.send(HttpRequest.HttpMethod.POST,
						QuickTheFateRequestData.URL_BASET5 + "/" + QuickTheFateRequestData.URL_UPLOAD,
				         params,
				         new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
						msg.what = 1;
						// The response body is attached, but the handler only reads what, so any
						// result that counts as success triggers a reload.
						msg.obj = responseInfo.result;
						uploadHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showDialog(1001);
						Toast.makeText(MyPhotoAlbumActivity.this, "图片上传失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		thread.start();
	}
	
	private void loadPhotoList(String id) {
		photoListRequest = new MyPhotoListRequest(id, "1");
		photoListRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// Only a successful result carrying a GetMyPhotoResponse replaces the list; a null
				// or empty server list leaves the album empty, and failures keep the old list and
				// show the server message.
				if (result.isSuccess() && result.getData() != null && result.getData() instanceof GetMyPhotoResponse) {
					photoListRequest = null;
					photoResponse = (GetMyPhotoResponse) result.getData();
					showDialog(1001);
					photos.clear();
					if (photoResponse.getList() != null && photoResponse.getList().size() > 0) {
						photos.addAll(photoResponse.getList());
					}
					adapter.notifyDataSetChanged();
				} else {
					showDialog(1001);
					AppUtils.showCenterToastText(MyPhotoAlbumActivity.this, result.getMsg());
				}
			}
		});
	}
	
	private void deletePhoto(String id, String imageId) {
		deleteRequest = new DeleteImageRequest(id, imageId);
		deleteRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// On success the album is reloaded from the server instead of the item being
				// removed locally, so the adapter always matches the server list.
				if (result.isSuccess()) {
					deleteRequest = null;
					AppUtils.showCenterToastText(MyPhotoAlbumActivity.this, "删除图片成功.");
					loadPhotoList(AppState.user.getUserid());
				} else {
					showDialog(1001);
					AppUtils.showCenterToastText(MyPhotoAlbumActivity.this, result.getMsg());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 10 is the camera and uploads the file preset in takePhoto; a cancelled
		// capture uploads nothing.
		case 10:
			if (resultCode == RESULT_OK) {
				uploadPhoto(photoPath);
			}
			break;
		// Gallery pick; a cancelled pick returns no data and uploads nothing.
		case 12:
			if (data != null) {
				handleImageUri(data.getData());
			}
			break;
		}
	}

	private void handleImageUri(Uri uri) {
		String imagePath = null;
		// A URI with no authority is used as a plain file path. Other URIs are resolved through
		// the MediaStore DATA column of the first row.
		if (TextUtils.isEmpty(uri.getAuthority())) {
			imagePath = uri.getPath();
		} else {
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			if (cursor == null) {
				Toast.makeText(this, "没有找到图片哦！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				cursor.moveToFirst();
				imagePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
			}
		}
		try {
			uploadPhoto(imagePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void takePhoto() {
		Intent openCameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes straight to the file at photoPath through EXTRA_OUTPUT, so the result
		// intent itself is not read.
		if (isSdCardMounted()) {
			photoPath = Environment.getExternalStorageDirectory()
					+ "/quickthefate_temp/" + System.currentTimeMillis()
					+ "png";
			File file = new File(photoPath);
			Uri uri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(openCameraIntent, 10);
		} else {
			Toast.makeText(MyPhotoAlbumActivity.this, "未知存储卡的设备",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void pickFromGallery() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
		openAlbumIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(openAlbumIntent, 12);
	}

	@SuppressWarnings("deprecation")
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_personhead, null);
		// A new full-screen popup is built on each call, and its three buttons are stored in
		// fields so onClick can tell them apart by identity.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background lets the PopupWindow close on outside touches.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout layout = (LinearLayout) contentView
				.findViewById(R.id.linearlayout_blank_personhead);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		// The back key is caught on the focusable blank layout so that it closes the popup.
		layout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					popupWindow.dismiss();
					break;
				}
				return false;
			}
		});
		popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, 0);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindow.update();
		takePhotoButton = (Button) contentView
				.findViewById(R.id.btn_takephoto_personinfo);
		sendLocalButton = (Button) contentView
				.findViewById(R.id.btn_sendfromlocal_personinfo);
		cancelButton = (Button) contentView
				.findViewById(R.id.btn_cancel_personinfo);
		takePhotoButton.setOnClickListener(this);
		sendLocalButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	public void goBack() {
		this.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Finishes the activity and returns false instead of passing the back key to the
			// superclass.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
