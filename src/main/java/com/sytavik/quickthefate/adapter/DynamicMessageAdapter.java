/*
 * Keeps its own copy of the message items and binds each one to a dynamic_msg_item row with head
 * picture, name, text and relative time. appendData only adds items, while clearData empties the
 * list and refreshes it.
 */
package com.sytavik.quickthefate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.DynamicMessageVo;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态消息列表：谁评论或赞了我的动态；没有评论内容的是赞。
 */
public class DynamicMessageAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<DynamicMessageVo> items = new ArrayList<DynamicMessageVo>();

	public DynamicMessageAdapter(Context context, List<DynamicMessageVo> data) {
		this.inflater = LayoutInflater.from(context);
		if (data != null) {
			items.addAll(data);
		}
	}

	public void appendData(List<DynamicMessageVo> data) {
		// This does not notify, so the caller refreshes after appending.
		if (data != null) {
			items.addAll(data);
		}
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dynamic_msg_item, parent, false);
		}
		DynamicMessageVo vo = items.get(position);
		ImageView head = ViewFinder.find(convertView, R.id.dynamic_msg_head_image);
		// The placeholder is set first so a recycled row does not keep another sender's picture.
		head.setImageResource(R.drawable.default_image);
		if (!TextUtils.isEmpty(vo.getHeadimage())) {
			ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_PIC + vo.getHeadimage(), head);
		}
		TextView nickname = ViewFinder.find(convertView, R.id.dynamic_msg_nickname);
		nickname.setText(vo.getUsername());
		TextView content = ViewFinder.find(convertView, R.id.dynamic_msg_reply_content);
		// Example: null or "" content shows "赞了你的动态", while "nice" shows "nice".
		content.setText(TextUtils.isEmpty(vo.getContent()) ? "赞了你的动态" : vo.getContent());
		TextView time = ViewFinder.find(convertView, R.id.dynamic_msg_time);
		// The relative time comes from the creation time and the item's offset, the same way as in
		// the feed rows.
		time.setText(AppUtils.formatTimeAgoParsed(vo.getCreatetime(), vo.getTimeoffset()));
		return convertView;
	}
}
