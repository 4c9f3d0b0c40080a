/*
 * Screen for composing a post with photos, which are kept in BitmapLoader's static lists:
 * pathCache holds picture paths, bitmapCache the decoded bitmaps, and counter how many paths have
 * been decoded so far. The grid shows one cell per bitmap plus a trailing add cell. The add cell
 * opens a popup to take a photo or to open PhotoAlbumActivity, and any other cell opens
 * PhotoActivity at that index. A camera shot is appended to pathCache in onActivityResult. When
 * the activity restarts, the adapter decodes new paths on a background thread and posts handler
 * messages so the grid redraws on the UI thread.
 */
package com.sytavik.quickthefate.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.Log.Logger;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.BitmapLoader;
import com.sytavik.quickthefate.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * [功能说明]--发布动态
 */
public class WithTheDynamicActivity extends RootActivity implements View.OnClickListener{
	private ImageButton leftButton;
	private TextView titleTextView,rightTextView;
	private EditText contentEditText;//吐槽
	private GridView gridView;
	private DynamicPhotoAdapter dynamicPhotoAdapter;
	private int selectPosition = 0;

	private PopupWindow selectPictureWindow;//选择图片窗口
	/** 拍照、从相册选择、取消 */
	private Button takephoto_btn,sendfromallbums_btn,cancel_btn;
	
