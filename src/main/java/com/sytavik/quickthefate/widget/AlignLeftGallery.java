/*
 * Shows the adapter's views in one horizontal row inside a scroll view, starting at the left edge.
 * The whole row is rebuilt when the adapter is replaced or reports a change or invalidation. A
 * click on an item passes its position to whichever listener is set at that moment.
 */
package com.sytavik.quickthefate.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 从左边开始排列的横向图片条，条目由 Adapter 提供，数据变化时重建
 */
public class AlignLeftGallery extends HorizontalScrollView {

	public interface OnGalleryItemClickListener {
		void onItemClick(int position);
	}

	private final LinearLayout container;
	private BaseAdapter adapter;
	private OnGalleryItemClickListener itemClickListener;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public AlignLeftGallery(Context context) {
		this(context, null);
	}

	public AlignLeftGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	/**
	 * Unregisters from the old adapter first, so that adapter's later changes no longer rebuild
	 * this row; passing null just empties it.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillItems();
	}

	public void setOnItemClickListener(OnGalleryItemClickListener listener) {
		this.itemClickListener = listener;
	}

	private void fillItems() {
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// No convert view is passed, so the adapter creates a fresh view for every item on
			// each rebuild.
			View item = adapter.getView(i, null, container);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so setting it after the items are built
					// still takes effect.
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
				}
			});
			container.addView(item);
		}
	}
}
