/*
 * Shows the users that match a search code as a list, and opens one user's detail screen when a
 * row is tapped. onCreate builds the views first, then reads the "usercode" extra and calls
 * loadSearchResults. That method requests the first page of users and refills the users list,
 * which ResultAdapter renders. A tapped row maps back to its user through the position stored in
 * the row's ViewHolder. That user's full record is then fetched with GetUserRequest and passed to
 * UserDetailsLayoutActivity. Both requests read the current user's id, so AppState.user must be
 * set before this screen opens.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.GetUserListRequest;
import com.sytavik.quickthefate.request.GetUserListRequest.GetUserListResponse;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.GetUserRequest.LoginXlUserResponse;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @category 搜索结果
 */
public class SearchResultsActivity extends RootActivity implements
		OnClickListener {

	private ListView resultListView;
	private ResultAdapter adapter;
	/**
	 * Backing data for ResultAdapter. It is only ever cleared and refilled in place, never
	 * reassigned, so the adapter and this activity always read the same list object.
	 */
	private List<Xluservo> users = new ArrayList<Xluservo>();
	private TextView emptyView;
	private ImageButton backButton;
	/**
	 * Search code from the launching intent's "usercode" extra. It is null if the extra is absent
	 * and is passed to the list request unchanged.
	 */
	private String userCode;
	private TextView titleView;
	/**
	 * Pending list request. It is set to null once a successful reply arrives and left set after a
	 * failed one.
	 */
	private GetUserListRequest userRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_result_layout);

		// initViews must run before loadSearchResults, because the request callback uses adapter
		// and emptyView.
		initViews();

		userCode = getIntent().getStringExtra("usercode");
		loadSearchResults();
	}

	public void initViews() {

		backButton = (ImageButton) findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.search_results_text);

		// This is a plain TextView that the list callback shows and hides itself. It is not
		// registered with the ListView as its empty view.
		emptyView = (TextView) findViewById(R.id.textview);
		emptyView.setText("无符合条件的用户.");
		resultListView = (ListView) findViewById(R.id.result_listview);
		adapter = new ResultAdapter();
		resultListView.setAdapter(adapter);
	}

	public void goBack() {
		SearchResultsActivity.this.finish();
	}

	/**
	 * Back finishes the activity and returns false, so the key is reported as not consumed. Every
	 * other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			flag = false;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Only the title bar's back button is routed here. Row taps use the adapter's own listener.
	 */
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

	/**
	 * Renders users and handles row taps. currentItem is shared: getView sets it to the row being
	 * bound, and the detail callback replaces it with the fetched user before opening the detail
	 * screen.
	 */
	private class ResultAdapter extends BaseAdapter {

		private Xluservo currentItem;
		private LoginXlUserResponse loginResponse;
		private GetUserRequest userRequest;
		/**
		 * Parses birthdays such as "1990-05-20". SimpleDateFormat is lenient by default, so an
		 * out-of-range part such as month 13 rolls into the next year instead of failing.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		/**
		 * One listener serves every row. The tapped view's tag is the ViewHolder set in getView,
		 * and its position field picks the user from users.
		 */
		private OnClickListener itemClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				if (holder != null) {
					int position = holder.position;
					Xluservo currentUser = users.get(position);
					// Dialog 1000 is shown before the detail request starts. The callback later
					// shows dialog 1001 whether the request succeeds or fails.
					SearchResultsActivity.this.showDialog(1000);
					loadUserDetails(AppState.user.getUserid(),currentUser.getUserid());
				}
			}
		};

		@Override
		public int getCount() {
			if (users != null && users.size() > 0) {
				return users.size();
			} else {
				return 0;
			}
		}

		/**
		 * Returns an empty string instead of a Xluservo when there are no users; otherwise returns
		 * the user at position.
		 */
		@Override
		public Object getItem(int position) {
			if (users == null || users.size() == 0) {
				return "";
			} else {
				return users.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A cell is inflated only when no recycled view is passed in, and its child views are
		 * cached in a ViewHolder stored as the view's tag. Because rows are reused, every value
		 * set for one user must be set again for the next, or the old value shows through.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				convertView = LayoutInflater.from(
						SearchResultsActivity.this).inflate(
						R.layout.search_result_list_cell, null);
				// The cell is inflated without a parent, so its size is set here: full list width,
				// height from its content.
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(layoutParams);
				viewHolder = new ViewHolder();
				viewHolder.avatarView = (CircleImageView) convertView
						.findViewById(R.id.head_imgeview);
				viewHolder.certificationView = (ImageView) convertView
						.findViewById(R.id.certification_imageview);
				viewHolder.sexView = (ImageView) convertView
						.findViewById(R.id.sex_view);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.username_view);
				viewHolder.ageView = (TextView) convertView
						.findViewById(R.id.age_view);

				viewHolder.attributeView = (TextView) convertView
						.findViewById(R.id.people_attribute_view);
				viewHolder.labelLayout = (LinearLayout) convertView
						.findViewById(R.id.label_layout);
				viewHolder.label1View = (TextView) convertView
						.findViewById(R.id.lable_view);
				viewHolder.label2View = (TextView) convertView
						.findViewById(R.id.lable1_view);
				viewHolder.label3View = (TextView) convertView
						.findViewById(R.id.lable2_view);

				viewHolder.distanceView = (TextView) convertView
						.findViewById(R.id.distance_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			currentItem = users.get(position);
			// Updated on every bind, so itemClickListener reads the user now shown, not the one
			// this view first showed.
			viewHolder.position = position;
			if (currentItem != null) {
				if (currentItem.getUsername() != null) {
					viewHolder.nameView.setText(currentItem.getUsername()
							.toString().trim());
				} else {
					viewHolder.nameView.setText(R.string.secret_text);
				}

				AppUtils.setVisibleIfOne(viewHolder.certificationView,
						currentItem.getHeaderimagestatus());
				// Sex "0" gives the male icon and blue label styling. Any other non-null value
				// gives the female icon and red styling.
				if (currentItem.getSex() != null) {
					if (currentItem.getSex().equals("0")) {
						Drawable male = getResources().getDrawable(
								R.drawable.male);
						viewHolder.sexView.setImageDrawable(male);
						viewHolder.label1View
								.setBackgroundResource(R.drawable.lable_bg_blue);
						viewHolder.label1View.setTextColor(getResources()
								.getColor(R.color.blue_color));
						viewHolder.label2View
								.setBackgroundResource(R.drawable.lable_bg_blue);
						viewHolder.label2View.setTextColor(getResources()
								.getColor(R.color.blue_color));
						viewHolder.label3View
								.setBackgroundResource(R.drawable.lable_bg_blue);
						viewHolder.label3View.setTextColor(getResources()
								.getColor(R.color.blue_color));
					} else {
						Drawable female = getResources().getDrawable(
								R.drawable.female);
						viewHolder.sexView.setImageDrawable(female);
						viewHolder.label1View
								.setBackgroundResource(R.drawable.lable_bg_red);
						viewHolder.label1View.setTextColor(getResources()
								.getColor(R.color.red_color));
						viewHolder.label2View
								.setBackgroundResource(R.drawable.lable_bg_red);
						viewHolder.label2View.setTextColor(getResources()
								.getColor(R.color.red_color));
						viewHolder.label3View
								.setBackgroundResource(R.drawable.lable_bg_red);
						viewHolder.label3View.setTextColor(getResources()
								.getColor(R.color.red_color));
					}
				}
				AppUtils.setDistanceText(viewHolder.distanceView,
						currentItem.getDistance());
			}
			// age
			if (currentItem != null) {
				// A birthday that is empty or not in yyyy-MM-dd form still shows an age, because
				// calculateAge falls back to 18. Only a null birthday shows the secret text.
				if (currentItem.getBirthday() != null) {
					int age = calculateAge(currentItem.getBirthday());
					viewHolder.ageView.setText(String.valueOf(age) + "岁");
				} else {
					viewHolder.ageView.setText(R.string.secret_text);
				}
			} else {
				viewHolder.ageView.setText(R.string.secret_text);
			}

			if (currentItem != null) {
				// A null or empty feelings status shows the secret text; otherwise the trimmed
				// status is shown.
				if (!AppUtils.isNullOrEmpty(currentItem.getFeelingsstatus())) {
					viewHolder.attributeView.setText(currentItem
							.getFeelingsstatus().toString().trim());
				} else {
					viewHolder.attributeView.setText(R.string.secret_text);
				}
			} else {
				viewHolder.attributeView.setText(R.string.secret_text);
			}

			// Self labels are a comma-separated string: "a,b" fills the first two label views and
			// hides the third. An empty string splits into one empty entry, so the first label
			// shows with no text.
			String selflabel = currentItem.getSelflabel();
			if (selflabel != null) {
				viewHolder.labelLayout.setVisibility(View.VISIBLE);
				String[] ary = selflabel.split(",");
				if (ary.length == 1) {
					viewHolder.label1View.setText(ary[0]);
					viewHolder.label1View.setVisibility(View.VISIBLE);
					viewHolder.label2View.setVisibility(View.GONE);
					viewHolder.label3View.setVisibility(View.GONE);
				} else if (ary.length == 2) {
					viewHolder.label1View.setText(ary[0]);
					viewHolder.label2View.setText(ary[1]);
					viewHolder.label1View.setVisibility(View.VISIBLE);
					viewHolder.label2View.setVisibility(View.VISIBLE);
					viewHolder.label3View.setVisibility(View.GONE);
				} else if (ary.length == 3) {
					viewHolder.label1View.setText(ary[0]);
					viewHolder.label2View.setText(ary[1]);
					viewHolder.label3View.setText(ary[2]);
					viewHolder.label1View.setVisibility(View.VISIBLE);
					viewHolder.label2View.setVisibility(View.VISIBLE);
					viewHolder.label3View.setVisibility(View.VISIBLE);
				}
			} else {
				// INVISIBLE keeps the label strip's space in the layout, unlike GONE.
				viewHolder.labelLayout.setVisibility(View.INVISIBLE);
				viewHolder.label1View.setVisibility(View.GONE);
				viewHolder.label2View.setVisibility(View.GONE);
				viewHolder.label3View.setVisibility(View.GONE);
			}

			// The avatar URL is the base address followed by the user's headimage value. The
			// shared image loader fetches it asynchronously into the circular view.
			ImageLoader.getInstance().displayImage(
					QuickTheFateRequestData.URL_BASET5
							+ currentItem.getHeadimage(), viewHolder.avatarView,
					AppState.getInstance().imageOptions);

			// The listener is attached on every bind. It reads the position from the holder at
			// click time, so one listener can serve all rows.
			convertView.setClickable(true);
			convertView.setOnClickListener(itemClickListener);

			return convertView;
		}

		/**
		 * Returns the age in full years. Returns 18 when the date is empty or cannot be
		 * parsed as yyyy-MM-dd.
		 */
		private int calculateAge(String date) {
			if (!StringUtils.isEmpty(date)) {
				final Date now = new Date();
				try {
					Date birthDate = dateFormat.parse(date);
					return AppUtils.getAge(birthDate, now);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return 18;
		}

		/**
		 * Holds the cached child views of one cell, plus the list position the cell is currently
		 * bound to.
		 */
		private class ViewHolder {
			public CircleImageView avatarView;
			public ImageView certificationView;
			public ImageView sexView;
			public TextView nameView;
			public TextView ageView;
			public TextView attributeView;
			public TextView label1View;
			public TextView label2View;
			public TextView label3View;
			public LinearLayout labelLayout;
			public TextView distanceView;
			public int position;
		}

		/**
		 * Fetches the full record of userId as seen by currentUserId. On success it clears the
		 * stored request, replaces currentItem with the fetched user and opens the detail screen.
		 * On failure it shows the server message as a centred toast.
		 */
		private void loadUserDetails(String currentUserId, String userId) {
			userRequest = new GetUserRequest(currentUserId,userId);
			userRequest.StartRequest(new ResultCallback() {

				@Override
				public void onResult(ResponseResult result) {
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof LoginXlUserResponse) {
						userRequest = null;
						SearchResultsActivity.this.showDialog(1001);
						loginResponse = (LoginXlUserResponse) result.getData();
						currentItem = loginResponse.getXluservo();
						openUserDetails(currentItem);
					} else {
						SearchResultsActivity.this.showDialog(1001);
						AppUtils.showCenterToastText(SearchResultsActivity.this,result.getMsg());
					}
				}
			});
		}

		/**
		 * The user is passed as the "xluservo" extra. setFlags replaces the flags added just
		 * before it, so the intent ends up with CLEAR_TOP alone.
		 */
		private void openUserDetails(Xluservo item) {
			Intent intent = new Intent(SearchResultsActivity.this,UserDetailsLayoutActivity.class);
			intent.putExtra("xluservo", item);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SearchResultsActivity.this.startActivity(intent);
		}
	}

	/**
	 * Only page "1" is requested, with a page size of "20", for the current user and the search
	 * code. The loading dialog is shown after the request starts and dismissed at the top of the
	 * callback, whether the request succeeds or fails.
	 */
	private void loadSearchResults() {
		userRequest = new GetUserListRequest(String.valueOf(1), "20", AppState.user.getUserid(),userCode);
		userRequest.StartRequest(new ResultCallback() {

			@Override
			public void onResult(ResponseResult result) {
				SearchResultsActivity.this.dismissDialogSafely(1000);
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof GetUserListResponse) {
					userRequest = null;
					GetUserListResponse response = (GetUserListResponse) result.getData();
					// Clearing first means a reply replaces the shown results instead of adding to
					// them.
					users.clear();
					if (response.getList() != null) {
						users.addAll(response.getList());
						adapter.notifyDataSetChanged();
					}
					// getCount reads users directly, so a null or empty reply list gives 0 here
					// and the empty view is shown.
					if (adapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				} else {
					// On failure the server message is shown as a toast and the empty view is made
					// visible, while users keeps its previous contents.
					com.common.Log.Logger.debug("kevin_find", "---------3");
					AppUtils.showCenterToastText(SearchResultsActivity.this,
							result.getMsg());
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
		SearchResultsActivity.this.showDialogSafely(1000);

	}
}
