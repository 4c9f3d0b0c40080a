/*
 * Shows a list of users fetched for the signed-in user's id. onCreate builds the views, then
 * requests the list; the callback appends the returned users to the shared users list that
 * FocusAdapter renders row by row. Each row keeps a ViewHolder whose stored position lets the
 * shared click listener find the tapped user, fetch that user's full record with GetUserRequest
 * and open UserDetailsLayoutActivity with it. The back key and the title bar's left button both
 * finish the activity.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.MyFocusListRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyFocusActivity extends RootActivity implements View.OnClickListener
{
	private ImageButton backButton;
	private TextView titleView;
	private TextView emptyView;
	private ListView listView;
	private FocusAdapter adapter;
	private MyFocusListRequest.GetUserListResponse response;
	private MyFocusListRequest request;
	/**
	 * Backing list for FocusAdapter. It is created here and only appended to, so the adapter never
	 * sees it null.
	 */
	private List<Xluservo> users = new ArrayList<Xluservo>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_focus_layout);
		initViews();
		// AppState.user must already be set, because its id is read here. The adapter is attached
		// in initViews first, so the callback has something to fill.
		loadFocusList(AppState.user.getUserid());
	}

	/** 还有初始化 listview */
	public void initViews()
	{
		// Dialog 1000 is shown before the list request starts; both branches of the request
		// callback show dialog 1001 afterwards.
		showDialog(1000);
		backButton = (ImageButton) findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.my_focus_text);
		emptyView = (TextView) findViewById(R.id.textview);
		// The empty-state text stays hidden until a response arrives with no users.
		emptyView.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.dynamic_message_listview);
		adapter = new FocusAdapter();
		listView.setAdapter(adapter);
	}

	private void loadFocusList(String userId)
	{
		request = new MyFocusListRequest(userId);
		request.StartRequest(new ResultCallback()
		{
			@Override
			public void onResult(ResponseResult result)
			{
				// Success alone is not enough: the payload must also be a GetUserListResponse,
				// otherwise the error branch toasts the result's message.
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof MyFocusListRequest.GetUserListResponse)
				{
					// Drops the finished request; the parsed response is kept in a field.
					request = null;
					response = (MyFocusListRequest.GetUserListResponse) result.getData();
					showDialog(1001);
					// A null or empty list counts as no results, and the empty text replaces the
					// list view. Otherwise the users are appended and the adapter is notified so
					// the rows redraw.
					if (response.getList() != null && response.getList().size() > 0)
					{
						users.addAll(response.getList());
						adapter.notifyDataSetChanged();
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					else
					{
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
				else
				{
					showDialog(1001);
					// The toast text is whatever message the result carries.
					AppUtils.showCenterToastText(MyFocusActivity.this, result.getMsg());
				}
			}
		});
	}

	public void closeActivity()
	{
		finish();
	}

	/**
	 * Renders rows from the outer users list and handles row taps. It also holds the profile
	 * request and the user fetched when a row is tapped.
	 */
	private class FocusAdapter extends BaseAdapter
	{
		/**
		 * Parses birthdays written as year-month-day, e.g. 1995-06-20.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public int getCount()
		{
			// users is never null here, so this is simply its size, 0 when empty.
			return users != null && users.size() > 0 ? users.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the empty string instead of a user when the list is empty.
			return users != null && users.size() != 0 ? users.get(position) : "";
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById. position is refreshed on
		 * every bind, so a click resolves to the row's current user.
		 */
		private class ViewHolder
		{
			public CircleImageView headImage;
			public ImageView certificationIcon;
			public ImageView sexIcon;
			public TextView nameText;
			public ImageView focusState;
			public TextView ageText;
			public TextView attributeText;
			public LinearLayout labelLayout;
			public TextView label1View;
			public TextView label2View;
			public TextView label3View;
			public TextView distanceText;
			public int position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A fresh row is inflated only when there is none to recycle. Its holder is stored as
			// the view's tag, which both the else branch and the click listener read back.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(MyFocusActivity.this).inflate(R.layout.my_focus_list_cell, null);
				// Explicit list-item layout params are set because the cell was inflated without a
				// parent: full width, height wrapping its content.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				holder = new ViewHolder();
				holder.headImage = (CircleImageView) convertView.findViewById(R.id.head_imgeview);
				holder.certificationIcon = (ImageView) convertView.findViewById(R.id.certification_imageview);
				holder.sexIcon = (ImageView) convertView.findViewById(R.id.sex_view);
				holder.nameText = (TextView) convertView.findViewById(R.id.username_view);
				holder.focusState = (ImageView) convertView.findViewById(R.id.focus_state);
				// Set once at inflation, so every row shows the same focus1 image.
				holder.focusState.setImageResource(R.drawable.focus1);
				holder.ageText = (TextView) convertView.findViewById(R.id.age_view);
				holder.attributeText = (TextView) convertView.findViewById(R.id.people_attribute_view);
				holder.labelLayout = (LinearLayout) convertView.findViewById(R.id.label_layout);
				holder.label1View = (TextView) convertView.findViewById(R.id.lable_view);
				holder.label2View = (TextView) convertView.findViewById(R.id.lable1_view);
				holder.label3View = (TextView) convertView.findViewById(R.id.lable2_view);
				holder.distanceText = (TextView) convertView.findViewById(R.id.distance_view);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			// Kept in the adapter field currentUser, which the profile request callback also
			// overwrites with the fetched user.
			currentUser = users.get(position);
			holder.position = position;
			if (currentUser != null)
			{
				// A null name shows the secret_text string instead.
				if (currentUser.getReceiveusername() != null)
					holder.nameText.setText(currentUser.getReceiveusername().toString().trim());
				else
					holder.nameText.setText(R.string.secret_text);

				AppUtils.setVisibleIfOne(holder.certificationIcon, currentUser.getHeaderimagestatus());
				if (currentUser.getSex() != null)
				{
					// Sex "0" picks the male icon and any other value the female one; a null sex
					// leaves the icon as it was.
					if (currentUser.getSex().equals("0"))
					{
						Drawable drawable = getResources().getDrawable(R.drawable.male);
						holder.sexIcon.setImageDrawable(drawable);
					}
					else
					{
						Drawable drawable = getResources().getDrawable(R.drawable.female);
						holder.sexIcon.setImageDrawable(drawable);
					}
				}
				AppUtils.setDistanceText(holder.distanceText, currentUser.getDistance());
			}

			if (currentUser != null)
			{
				// The age label is calculateAge's result with the 岁 suffix, e.g. 25岁; a null
				// birthday or a null user shows secret_text.
				if (currentUser.getBirthday() != null)
					holder.ageText.setText(calculateAge(currentUser.getBirthday()) + "岁");
				else
					holder.ageText.setText(R.string.secret_text);
			}
			else
				holder.ageText.setText(R.string.secret_text);

			if (currentUser != null)
			{
				// An empty feelings status, as judged by AppUtils.isEmpty, also falls back to
				// secret_text.
				if (!AppUtils.isEmpty(currentUser.getFeelingsstatus()))
					holder.attributeText.setText(currentUser.getFeelingsstatus().toString().trim());
				else
					holder.attributeText.setText(R.string.secret_text);
			}
			else
				holder.attributeText.setText(R.string.secret_text);

			if (currentUser.getSelflabel() != null)
			{
				// Labels are comma separated and fill the views in order, e.g. "music,travel"
				// fills two and hides the third. An empty string splits into one empty label.
				String labels[] = currentUser.getSelflabel().split(",");
				holder.labelLayout.setVisibility(View.VISIBLE);
				holder.label1View.setVisibility(View.VISIBLE);
				if (labels.length == 1)
				{
					holder.label1View.setText(labels[0]);
					holder.label2View.setVisibility(View.GONE);
					holder.label3View.setVisibility(View.GONE);
				}
				else if (labels.length == 2)
				{
					holder.label1View.setText(labels[0]);
					holder.label2View.setText(labels[1]);
					holder.label2View.setVisibility(View.VISIBLE);
					holder.label3View.setVisibility(View.GONE);
				}
				else if (labels.length == 3)
				{
					holder.label1View.setText(labels[0]);
					holder.label2View.setText(labels[1]);
					holder.label3View.setText(labels[2]);
					holder.label2View.setVisibility(View.VISIBLE);
					holder.label3View.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// INVISIBLE rather than GONE keeps the label row's space in the layout when there
				// are no labels.
				holder.labelLayout.setVisibility(View.INVISIBLE);
				holder.label1View.setVisibility(View.GONE);
				holder.label2View.setVisibility(View.GONE);
				holder.label3View.setVisibility(View.GONE);
			}

			// The avatar address is the server base plus the user's headimage value, loaded with
			// the app-wide image options.
			String url = QuickTheFateRequestData.URL_BASET5 + currentUser.getHeadimage();
			ImageLoader.getInstance().displayImage(url, holder.headImage, AppState.getInstance().imageOptions);
			convertView.setClickable(true);
			// One listener serves every row and finds the row through the holder tag.
			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}

		/**
		 * Age in full years, so someone born 2000-12-31 counts as one year old on 2001-12-31.
		 */
		private int calculateAge(String dateOfBirth)
		{
			// A null or empty birthday, or one that does not parse as yyyy-MM-dd, falls through to
			// the fixed result 18.
			if (!StringUtils.isNullOrEmpty(dateOfBirth))
			{
				Date date = new Date();
				try
				{
					Date birthdayDate = dateFormat.parse(dateOfBirth);
					// The age is measured against the current time taken just above.
					return AppUtils.getAge(birthdayDate, date);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			return 18;
		}

		private GetUserRequest.LoginXlUserResponse userResponse;
		private Xluservo currentUser;
		private GetUserRequest userRequest;

		private View.OnClickListener itemClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag is the row's ViewHolder set in getView; a view without one is ignored.
				ViewHolder holder = (ViewHolder) v.getTag();
				if (holder != null)
				{
					int position = holder.position;
					Xluservo xluservo = users.get(position);
					// Shows dialog 1000 while the tapped user's full record is fetched, using the
					// signed-in user's id and the row's receiveuserid.
					showDialog(1000);
					requestUser(AppState.user.getUserid(), xluservo.getReceiveuserid());
				}
			}
		};

		private void requestUser(String userId, String otherUserId)
		{
			userRequest = new GetUserRequest(userId, otherUserId);
			userRequest.StartRequest(new ResultCallback()
			{
				@Override
				public void onResult(ResponseResult result)
				{
					// Only a success carrying a LoginXlUserResponse opens the details page;
					// anything else toasts the message.
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof GetUserRequest.LoginXlUserResponse)
					{
						userRequest = null;
						showDialog(1001);
						userResponse = (GetUserRequest.LoginXlUserResponse) result.getData();
						// Replaces the adapter's currentUser with the fetched record before
						// passing it on.
						currentUser = userResponse.getXluservo();
						openUserDetails(currentUser);
					}
					else
					{
						showDialog(1001);
						AppUtils.showCenterToastText(MyFocusActivity.this, result.getMsg());
					}
				}
			});
		}

		/** 打开用户详情页面 */
		private void openUserDetails(Xluservo xluservo)
		{
			Intent intent = new Intent(MyFocusActivity.this, UserDetailsLayoutActivity.class);
			// The user travels as the "xluservo" extra, so Xluservo must be Serializable or
			// Parcelable for putExtra to accept it.
			intent.putExtra("xluservo", xluservo);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// setFlags replaces the flags added on the line above, so the intent ends up with
			// FLAG_ACTIVITY_CLEAR_TOP alone.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key finishes through closeActivity and returns false without calling super;
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeActivity();
			return false;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Only the title bar's left button is handled; other clicks do nothing.
			case R.id.left_btn:
				closeActivity();
				break;
		}
	}
}
