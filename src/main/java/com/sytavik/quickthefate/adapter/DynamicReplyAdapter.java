/*
 * Shows only the head pictures of the given items, from its own copy of the list, each in a
 * dynamic_detail_zan_item cell.
 */
package com.sytavik.quickthefate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.DynamicReplyVo;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.widget.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情里赞过的人的头像格子
 */
public class DynamicReplyAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<DynamicReplyVo> items = new ArrayList<DynamicReplyVo>();

	public DynamicReplyAdapter(Context context, List<DynamicReplyVo> data) {
		this.inflater = LayoutInflater.from(context);
		replaceData(data);
	}

	/**
	 * Replaces the copy wholesale, and null leaves it empty. It does not notify, so the caller
	 * calls notifyDataSetChanged for the change to show.
	 */
	public void replaceData(List<DynamicReplyVo> data) {
		items.clear();
		if (data != null) {
			items.addAll(data);
		}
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
			convertView = inflater.inflate(R.layout.dynamic_detail_zan_item, parent, false);
		}
		ImageView head = ViewFinder.find(convertView, R.id.head_image);
		// The placeholder is set first so a recycled cell does not show another person's picture
		// while loading or when headimage is empty.
		head.setImageResource(R.drawable.default_image);
		String headimage = items.get(position).getHeadimage();
		if (!TextUtils.isEmpty(headimage)) {
			ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_PIC + headimage, head);
		}
		return convertView;
	}
}
