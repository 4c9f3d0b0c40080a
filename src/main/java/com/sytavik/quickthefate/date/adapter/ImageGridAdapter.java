/*
 * Grid adapter for picking local images. getView binds each cell's picture and check mark, and a
 * click on the picture goes through toggle, which updates the shared selectedImages map; the mark
 * is then redrawn from that map. A refused pick reaches the Handler, while an accepted change
 * reaches the selection listener with the new count.
 */
package com.sytavik.quickthefate.date.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.ImageItem;
import com.sytavik.quickthefate.widget.ViewFinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册里图片的多选格子：点图片选中或取消，最多选 MAX_SELECTED 张，再多时向 handler 发消息 0。
 * selectedImages 以图片 id 为键保存选中图片的路径。
 */
public class ImageGridAdapter extends BaseAdapter {

	public interface OnSelectionChangedListener {
		void onSelectionChanged(int count);
	}

	static final int MAX_SELECTED = 9;

	/**
	 * Public and mutable, so callers read the picked paths here; keys are image ids, so a mark
	 * follows its image rather than the cell.
	 */
	public Map<String, String> selectedImages = new HashMap<String, String>();

	private final Activity activity;
	private final List<ImageItem> items;
	private final Handler handler;
	private OnSelectionChangedListener selectionListener;

	public ImageGridAdapter(Activity activity, List<ImageItem> items, Handler handler) {
		this.activity = activity;
		this.items = items;
		this.handler = handler;
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		this.selectionListener = listener;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
		}
		final ImageItem item = items.get(position);
		ImageView image = ViewFinder.find(convertView, R.id.image);
		final View check = ViewFinder.find(convertView, R.id.isselected);
		// Wrapping the bare path in the file scheme lets the loader read it from disk.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(item.imagePath), image);
		// Set on every bind, since a reused cell may still show the mark of another image.
		check.setVisibility(selectedImages.containsKey(item.imageId) ? View.VISIBLE : View.INVISIBLE);
		// A new listener on each bind ties the click to this row's item and check view, replacing
		// the listener from the cell's last use.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(item);
				// Read back from the map instead of flipped, since toggle may have refused the
				// pick.
				check.setVisibility(selectedImages.containsKey(item.imageId) ? View.VISIBLE : View.INVISIBLE);
			}
		});
		return convertView;
	}

	/**
	 * Selects or unselects the image; a selection past MAX_SELECTED is refused with message 0.
	 */
	private void toggle(ImageItem item) {
		if (selectedImages.containsKey(item.imageId)) {
			selectedImages.remove(item.imageId);
		} else if (selectedImages.size() < MAX_SELECTED) {
			selectedImages.put(item.imageId, item.imagePath);
		} else {
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
			return;
		}
		// Runs after an add or a remove, with the count after the change.
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(selectedImages.size());
		}
	}
}
