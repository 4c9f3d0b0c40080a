/*
 * Lists the users returned by ReadMyRequest for the current user. An empty message is shown when
 * that list is empty or null. Tapping a row fetches that user's full record with GetUserRequest
 * and opens UserDetailsLayoutActivity with it. onCreate starts the request before initViews builds
 * the adapter and empty view, and the callback uses both, so the result must arrive after
 * initViews has run. AppState.user must be set, since its id is read without a null check.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.ReadMyRequest;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReadMyActivity extends RootActivity implements OnClickListener{

	private ReadMyRequest request;
	private ReadMyRequest.GetUserListResponse response;
	private ImageButton backButton;
	private TextView titleView;
	private TextView emptyView;
	private ListView listView;

	private UserListAdapter adapter;
	/**
	 * Backing list for the adapter; the list callback only appends to it.
	 */
	private List<Xluservo> users = new ArrayList<Xluservo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_focus_layout);
		showDialog(1000);
		loadReadMyList(AppState.user.getUserid());
		initViews();
	}
	
	public void initViews(){
		backButton = (ImageButton)findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.read_my_text);
		
		emptyView = (TextView)findViewById(R.id.textview);
		emptyView.setVisibility(View.GONE);
		
		listView = (ListView)findViewById(R.id.dynamic_message_listview);
		adapter = new UserListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting the header count maps the list position into users; with no headers
				// the position is unchanged.
				Object object = adapter.getItem(position - listView.getHeaderViewsCount());
				if (object != null && object instanceof Xluservo) {
					Xluservo user = (Xluservo) object;
					loadUserInfo(AppState.user.getUserid(), user.getUserid());
				}
			}
		});
	}
	
	private void loadReadMyList(String userId){
		request = new ReadMyRequest(userId);
		request.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess() && result.getData() != null && result.getData() instanceof ReadMyRequest.GetUserListResponse) {
					// The request reference is cleared only on success.
					request = null;
					response = (ReadMyRequest.GetUserListResponse) result.getData();
					showDialog(1001);
					if (response.getList() != null && response.getList().size() > 0) {
						// addAll appends, so a second successful load would show each user twice.
						users.addAll(response.getList());
						adapter.notifyDataSetChanged();
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(R.string.text46);
						listView.setVisibility(View.GONE);
					}
				}else{
					showDialog(1001);
					AppUtils.showCenterToastText(ReadMyActivity.this, result.getMsg());
				}
			}
		});
	}
	
	private void loadUserInfo(String userid, String objectid){
		GetUserRequest mRequest = new GetUserRequest(userid, objectid);
		mRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess() && result.getData() != null && result.getData() instanceof GetUserRequest.LoginXlUserResponse) {
					showDialog(1001);
					GetUserRequest.LoginXlUserResponse response = (GetUserRequest.LoginXlUserResponse) result.getData();
					Xluservo xluservo = response.getXluservo();
					openUserDetails(xluservo);
				}else{
					showDialog(1001);
					AppUtils.showCenterToastText(ReadMyActivity.this, result.getMsg());
				}
			}
		});
	}
	
	private void openUserDetails(Xluservo xluservo){
		Intent intent = new Intent(ReadMyActivity.this, UserDetailsLayoutActivity.class);
		intent.putExtra("xluservo", xluservo);
		// setFlags replaces the whole flag set with FLAG_ACTIVITY_CLEAR_TOP, which brings an
		// existing UserDetailsLayoutActivity in the task forward by closing the activities above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void goBack(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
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
	
	private class UserListAdapter extends BaseAdapter{
		
		/**
		 * One formatter per adapter, used only from getView, where it is called on the UI thread;
		 * birthdays are expected as "yyyy-MM-dd".
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * Reassigned on each getView call to the row's user, so it holds only the last row drawn.
		 */
		private Xluservo currentUser;
		
		@Override
		public int getCount() {
			return users != null && users.size() > 0 ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return users != null && users.size() > 0 ? users.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UserViewHolder holder;
			// Row views are inflated once and then reused through the tag-held holder, so every
			// field below must be set on each call or it keeps the previous row's value.
			if (convertView == null) {
				convertView = LayoutInflater.from(ReadMyActivity.this).inflate(R.layout.read_my_cell, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				holder = new UserViewHolder();
				holder.headImage = (CircleImageView)convertView.findViewById(R.id.head_image);
				holder.certificationView = convertView.findViewById(R.id.certification_imageview);
				holder.usernameView = (TextView)convertView.findViewById(R.id.username_view);
				holder.sexView = (ImageView)convertView.findViewById(R.id.sex_view);
				holder.ageView = (TextView)convertView.findViewById(R.id.age_view);
				holder.peopleAttributeView = (TextView)convertView.findViewById(R.id.people_attribute_view);
				holder.accessTimeView = (TextView)convertView.findViewById(R.id.access_time_view);
				holder.distanceView = (TextView)convertView.findViewById(R.id.distance_view);
				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}
			
			currentUser = users.get(position);
			holder.position = position;
			if (currentUser!=null && currentUser.getSex()!=null) {
				// "0" shows the male icon and any other non-null value shows the female icon; a
				// null sex leaves a recycled row's old icon in place.
				if (currentUser.getSex().equals("0")) {
					Drawable drawable= getResources().getDrawable(R.drawable.male);
					holder.sexView.setImageDrawable(drawable);
				} else {
					Drawable drawable= getResources().getDrawable(R.drawable.female);
					holder.sexView.setImageDrawable(drawable);
				}
			}
			if (currentUser!=null) {
				if (currentUser.getBirthday()!=null) {
					// For example, a birthday of 1990-05-20 read on 2024-03-01 shows "33岁"; the
					// month and day are counted.
					holder.ageView.setText(calculateAge(currentUser.getBirthday())+"岁");
				}else {
					holder.ageView.setText(R.string.secret_text);
				}
			}else {
				holder.ageView.setText(R.string.secret_text);
			}
			if (currentUser!=null) {
				if (currentUser.getFeelingsstatus()!=null) {
					holder.peopleAttributeView.setText(currentUser.getFeelingsstatus().toString().trim());
				}else {
					holder.peopleAttributeView.setText(R.string.secret_text);
				}
			}else {
				holder.peopleAttributeView.setText(R.string.secret_text);
			}
			if (currentUser!=null) {
				if (currentUser.getUsername()!=null) {
					holder.usernameView.setText(currentUser.getUsername().toString().trim());
				}else {
					holder.usernameView.setText(R.string.secret_text);
				}
			}else {
				holder.usernameView.setText(R.string.secret_text);
			}
			if (currentUser!=null) {
				// Whether the time is shown depends on starttime, while the text itself is built
				// from createtime and timeoffset.
				if (currentUser.getStarttime()!=null) {
					AppUtils.setVisibilityIfChanged(holder.accessTimeView, View.VISIBLE);
					String createTime = AppUtils.formatTimeAgoParsed(currentUser.getCreatetime(), String.valueOf(currentUser.getTimeoffset()));
					holder.accessTimeView.setText(createTime);
				}else {
					AppUtils.setVisibilityIfChanged(holder.accessTimeView, View.GONE);
				}
			}else {
				AppUtils.setVisibilityIfChanged(holder.accessTimeView, View.GONE);
			}
			if (currentUser!=null) {
				AppUtils.setDistanceText(holder.distanceView, currentUser.getDistance());
			} else {
				// A null user shows the default text followed by "km".
				holder.distanceView.setText(getResources().getString(R.string.default_text)+"km");
			}
			if (currentUser!=null) {
				AppUtils.setVisibleIfOne(holder.certificationView, currentUser.getHeaderimagestatus());	
			}else {
				AppUtils.setVisibilityIfChanged(holder.certificationView, View.GONE);
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The avatar URL is the base URL followed by headimage.
			imageLoader.displayImage(QuickTheFateRequestData.URL_BASET5+currentUser.getHeadimage(), holder.headImage, AppState.getInstance().imageOptions);
			return convertView;
		}
		
		/**
		 * 获取年龄
		 * @param birthday 生日
		 */
		private int calculateAge(String birthday) { 
			// An empty birthday gives 18, and so does a parse failure after the catch below.
			if (StringUtils.isEmpty(birthday)) {
				return 18;
			}
			Date now = new Date(); 
			Date birthDay = null;
			try {
				// DateFormat.parse reads from the start of the string and ignores trailing text,
				// so "1990-05-20 10:00" parses as that day.
				birthDay = dateFormat.parse(birthday);
				return AppUtils.getAge(birthDay, now); 
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			return 18;
		}
	
		/**
		 * Cached child views of one row, stored in the row's tag so findViewById runs only when
		 * the row is inflated.
		 */
		private class UserViewHolder {
			public CircleImageView headImage;
			public View certificationView;
			public TextView usernameView;
			public ImageView sexView;
			public TextView ageView;
			public TextView peopleAttributeView;
			public TextView accessTimeView;
			public TextView distanceView;
			public int position;
		}
	}
}
