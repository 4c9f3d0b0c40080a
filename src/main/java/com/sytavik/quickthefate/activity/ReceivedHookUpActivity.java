/*
 * Fetches the Xluservo4ReceiveGouda records that ReceiveGoudaRequest returns for the current user
 * and lists them with avatar, sex, age, name, relationship status, distance and elapsed time.
 * onCreate builds the views, then loadHookUps starts the request. Its callback appends the records
 * to hookUpList and refreshes HookUpAdapter, or hides the list behind an empty-state message.
 * Tapping a row reads its position from the row's holder, fetches that user's profile with
 * GetUserRequest and opens UserDetailsLayoutActivity with it. The back key and the left title
 * button finish the activity.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.Log.Logger;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.model2.Xluservo4ReceiveGouda;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.ReceiveGoudaRequest;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ReceivedHookUpActivity extends RootActivity implements
		View.OnClickListener {

	private ImageButton leftButton; // 左侧按钮
	private TextView titleTextView; // 头部标题

	private ListView listView;
	private HookUpAdapter adapter;
	private ReceiveGoudaRequest hookUpRequest;
	private ReceiveGoudaRequest.GetSendGoudaUserListResponse sendGoudaResponse;

	/**
	 * Filled only by the loadHookUps callback, which appends to it; the adapter reads it on every
	 * call.
	 */
	private List<Xluservo4ReceiveGouda> hookUpList = new ArrayList<Xluservo4ReceiveGouda>();

	private TextView emptyTextView; // 提示无钩搭

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_message_layout);
		initViews();
		// Must follow initViews, because the callback uses adapter, emptyTextView and listView,
		// which initViews assigns.
		loadHookUps(AppState.user.getUserid());
	}

	public void initViews() {
		// 左面的按钮
		leftButton = (ImageButton) this.findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		// 没有钩搭
		emptyTextView = (TextView) this.findViewById(R.id.no_gouda_textview);
		// 头部文字
		titleTextView = (TextView) this.findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.hookup_total_text);

		// listview
		listView = (ListView) findViewById(R.id.system_message_listview);
		adapter = new HookUpAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * 请求所有的钩搭
	 */
	private void loadHookUps(String userId) {
		hookUpRequest = new ReceiveGoudaRequest(userId);
		hookUpRequest.StartRequest(new ResultCallback() {

			@Override
			public void onResult(ResponseResult result) {
				// Only a success whose data is a GetSendGoudaUserListResponse counts; anything
				// else, including a success with null data, goes to the failure branch.
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof ReceiveGoudaRequest.GetSendGoudaUserListResponse) {
					hookUpRequest = null;
					sendGoudaResponse = (ReceiveGoudaRequest.GetSendGoudaUserListResponse) result
							.getData();
					// 添加到列表
					if (sendGoudaResponse.getList() != null
							&& sendGoudaResponse.getList().size() > 0) {
						Logger.debug("dev_response", "resUser.size() == "
								+ sendGoudaResponse.getList().size());
						// Appends to what hookUpList already holds; onCreate is the only caller,
						// so the list starts empty.
						hookUpList.addAll(sendGoudaResponse.getList());
						// Must follow addAll so the ListView re-reads getCount and rebinds its
						// rows.
						adapter.notifyDataSetChanged();
						emptyTextView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						// 提示无钩搭
						emptyTextView.setVisibility(View.VISIBLE);
						emptyTextView.setText(R.string.text53);
						listView.setVisibility(View.GONE);

					}
				} else {
					// On failure only dialog 1001 and the server's message are shown; the list and
					// the empty view keep the visibility they have in the layout.
					showDialog(1001);
					AppUtils.showCenterToastText(
							ReceivedHookUpActivity.this, result.getMsg());
					Logger.debug("dev_response", "--------------->failed");
				}
			}
		});
	}

	public void goBack() {
		this.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Finishes the activity and returns false, so super.onKeyDown does not handle the back
			// key.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			goBack();
			break;
		default:
			break;
		}

	}

	private class HookUpAdapter extends BaseAdapter {
		private Xluservo4ReceiveGouda currentItem; // 当前的一条
		private GetUserRequest userRequest;
		private GetUserRequest.LoginXlUserResponse userResponse;

		@Override
		public int getCount() {
			// Gives 0 for a null or empty list, otherwise the list size.
			return hookUpList != null && hookUpList.size() > 0 ? hookUpList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Gives an empty string instead of a record when the list is empty; getView reads
			// hookUpList directly and does not call this.
			return hookUpList != null && hookUpList.size() != 0 ? hookUpList
					.get(position) : "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HookUpViewHolder mHolder = null;
			if (convertView == null) {
				// Rows are recycled: child views are looked up and cached in the holder only when
				// a row is first inflated.
				convertView = LayoutInflater.from(
						ReceivedHookUpActivity.this).inflate(
						R.layout.receive_flowers_cell, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));

				mHolder = new HookUpViewHolder();
				mHolder.avatar = (CircleImageView) convertView
						.findViewById(R.id.contactlistview_imgview);
				mHolder.certificationIcon = (ImageView) convertView
						.findViewById(R.id.certification_imageview);
				mHolder.sexIcon = (ImageView) convertView
						.findViewById(R.id.sex_view);
				mHolder.nameView = (TextView) convertView
						.findViewById(R.id.username_view);
				mHolder.focusStateView = (TextView) convertView
						.findViewById(R.id.focus_state);
				mHolder.ageView = (TextView) convertView
						.findViewById(R.id.age_view);
				mHolder.messageView = (TextView) convertView
						.findViewById(R.id.my_message);
				mHolder.attributeView = (TextView) convertView
						.findViewById(R.id.people_attribute_view);
				mHolder.flowersView = (TextView) convertView
						.findViewById(R.id.receive_flowers_view);
				mHolder.distanceView = (TextView) convertView
						.findViewById(R.id.distance_view);
				convertView.setTag(mHolder);
			} else {
				mHolder = (HookUpViewHolder) convertView.getTag();
			}

			// An adapter-wide field that is overwritten on each bind, so it means only the row
			// being built right now.
			currentItem = hookUpList.get(position);
			mHolder.position = position;

			// 性别
			if (currentItem != null && currentItem.getSex() != null) {
				// Sex "0" picks the male icon and any other non-null value the female one; with a
				// null sex the icon is not set here.
				if (currentItem.getSex().equals("0")) {
					Drawable mMaleDrawable = getResources().getDrawable(
							R.drawable.male);
					mHolder.sexIcon.setImageDrawable(mMaleDrawable);
				} else {
					Drawable mFemaleDrawable = getResources().getDrawable(
							R.drawable.female);
					mHolder.sexIcon.setImageDrawable(mFemaleDrawable);
				}
			}
			// 认证
			AppUtils.setVisibleIfOne(mHolder.certificationIcon,
					currentItem.getHeaderimagestatus());
			// 年龄
			if (currentItem != null) {
				if (currentItem.getAge() != null) {
					// A non-null age gets the suffix 岁, so age 25 shows "25岁"; a missing age or
					// record shows secret_text.
					mHolder.ageView.setText(new StringBuilder(String
							.valueOf(currentItem.getAge())).append("岁")
							.toString());
				} else {
					mHolder.ageView.setText(R.string.secret_text);
				}
			} else {
				mHolder.ageView.setText(R.string.secret_text);
			}
			// 昵称
			if (currentItem != null) {
				if (currentItem.getUsername() != null) {
					// Name and, below, relationship status follow the same rule: trimmed text if
					// present, otherwise secret_text.
					mHolder.nameView.setText(currentItem.getUsername()
							.toString().trim());
				} else {
					mHolder.nameView.setText(R.string.secret_text);
				}
			} else {
				mHolder.nameView.setText(R.string.secret_text);
			}
			// 关系状态
			if (currentItem != null) {
				if (currentItem.getFeelingsstatus() != null) {
					mHolder.attributeView.setText(currentItem
							.getFeelingsstatus().toString().trim());
				} else {
					mHolder.attributeView.setText(R.string.secret_text);
				}
			} else {
				mHolder.attributeView.setText(R.string.secret_text);
			}
			// 距离
			if (currentItem != null) {
				// The distance is turned into a string before AppUtils.setDistanceText writes it
				// into the view.
				AppUtils.setDistanceText(mHolder.distanceView, String
						.valueOf(currentItem.getDistance()));
			}

			// 等到多久钩搭
			if (currentItem != null) {

				// createtime and timeoffset go to AppUtils.formatTimeAgoParsed, and the result is
				// the single format argument to text54; that string is then rendered through
				// Html.fromHtml, so any markup in it takes effect.
				String timeString = AppUtils.formatTimeAgoParsed(
						currentItem.getCreatetime(),
						currentItem.getTimeoffset());

				mHolder.flowersView.setText(Html.fromHtml(String.format(
						getString(R.string.text54), timeString)));

				ImageLoader.getInstance().displayImage(
						QuickTheFateRequestData.URL_BASET5
								+ currentItem.getHeadimage(),
						mHolder.avatar, AppState.getInstance().imageOptions);
				convertView.setClickable(true);
				// The listener is attached only for a non-null record, and it finds the record
				// again through the holder's position.
				convertView.setOnClickListener(itemClickListener);
			}
			return convertView;
		}

		/**
		 * Caches each row's child views so recycled rows skip findViewById; position is rewritten
		 * on every bind for the click listener.
		 */
		private class HookUpViewHolder {
			public CircleImageView avatar; // 头像
			public ImageView certificationIcon; // 验证标识
			public ImageView sexIcon; // 性别icon
			public TextView nameView; // 昵称
			public TextView ageView; // 年龄
			public TextView messageView;
			public TextView focusStateView;
			public TextView attributeView;
			public TextView distanceView;
			public TextView flowersView;
			public int position;
		}

		private void requestUserDetail(String userId, String toUserId) {

			userRequest = new GetUserRequest(userId, toUserId);
			userRequest.StartRequest(new ResultCallback() {

				@Override
				public void onResult(ResponseResult result) {
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof GetUserRequest.LoginXlUserResponse) {
						userRequest = null;
						// Dialog 1001 is shown on both outcomes, after the 1000 shown when the row
						// was tapped.
						showDialog(1001);
						userResponse = (GetUserRequest.LoginXlUserResponse) result.getData();
						Xluservo xluserVo = userResponse.getXluservo();
						openUserDetails(xluserVo);
					} else {
						showDialog(1001);
						AppUtils.showCenterToastText(
								ReceivedHookUpActivity.this, result.getMsg());
					}
				}
			});
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 更新用户详情
				HookUpViewHolder holder = (HookUpViewHolder) v.getTag();
				if (holder != null) {
					int position = holder.position;
					Xluservo4ReceiveGouda xluservo = hookUpList
							.get(position);
					// Dialog 1000 goes up before the profile request; the callback shows 1001 when
					// the reply arrives.
					showDialog(1000);
					requestUserDetail(AppState.user.getUserid(), xluservo.getUserid());
				}
			}
		};

		private void openUserDetails(Xluservo info) {
			Intent intent = new Intent(ReceivedHookUpActivity.this,
					UserDetailsLayoutActivity.class);
			intent.putExtra("xluservo", info);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// setFlags replaces the whole flag set, so after these two lines the intent carries
			// only FLAG_ACTIVITY_CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ReceivedHookUpActivity.this.startActivity(intent);
		}
	}

}
