/*
 * Wraps a click in a callback that also receives the row data and position fixed at construction,
 * so each bound row needs its own listener; with a null callback clicks are ignored.
 */
package com.sytavik.quickthefate.adapter;

import android.view.View;

/**
 * 列表行里子控件的点击：把被点的控件、该行的数据和位置交给回调
 */
public class ItemClickListener implements View.OnClickListener {

	public interface ItemClickCallback {
		void onItemClick2(View v, Object data, int position);
	}

	private final int position;
	private final Object data;
	private final ItemClickCallback callback;

	public ItemClickListener(int position, Object data, ItemClickCallback callback) {
		this.position = position;
		this.data = data;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			callback.onItemClick2(v, data, position);
		}
	}
}
