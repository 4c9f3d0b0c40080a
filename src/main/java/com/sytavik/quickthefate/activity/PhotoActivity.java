/*
 * Previews one picture from the shared BitmapLoader caches, picked by the "ID" extra, with an
 * "n/total" title. Deleting removes the same position from bitmapCache and pathCache and
 * decrements counter, keeping the three aligned for the screen that shares them.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.BitmapLoader;

/**
 * 查看发动态时选中的一张照片，可删除
 */
public class PhotoActivity extends RootActivity implements OnClickListener {

	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_layout);

		// Defaults to 0 when no extra is given; the title shows it one-based, e.g. index 2 of 5
		// reads "3/5".
		index = getIntent().getIntExtra("ID", 0);
		((TextView) findViewById(R.id.item_title_text)).setText((index + 1) + "/" + BitmapLoader.bitmapCache.size());
		((ImageView) findViewById(R.id.imageview)).setImageBitmap(BitmapLoader.bitmapCache.get(index));
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
		findViewById(R.id.photo_bt_enter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_del:
			// 图片和路径一一对应，counter 为已解码的张数
			BitmapLoader.bitmapCache.remove(index);
			BitmapLoader.pathCache.remove(index);
			BitmapLoader.counter--;
			finish();
			break;
		case R.id.photo_bt_enter:
			finish();
			break;
		}
	}
}