	/**
	 * Path the camera is told to write to. onActivityResult reads it back to record the shot, so
	 * openCamera must set it before the capture starts.
	 */
	private String mCameraPicPath = "";

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.with_thedynamic_layout);

		AppState.count = 0;
		
		initViews();
	}
	
	public void initViews() {
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.dynamic_text);
		rightTextView = (TextView) findViewById(R.id.right4_btn);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(R.string.release_text);
		rightTextView.setOnClickListener(this);//发布
		
		
		gridView = (GridView) findViewById(R.id.photo_album_listview);
		gridView.setSelector(new ColorDrawable(0));
		dynamicPhotoAdapter = new DynamicPhotoAdapter(this);
		// Starts the background decode of paths not yet decoded; handler messages redraw the grid
		// as bitmaps arrive.
		dynamicPhotoAdapter.refresh();
		gridView.setAdapter(dynamicPhotoAdapter);
		gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The add cell sits one past the last photo. With 3 bitmaps, position 3 opens the
				// picker and positions 0 to 2 open the viewer.
				if(position == BitmapLoader.bitmapCache.size()){
					showPopupWindow(gridView);
				}else{
					Intent viewPictureIntent = new Intent(WithTheDynamicActivity.this,PhotoActivity.class);
					viewPictureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					viewPictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The grid position equals the bitmap's index in bitmapCache, so it is passed
					// as "ID" to pick the picture.
					viewPictureIntent.putExtra("ID", position);
					startActivity(viewPictureIntent);
				}
			}
		});
		
		
		contentEditText = (EditText) findViewById(R.id.dynamic_edittext);
		if(AppState.jkUser != null){
			// When a user is set, the text box starts with that user's updated_at value as text,
			// trimmed.
			contentEditText.setText(AppState.jkUser.getUpdated_at().toString().trim());
		}
	}
	
	/**
	 * 结束并返回上一页
	 */
	public void exitActivity() {
		finish();
	}
	
	/**
	 * 按键的监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			// Back finishes the screen and returns false, so the key is not reported as handled
			// here.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart() {
		// Runs when the screen comes back after being stopped, e.g. from the album or the camera,
		// so paths added meanwhile are decoded and shown.
		dynamicPhotoAdapter.refresh();		
		super.onRestart();
	}
	
	
	/** 
	 * 弹出选单 	
	 */ 
	private void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容	
		View showPopupWindow = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_personhead, null);
		selectPictureWindow = new PopupWindow(showPopupWindow,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		selectPictureWindow.setFocusable(true);	
		selectPictureWindow.setTouchable(true);
		selectPictureWindow.setOutsideTouchable(true);
		// A background drawable is set so the popup can be dismissed by touches outside it.
		selectPictureWindow.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout blanklinearlayout = (LinearLayout) showPopupWindow.findViewById(R.id.linearlayout_blank_personhead);
		blanklinearlayout.setFocusable(true);
		blanklinearlayout.setFocusableInTouchMode(true);
		// The blank layout takes focus so it receives the back key, which dismisses the popup;
		// returning false lets the event go on.
		blanklinearlayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					selectPictureWindow.dismiss();
					break;
				default:
					break;
				}
				return false;
			}
		});
		selectPictureWindow.showAtLocation(view, Gravity.TOP|Gravity.LEFT, 0, 0);
		selectPictureWindow.setAnimationStyle(R.style.popupAnimation);
		selectPictureWindow.update();
		
		// These buttons send clicks to this activity's onClick, where each of them dismisses the
		// popup.
		takephoto_btn = (Button) showPopupWindow.findViewById(R.id.btn_takephoto_personinfo);
		sendfromallbums_btn = (Button) showPopupWindow.findViewById(R.id.btn_sendfromlocal_personinfo);
		cancel_btn = (Button) showPopupWindow.findViewById(R.id.btn_cancel_personinfo);
		//为按钮添加监听
		takephoto_btn.setOnClickListener(this);
		sendfromallbums_btn.setOnClickListener(this);	
		cancel_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			exitActivity();
			break;
		case R.id.btn_takephoto_personinfo:        //拍照
			openCamera();
			selectPictureWindow.dismiss();			
			break;
		case R.id.btn_sendfromlocal_personinfo:		//从相册选择
			selectPictureWindow.dismiss();
			// On return, onRestart refreshes the adapter so any change to the shared lists is
			// shown.
			Intent allBumActivity = new Intent(this, PhotoAlbumActivity.class);
			allBumActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			allBumActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(allBumActivity);			
			break;
		case R.id.btn_cancel_personinfo:		//取消
			selectPictureWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 打开相机拍照，照片保存到 /myimage/ 下
	 */
	public void openCamera() {
		Intent intent;
	    intent  = new Intent("android.media.action.IMAGE_CAPTURE");
	    // The file is named after the current time in milliseconds, so each shot gets a new file
	    // under myimage on external storage.
	    File PICTURES = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis())
	            + ".jpg");
	    String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
		mCameraPicPath =PICTURES.getPath();
	    // "output" is the extra the capture intent reads as its destination, so the full picture
	    // is written to this file.
	    intent.putExtra("output", Uri.fromFile(PICTURES));

	    // Request code 0 is the one onActivityResult matches for a camera shot.
	    startActivityForResult(intent, 0);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
            	// A shot taken when pathCache already holds nine paths is dropped. resultCode -1
            	// is RESULT_OK, so a cancelled capture adds nothing.
            	if(BitmapLoader.pathCache.size() < 9){
	        		if(resultCode == -1){//保存
	        			BitmapLoader.pathCache.add(mCameraPicPath);
	        		}
            	}
                break;
        }
    }

	/**
	 * 图片加载到GridView
	 *
	 */
	@SuppressLint("HandlerLeak") 
	public class DynamicPhotoAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private int selectID = -1;
		
		public DynamicPhotoAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}
		
		public void refresh() {
			loadPhotosAsync();
		}
		
		/**
		 * The adapter is built in initViews on the UI thread, so this handler runs there. The
		 * decode thread sends what = 1 to have notifyDataSetChanged called on the UI thread.
		 */
		Handler messageHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch(msg.what){
				case 1:
					dynamicPhotoAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
	
		@Override
		public int getCount() {
			// The extra cell is the add button, so an empty cache still shows one cell.
			return BitmapLoader.bitmapCache.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view carries its ViewHolder in the tag, which saves the findViewById
			// lookup.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.album_layout_cell, parent, false);
				ViewHolder tempHolder=new ViewHolder();
				holder= tempHolder;
				holder.imageView=(ImageView)convertView.findViewById(R.id.id_album_imgv);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			if(position == BitmapLoader.bitmapCache.size()){
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.add_photo_dark));
				// With nine bitmaps the add cell lands at position 9 and is hidden, so no more can
				// be picked from the grid.
				if(position == 9){
					holder.imageView.setVisibility(View.GONE);
				}
			}else{
				holder.imageView.setImageBitmap(BitmapLoader.bitmapCache.get(position));
			}
			
			return convertView;
		}
		
		/**
		 * 在后台线程中加载尚未加载的图片，每加载一张通知刷新一次
		 */
		public void loadPhotosAsync(){
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Decodes pathCache entries from index counter onward until counter catches up
					// with the list size, so paths already decoded are skipped. One decode thread
					// runs at a time, so a refresh that starts while another runs waits for it.
					synchronized (BitmapLoader.class) {
						while (true) {
							if (BitmapLoader.counter == BitmapLoader.pathCache.size())
								break;
							try {
								String path = BitmapLoader.pathCache.get(BitmapLoader.counter);
								Logger.debugCaller(path);
								Bitmap bitmap = BitmapLoader.decodeSampled(path);
								BitmapLoader.bitmapCache.add(bitmap);
								// Saves under the path's bare file name; for example,
								// "/myimage/123.jpg" gives "123".
								FileUtils.saveBitmap(bitmap, path.substring((path.lastIndexOf("/") + 1), path.lastIndexOf("." )).toString()+ "" );//保存图片
								// counter moves on only after a successful decode, so the next
								// pass reads the next path.
								BitmapLoader.counter ++;
								Message msg = new Message();
								msg.what = 1;
								// One message is sent per decoded bitmap, so the grid fills in one
								// picture at a time.
								messageHandler.sendMessage(msg);
							} catch (IOException e) {
								e.printStackTrace();
								// The file could not be read: its path is dropped, so the loop goes
								// on with the next one.
								BitmapLoader.pathCache.remove(BitmapLoader.counter);
							}
						}
					}
					// A final message redraws the grid even when nothing new was decoded, e.g.
					// after unreadable paths were removed.
					Message msg = new Message();
					msg.what = 1;
					messageHandler.sendMessage(msg);
				}
			}).start();
			
		}
		
		public class ViewHolder{
			
			public ImageView imageView;		
			
		}
	}
}
