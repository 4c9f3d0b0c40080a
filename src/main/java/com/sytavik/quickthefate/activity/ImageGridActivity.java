/*
 * Shows the images passed in through the intent as a selectable grid and adds the chosen paths to
 * the shared BitmapLoader.pathCache. ImageGridAdapter keeps selections in its selectedImages map
 * and reports the count, which updates the Done button label. It can also send message 0 to
 * handler, which shows a toast saying at most 9 images can be chosen. Done copies the selected
 * paths into pathCache up to 9 entries in total, starts WithTheDynamicActivity when
 * BitmapLoader.flag is set, and finishes.
 */
package com.sytavik.quickthefate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.date.adapter.ImageGridAdapter;
import com.sytavik.quickthefate.model2.ImageItem;
import com.sytavik.quickthefate.util.AlbumHelper;
import com.sytavik.quickthefate.util.BitmapLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ImageGridActivity extends Activity implements OnClickListener {

	AlbumHelper imageManager;
	List<ImageItem> imageItems;
	GridView gridView;
	ImageGridAdapter imageAdapter;

	// 标题
	private TextView titleView;

	// 右边按钮
	private TextView rightButton;

	private ImageButton leftButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_grid_layout);

		imageManager = AlbumHelper.getInstance();
		imageManager.init(getApplicationContext());

		// The "imagelist" extra must hold a List<ImageItem>; the cast is unchecked.
		imageItems = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
		initViews();
	}

	private void initViews() {
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.mobile_phone_photo_albums_text);

		rightButton = (TextView) findViewById(R.id.right4_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.done);
		rightButton.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gridview);
		// The handler is passed in so the adapter can post message 0 when the selection limit is
		// reached.
		imageAdapter = new ImageGridAdapter(this, imageItems, handler);
		gridView.setAdapter(imageAdapter);

		imageAdapter.setOnSelectionChangedListener(new ImageGridAdapter.OnSelectionChangedListener() {

			@Override
			public void onSelectionChanged(int count) {
				// Label becomes, e.g., "完成(3)" after the third image is selected.
				rightButton.setText("完成(" + count + ")");
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A tap on a grid item only redraws the grid; the selection itself is tracked by
				// the adapter.
				imageAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Created as a field initializer, so it already exists when initViews hands it to the adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ImageGridActivity.this, "最多选择9张图片", 400).show();
				break;

			default:
				break;
			}
		}
	};

	public void closeActivity() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.left_btn:
			closeActivity();
			break;
		case R.id.right4_btn:
			ArrayList<String> list = new ArrayList<String>();

			// The map's values are image paths, copied in the map's own iteration order.
			Collection<String> c = imageAdapter.selectedImages.values();
			Iterator<String> it = c.iterator();
			for (; it.hasNext();) {
				list.add(it.next());
			}
			// The flag is cleared after one launch, so later Done taps don't start
			// WithTheDynamicActivity again until something sets it back.
			if (BitmapLoader.flag) {
				startActivity(new Intent(ImageGridActivity.this,
						WithTheDynamicActivity.class));
				BitmapLoader.flag = false;
			}
			for (int i = 0; i < list.size(); i++) {// 然后 在添加上 选择的图片
				// Caps the shared cache at 9 paths. For example, with 7 cached and 4 selected,
				// only the first 2 selected paths are added.
				if (BitmapLoader.pathCache.size()<9) {
					BitmapLoader.pathCache.add(list.get(i));	
				}
			}
			finish();
			break;
		}

	}

}
