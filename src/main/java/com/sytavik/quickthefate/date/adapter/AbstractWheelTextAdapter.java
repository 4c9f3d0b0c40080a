package com.sytavik.quickthefate.date.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 滚轮的文字适配器：每一项由 itemResource 布局生成，文字写入其中的 TextView。
 * 构造时给出的当前项用大字号，其余用小字号；getItemViews 返回已生成的文字控件，便于调用者改字号。
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * Fixed at construction: the large size follows this index, not the wheel's later current
	 * item.
	 */
	private int currentIndex;
	private int maxTextSize;
	private int minTextSize;
	/**
	 * Nothing here removes entries; every distinct TextView bound is kept.
	 */
	private ArrayList<View> itemViews = new ArrayList<View>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
			int currentIndex, int maxTextSize, int minTextSize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentIndex = currentIndex;
		this.maxTextSize = maxTextSize;
		this.minTextSize = minTextSize;
	}

	/**
	 * Id of the TextView inside the item layout; 0 means the item root is the TextView.
	 */
	public void setTextViewResourceId(int textViewResourceId) {
		this.itemTextResourceId = textViewResourceId;
	}

	/**
	 * Binds item index into convertView, inflating a new item when it is null; an index outside
	 * the items gives null.
	 */
	public View getView(int index, View convertView, ViewGroup parent) {
		// Negative or past-the-end indexes give null rather than an exception.
		if (index < 0 || index >= getItemCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		// When the id is missing or names something other than a TextView, the item is returned
		// unbound and not tracked.
		View found = itemTextResourceId == 0 ? convertView : convertView.findViewById(itemTextResourceId);
		if (found instanceof TextView) {
			TextView textView = (TextView) found;
			textView.setText(getItemText(index));
			// Sizes are in sp, the unit setTextSize(float) uses.
			textView.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
			if (!itemViews.contains(textView)) {
				itemViews.add(textView);
			}
		}
		return convertView;
	}

	public abstract int getItemCount();

	protected abstract CharSequence getItemText(int index);

	public ArrayList<View> getItemViews() {
		return itemViews;
	}
}
