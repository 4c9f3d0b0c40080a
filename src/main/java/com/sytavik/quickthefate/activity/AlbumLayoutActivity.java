package com.sytavik.quickthefate.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.common.json.GsonProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model.StringListHolder;
import com.sytavik.quickthefate.util.BitmapUtils;
import com.sytavik.quickthefate.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumLayoutActivity extends RootActivity implements View.OnClickListener {
    /**
     * Its label switches between the edit and save texts; the add cell's click handler also resets
     * it when it leaves edit mode.
     */
    TextView rightButton;
    /**
     * Read by getView to show or hide the close buttons, and by the cell click handler to choose
     * between removing a photo and opening the popup.
     */
    boolean editMode = false;
    private ImageButton backButton;
    private TextView titleView;
    /**
     * Camera output target, assigned in initViews; onActivityResult decodes the same path after a
     * capture.
     */
    private File tempPhotoFile;
    private int pageType;
    private PopupWindow popupWindow;
    private Button takePhotoButton;
    private Button localPickButton;
    private Button cancelButton;
    /**
     * Grid position p > 0 shows photoPaths.get(p - 1); entries are URIs handed to ImageLoader and
     * serialized unchanged in finish.
     */
    List<String> photoPaths = new ArrayList<String>();
    GridView gridView;

    /**
     * Position 0 is always the add cell, so every photo index is shifted by one: with 2 photos
     * getCount is 3, and position 2 shows photoPaths.get(1).
     */
    BaseAdapter adapter = new BaseAdapter() {

    	// Takes an index into photoPaths, so callers subtract one from the grid position first;
    	// the refresh redraws every shifted cell.
    	final void removePhoto(int position) {
    		photoPaths.remove(position);
    		notifyDataSetChanged();
    	}

    	// On the add cell in edit mode this leaves edit mode, matching the right button; otherwise
    	// it opens the popup. A photo cell is removed only in edit mode, so outside edit mode
    	// tapping a photo does nothing.
    	private View.OnClickListener cellClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CellHolder holder = (CellHolder) v.getTag();
				if (holder != null) {
					int position = holder.position;
					if (position == 0) {
						if (editMode) {
							rightButton.setText("编辑");
				            editMode = false;
				            adapter.notifyDataSetChanged();
						} else {
							showPopup(gridView);
						}
					} else if (editMode) {
						// Grid position 3 removes photoPaths index 2.
						removePhoto(position - 1);
					}
				}
			}
		};

        // The tag is the grid position stored on the close button in getView; that button is
        // visible only on photo cells in edit mode.
        private View.OnClickListener deleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                removePhoto(position - 1);
            }
        };

        @Override
        public int getCount() {
            // A null list still yields the single add cell.
            return photoPaths == null ? 1 : photoPaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? "addphoto" : photoPaths.get(position-1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellHolder viewHolder;
            // Cells are recycled, so the holder is cached in the view's tag and the child lookups
            // run once per inflated cell.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(AlbumLayoutActivity.this);

                // Inflated without a parent, so list layout params are set explicitly below.
                convertView = (RelativeLayout) inflater.inflate(R.layout.album_layout_cell, null);
                viewHolder = new CellHolder();
                viewHolder.photoView = (ImageView) convertView.findViewById(R.id.id_album_imgv);
                viewHolder.closeButton = (ImageButton) convertView.findViewById(R.id.id_close_imgBtn);
                viewHolder.bgView = (TextView) convertView.findViewById(R.id.bg_view);

                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);

                convertView.setLayoutParams(layoutParams);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CellHolder) convertView.getTag();
            }

            // Refreshed on every bind because a recycled cell may now stand for another position;
            // both click listeners read it back from the tags.
            viewHolder.position = position;
            viewHolder.closeButton.setTag(position);
            viewHolder.closeButton.setOnClickListener(deleteClickListener);
            viewHolder.closeButton.setTag(position);

            // The add cell hides the close button and overlay even in edit mode, since a recycled
            // photo cell may have left them visible.
            if (position == 0) {
                viewHolder.photoView.setImageResource(R.drawable.add_photo_dark);
                viewHolder.closeButton.setVisibility(View.GONE);// 添加图片的x不显示
                viewHolder.bgView.setVisibility(View.GONE);
            } else {
            	ImageLoader.getInstance().displayImage(photoPaths.get(position - 1), viewHolder.photoView);
            	// Both branches set visibility, because a recycled cell keeps whatever state its
            	// last bind left.
            	if (editMode) {
            		viewHolder.closeButton.setVisibility(View.VISIBLE);
                    viewHolder.bgView.setVisibility(View.VISIBLE);
            	} else {
            		viewHolder.closeButton.setVisibility(View.GONE);
                    viewHolder.bgView.setVisibility(View.GONE);
            	}
            }
            convertView.setClickable(true);
            // One shared listener serves every cell; it branches on holder.position.
            convertView.setOnClickListener(cellClickListener);
            return convertView;
        }

        class CellHolder {
            public int position;
            public ImageView photoView;
            public ImageButton closeButton;
            public TextView bgView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_layout);
        pageType = getIntent().getIntExtra("type", 0);
        // 实名认证页已选的照片（{"items":[...]}）
        String jsonData = getIntent().getStringExtra("jsonData");
        if (jsonData != null) {
            photoPaths.addAll(GsonProvider.getGson().fromJson(jsonData, StringListHolder.class).getItems());
        }
        // Runs after photoPaths is filled, so the grid's first draw already includes the passed-in
        // photos.
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {

        backButton = (ImageButton) findViewById(R.id.left_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        rightButton = (TextView) findViewById(R.id.btn_right);
        rightButton.setText("编辑");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setTag(false);

        titleView = (TextView) findViewById(R.id.titlebar_textview);
        titleView.setText(R.string.real_name_authentication_text);
    }

    public void initViews() {
        gridView = (GridView) findViewById(R.id.id_album_listview);

        gridView.setAdapter(adapter);

    	// The same location is decoded by path in onActivityResult after the camera returns.
    	tempPhotoFile = new File(Environment.getExternalStorageDirectory() + "/quickthefate_temp/", "photo.png");

    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == rightButton) {
            // notifyDataSetChanged redraws the cells so the close buttons and overlays follow the
            // new mode.
            if (editMode) {
                rightButton.setText("编辑");
                editMode = false;
                adapter.notifyDataSetChanged();
            } else {
                rightButton.setText("保存");
                editMode = true;
                adapter.notifyDataSetChanged();
            }
        } else if (v == cancelButton) {
            popupWindow.dismiss();
        } else if (v == takePhotoButton) {
            // The popup is dismissed before the camera or gallery is launched.
            popupWindow.dismiss();
            takePhoto();
        } else if (v == localPickButton) {
            popupWindow.dismiss();
            pickFromGallery();
        }
    }

    private void processBitmap(Bitmap bitmap) {
        if (bitmap != null) {
        	Bitmap scaled = BitmapUtils.scaleBitmap(bitmap, bitmap.getWidth() / 5,
        			bitmap.getHeight() / 5);
            bitmap.recycle();
            // 缩小后的照片存到本地，加进网格
            String name = "idphoto_" + System.currentTimeMillis();
            FileUtils.saveBitmap(scaled, name);
            photoPaths.add("file://" + FileUtils.flowerDir + name + ".JPEG");
            adapter.notifyDataSetChanged();
        }
    }

    /** 关闭时把照片列表交回实名认证页 */
    @Override
    public void finish() {
        // Every close path goes through here, the back button and system back included, so the
        // caller always gets RESULT_OK with {"items":[...]}, the same shape onCreate reads.
        setResult(RESULT_OK, new Intent().putExtra("jsonData",
                GsonProvider.getGson().toJson(Collections.singletonMap("items", photoPaths))));
        super.finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 10 and 12 are the ones used by takePhoto and pickFromGallery.
		switch (requestCode) {
		case 10: // 拍照
			// The camera writes to the EXTRA_OUTPUT file, so the result intent is not read;
			// decodeFile returns null if nothing was written, and processBitmap then does nothing.
			if (resultCode == RESULT_OK) {
				processBitmap(BitmapFactory
						.decodeFile(Environment.getExternalStorageDirectory()
								+ "/quickthefate_temp//photo.png"));
			}
			break;
		case 12: // 相册
			// Only a non-null result intent is handled; its URI is loaded through the content
			// resolver, and a load failure is only logged.
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				Uri uri = data.getData();
				try {
					processBitmap(MediaStore.Images.Media.getBitmap(resolver, uri));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is launched only when external storage is mounted, since its output file
        // lives there; otherwise a toast is shown and nothing starts.
        if (isSdCardMounted()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
            startActivityForResult(intent, 10);
        } else {
            Toast.makeText(this, "未知存储卡的设备", Toast.LENGTH_SHORT).show();
        }
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 12);
    }

    // 弹出——选择填写个人头像方式窗口
    private void showPopup(View parent) {
        // 加载布局，实例化控件
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A new popup is built on every call, and the three button fields are reassigned below, so
        // onClick's identity checks always refer to the latest popup.
        View vPopWindow = inflater.inflate(R.layout.popwindow_personhead, null);

        // 创建PopupWindow实例
        popupWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // It is full screen and focusable; with outside touch enabled and a background set, a
        // touch outside its content dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout checktLayout = (LinearLayout) vPopWindow.findViewById(R.id.linearlayout_blank_personhead);
        checktLayout.setFocusable(true);
        checktLayout.setFocusableInTouchMode(true);
        // The back key on the blank area dismisses the popup; returning false leaves the event
        // unconsumed.
        checktLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        popupWindow.dismiss();
                        break;

                    default:
                        break;
                }

                return false;
            }
        });

        // 显示窗口
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);// 设置popwindow出现的位置
        popupWindow.setAnimationStyle(R.style.popupAnimation);// 设置popwindow出现和消失动画
        popupWindow.update();// 刷新状态
        // The buttons are looked up after showing, and all three route to the activity's onClick.
        takePhotoButton = (Button) vPopWindow.findViewById(R.id.btn_takephoto_personinfo);
        localPickButton = (Button) vPopWindow.findViewById(R.id.btn_sendfromlocal_personinfo);
        cancelButton = (Button) vPopWindow.findViewById(R.id.btn_cancel_personinfo);

        takePhotoButton.setOnClickListener(this);
        localPickButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }
}
