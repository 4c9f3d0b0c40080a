/*
 * Keeps its own copy of the feed items and binds each one through DynamicListAdapter.bindCommon,
 * adding the show-all, praise-count and delete clicks. Every change method goes through
 * notifyDataSetChanged, which also resizes the list to its content once setListView has been
 * called.
 */
package com.sytavik.quickthefate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.DynamicVo;
import com.sytavik.quickthefate.util.ViewUtils;
import com.sytavik.quickthefate.widget.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页里的动态列表：时间、内容、图片、地点、赞数和评论数，
 * "全文"、删除（仅自己的动态显示）和赞数的点击交给 ItemClickCallback。
 * 列表放在 ScrollView 里，setListView 之后每次数据变化都重算列表高度。
 */
public class DynamicAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * A private copy, so later changes to the caller's list are not seen here.
	 */
	private final List<DynamicVo> items = new ArrayList<DynamicVo>();
	private final ItemClickListener.ItemClickCallback callback;
	private ListView listView;

	public DynamicAdapter(Context context, List<DynamicVo> data, ItemClickListener.ItemClickCallback callback) {
		this.inflater = LayoutInflater.from(context);
		this.callback = callback;
		if (data != null) {
			items.addAll(data);
		}
	}

	/**
	 * Height adjustment starts only after this call; changes made before it only refresh the rows.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void addItems(List<DynamicVo> data) {
		if (data != null) {
			items.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// A position out of range is ignored without a refresh.
		if (position >= 0 && position < items.size()) {
			items.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The rows are refreshed before the height is measured, so the super call comes first.
		super.notifyDataSetChanged();
		if (listView != null) {
			ViewUtils.adjustListViewHeight(listView);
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
			convertView = inflater.inflate(R.layout.profile_dynamic_list_item, parent, false);
		}
		DynamicVo vo = items.get(position);
		// A new listener for each bind carries the current position and item, so a recycled row
		// reports the item it shows now.
		ItemClickListener clickListener = new ItemClickListener(position, vo, callback);
		DynamicListAdapter.bindCommon(convertView, vo, R.id.profile_dynamic_zan_count, R.id.profile_dynamic_comments_count);
		ViewFinder.find(convertView, R.id.show_all).setOnClickListener(clickListener);
		ViewFinder.find(convertView, R.id.profile_dynamic_zan_count).setOnClickListener(clickListener);
		View delete = ViewFinder.find(convertView, R.id.dynamic_del_btn);
		// Delete shows only when both user ids are non-null and equal; with no signed-in user
		// every row hides it.
		boolean own = AppState.user != null && vo.getUserid() != null && vo.getUserid().equals(AppState.user.getUserid());
		delete.setVisibility(own ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(clickListener);
		return convertView;
	}
}
