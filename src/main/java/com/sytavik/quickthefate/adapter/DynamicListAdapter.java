/*
 * Holds its own copy of the square's feed items. Each row is built from the author header plus the
 * shared body, and bindCommon also fills that body for DynamicAdapter's profile rows. Clicks on
 * the avatar, the name and the praise count go to a per-row ItemClickListener that carries the
 * position and the item. showTags is public and static and needs only a context and a target
 * layout.
 */
package com.sytavik.quickthefate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.DynamicVo;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.PhotoItem;
import com.sytavik.quickthefate.widget.PhotoPanel;
import com.sytavik.quickthefate.widget.PhotoPanelHelper;
import com.sytavik.quickthefate.widget.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态广场的列表：头像、昵称、性别年龄、个人标签、时间、内容、图片、地点、赞数和评论数。
 * 点头像、昵称、赞数时交给 ItemClickCallback。
 */
public class DynamicListAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<DynamicVo> items = new ArrayList<DynamicVo>();
	private final ItemClickListener.ItemClickCallback callback;
	private ListView listView;

	public DynamicListAdapter(Context context, List<DynamicVo> data, ItemClickListener.ItemClickCallback callback) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.callback = callback;
		if (data != null) {
			items.addAll(data);
		}
	}

	/**
	 * The list showing this adapter; clearData takes it back to the top.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Unlike clearData this does not notify, so the new rows appear only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void appendData(List<DynamicVo> data) {
		if (data != null) {
			items.addAll(data);
		}
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Positions outside the data (such as a footer row) give null.
	 */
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
			convertView = inflater.inflate(R.layout.dynamic_list_item, parent, false);
		}
		DynamicVo vo = items.get(position);
		ItemClickListener clickListener = new ItemClickListener(position, vo, callback);

		ImageView avatar = ViewFinder.find(convertView, R.id.dynamic_list_item_avatar);
		// The placeholder is set before loading so a recycled row does not keep the previous
		// author's avatar, whether the load is pending or headimage is empty.
		avatar.setImageResource(R.drawable.default_image);
		if (!TextUtils.isEmpty(vo.getHeadimage())) {
			ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_PIC + vo.getHeadimage(), avatar);
		}
		avatar.setOnClickListener(clickListener);
		TextView username = ViewFinder.find(convertView, R.id.dynamic_list_item_username);
		username.setText(vo.getUsername());
		username.setOnClickListener(clickListener);
		ImageView sex = ViewFinder.find(convertView, R.id.dynamic_user_sex);
		// sex 1 shows the female icon; every other value, 0 included, shows the male icon.
		sex.setImageResource(vo.getSex() == 1 ? R.drawable.female : R.drawable.male);
		TextView age = ViewFinder.find(convertView, R.id.dynamic_user_age);
		// Example: age "23" shows "23岁", while null or empty shows nothing.
		age.setText(TextUtils.isEmpty(vo.getAge()) ? "" : vo.getAge() + "岁");
		showTags(context, vo.getSex(), vo.getSelflabel(), (LinearLayout) ViewFinder.find(convertView, R.id.dynamic_tag_layer));
		bindCommon(convertView, vo, R.id.dynamic_list_zan_count, R.id.dynamic_list_item_comments_count);
		ViewFinder.find(convertView, R.id.dynamic_list_zan_count).setOnClickListener(clickListener);
		return convertView;
	}

	/**
	 * Binds what both dynamic rows show: time, content, pictures, place and the two counts.
	 */
	static void bindCommon(View row, DynamicVo vo, int praiseId, int commentId) {
		TextView time = ViewFinder.find(row, R.id.dynamic_publish_time);
		// The creation time and the item's time offset are turned into relative text; an empty
		// result hides the time view.
		String timeText = AppUtils.formatTimeAgoParsed(vo.getCreatetime(), vo.getTimeoffset());
		time.setText(timeText);
		AppUtils.setVisibilityIfChanged(time, TextUtils.isEmpty(timeText) ? View.GONE : View.VISIBLE);
		TextView content = ViewFinder.find(row, R.id.dynamic_content);
		content.setText(vo.getContent());
		AppUtils.setVisibilityIfChanged(content, TextUtils.isEmpty(vo.getContent()) ? View.GONE : View.VISIBLE);

		PhotoPanel photoPanel = ViewFinder.find(row, R.id.photo_panel);
		String imageUrls = vo.getImageurls();
		if (TextUtils.isEmpty(imageUrls)) {
			AppUtils.setVisibilityIfChanged(photoPanel, View.GONE);
		} else {
			AppUtils.setVisibilityIfChanged(photoPanel, View.VISIBLE);
			photoPanel.setPhotoPanelType(PhotoPanelHelper.PanelType.PANEL_FOR_FLOW);
			photoPanel.setImageBgColor(AppUtils.getDefaultPanelColor(R.color.default_panel_image_color));
			// 同详情页：缩略图地址带 "_snapshot"，去掉即原图
			ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
			// Example: "a_snapshot.jpg,b_snapshot.jpg" gives two items, and the first has
			// thumbnail URL_PIC + "a_snapshot.jpg" and full image URL_PIC + "a.jpg".
			for (String url : imageUrls.split(",")) {
				String fullUrl = QuickTheFateRequestData.URL_PIC + url;
				photos.add(new PhotoItem(fullUrl, fullUrl.replace("_snapshot", "")));
			}
			photoPanel.setThumbData(photos);
		}

		TextView address = ViewFinder.find(row, R.id.dynamic_list_item_address);
		address.setText(vo.getTrendslocal());
		AppUtils.setVisibilityIfChanged(address, TextUtils.isEmpty(vo.getTrendslocal()) ? View.GONE : View.VISIBLE);

		TextView praise = ViewFinder.find(row, praiseId);
		praise.setText(String.valueOf(vo.getBesttotal()));
		// isClick 0 shows the plain thumb; any other value shows the filled one.
		Drawable thumb = AppUtils.getDrawableById(vo.getIsClick() == 0 ? R.drawable.thumb_up_n : R.drawable.thumb_up_f);
		int size = AppUtils.dpToPx(18);
		// setCompoundDrawables draws nothing without bounds, so the icon is sized here to 18 dp
		// square.
		thumb.setBounds(0, 0, size, size);
		praise.setCompoundDrawables(thumb, null, null, null);
		TextView comments = ViewFinder.find(row, commentId);
		comments.setText(String.valueOf(vo.getTrendstotal()));
	}

	/**
	 * Fills tagLayer with one label per comma-separated item of selflabel, blue for men (sex 0)
	 * and red for women; no labels hides the layer.
	 */
	public static void showTags(Context context, int sex, String selflabel, LinearLayout tagLayer) {
		// The layer belongs to a recycled row, so it is cleared first; otherwise it would keep the
		// last item's tags.
		tagLayer.removeAllViews();
		if (TextUtils.isEmpty(selflabel)) {
			tagLayer.setVisibility(View.GONE);
			return;
		}
		int padding = AppUtils.dpToPx(4);
		for (String label : selflabel.split(",")) {
			// Blank pieces are skipped, so " a, ,b" gives two tags, "a" and "b". If every piece is
			// blank, the child count check below hides the layer.
			if (TextUtils.isEmpty(label.trim())) {
				continue;
			}
			TextView tag = new TextView(context);
			tag.setText(label.trim());
			tag.setTextSize(12);
			tag.setTextColor(Color.WHITE);
			tag.setBackgroundResource(sex == 1 ? R.drawable.lable_bg_red : R.drawable.lable_bg_blue);
			tag.setPadding(padding, 0, padding, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = padding;
			tagLayer.addView(tag, params);
		}
		tagLayer.setVisibility(tagLayer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
