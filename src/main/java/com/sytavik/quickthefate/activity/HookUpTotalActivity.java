/*
 * Shows the list of users returned by HookUpTotalRequest for the signed-in user, and opens the
 * detail page of any user tapped in that list. onCreate builds the views and starts the load. A
 * successful response is appended to the shared users list, and the list view or the empty message
 * is shown depending on whether any rows arrived. UserListAdapter binds each row from users by
 * position and stores its holder as the row tag. A row click looks its user up through the
 * holder's position, fetches the full record with GetUserRequest, then starts
 * UserDetailsLayoutActivity with it.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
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
import com.sytavik.quickthefate.request.GetUserRequest.LoginXlUserResponse;
import com.sytavik.quickthefate.request.HookUpTotalRequest;
import com.sytavik.quickthefate.request.HookUpTotalRequest.GetUserListResponse;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 牵线统计 
 */
@Deprecated
public class HookUpTotalActivity extends RootActivity implements OnClickListener{

	private ImageButton leftButton;
	
	private TextView titleView;
	
	private TextView emptyView;
	
	private ListView listView;

	/**
	 * Holds the list request while it runs; it is set back to null only when a successful response
	 * arrives.
	 */
	private HookUpTotalRequest request;
	
	private GetUserListResponse response;
	
	/**
	 * Backing list shared by the adapter and the row click listener. Results are added with addAll
	 * and never cleared, so each successful load appends to what is already there.
	 */
	private List<Xluservo> users = new ArrayList<Xluservo>();
	
	private UserListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_focus_layout);
		
		// showDialog(1000) is called before the request starts, and both branches of the callback
		// later call showDialog(1001).
		showDialog(1000);
	
		initViews();
		
		// AppState.user must already be set here, because its id is sent with the request.
		loadUsers(AppState.user.getUserid());
	}

	public void initViews(){
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.hookup_total_text);
		
		emptyView = (TextView) findViewById(R.id.textview);
		emptyView.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.dynamic_message_listview);
		adapter = new UserListAdapter();
		listView.setAdapter(adapter);
	}
	
	private void loadUsers(String userid){
		request = new HookUpTotalRequest(userid);
		request.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				// Success needs a non-null payload of type GetUserListResponse. Any other result,
				// including a success carrying another type, falls to the toast of
				// result.getMsg().
				if(result.isSuccess() && result.getData() != null && result.getData() instanceof GetUserListResponse){
					request = null;
					response = (GetUserListResponse)result.getData();
					
					showDialog(1001);
					// A null or empty list hides the list and shows the text53 message instead.
					// For example, a response with 0 users leaves listView GONE and emptyView
					// VISIBLE.
					if(response.getList() != null && response.getList().size() > 0){
						users.addAll(response.getList());
						adapter.notifyDataSetChanged();
						
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(R.string.text53);
						listView.setVisibility(View.GONE);
					}
					
				}else{
					showDialog(1001);
					AppUtils.showCenterToastText(HookUpTotalActivity.this, result.getMsg());
				}
			}
		});
	}
	
	public void closeActivity(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns false; every other key is handled by the
		// superclass.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			closeActivity();
			break;
		}
	}

	private class UserListAdapter extends BaseAdapter{
		
		/**
		 * Pattern that calculateAge expects birthdays to follow, e.g. "1990-05-20".
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * Set to the row being bound in getView; requestUser's callback also replaces it with the
		 * fetched user before opening the detail page.
		 */
		private Xluservo currentUser;

		private GetUserRequest request;
		
		private GetUserRequest.LoginXlUserResponse loginResponse;

		@Override
		public int getCount() {
			return users != null && users.size() > 0 ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns an empty string instead of a user when the list is empty.
			return users == null || users.size() == 0 ? "" : users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HookUpViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(HookUpTotalActivity.this).inflate(R.layout.receive_flowers_cell, null);
				// AbsListView.LayoutParams is set by hand because the row is inflated with a null
				// parent, so it gets no list layout params of its own.
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
				holder = new HookUpViewHolder();
				holder.avatarView = (CircleImageView) convertView.findViewById(R.id.contactlistview_imgview);
				holder.certificationView = (ImageView) convertView.findViewById(R.id.certification_imageview);
				holder.sexView = (ImageView) convertView.findViewById(R.id.sex_view);
				holder.usernameView = (TextView) convertView.findViewById(R.id.username_view);
				holder.focusStateView = (TextView) convertView.findViewById(R.id.focus_state);
				holder.ageView = (TextView) convertView.findViewById(R.id.age_view);
				holder.messageView = (TextView) convertView.findViewById(R.id.my_message);
				holder.attributeView = (TextView) convertView.findViewById(R.id.people_attribute_view);
				holder.flowersView = (TextView) convertView.findViewById(R.id.receive_flowers_view);
				holder.distanceView = (TextView) convertView.findViewById(R.id.distance_view);
				
				// The holder is kept as the row tag; itemClickListener reads it back to find the
				// tapped user.
				convertView.setTag(holder);
				
			}else{
				holder = (HookUpViewHolder) convertView.getTag();
			}
			
			currentUser = users.get(position);
			// Rows are recycled, so the position is rewritten on every bind to keep clicks
			// pointing at the user now shown.
			holder.position = position;
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			
			String time = dateFormat.format(new Date());
			
			if(currentUser != null && currentUser.getSex() != null){
				// A sex of "0" gets the male icon and any other non-null value gets the female
				// icon. When sex is null, the icon is left untouched.
				if(currentUser.getSex().equals("0")){
					//如果是 男 的话
					Drawable drawable = getResources().getDrawable(R.drawable.male);
					holder.sexView.setImageDrawable(drawable);
				}else{
					//如果是 女 的话
					Drawable drawable = getResources().getDrawable(R.drawable.female);
					holder.sexView.setImageDrawable(drawable);
				}
			}
			

			//设置年龄 从出生日期中计算出来。
			if(currentUser != null){
				if(currentUser.getBirthday() != null){
					// The age comes from calculateAge and has "岁" appended. A missing birthday
					// shows secret_text instead.
					holder.ageView.setText(calculateAge(currentUser.getBirthday()) + "岁");
				}else{
					holder.ageView.setText(R.string.secret_text);
				}
			}else{
				holder.ageView.setText(R.string.secret_text);
			}

			if(currentUser != null){
				if(currentUser.getUsername() != null){
					holder.usernameView.setText(currentUser.getUsername().toString().trim());
				}else{
					holder.usernameView.setText(R.string.secret_text);
				}
			}else{
				holder.usernameView.setText(R.string.secret_text);
			}
			
			if(currentUser != null){
				if(currentUser.getFeelingsstatus() != null){
					holder.attributeView.setText(currentUser.getFeelingsstatus().toString().trim());
				}else{
					holder.attributeView.setText(R.string.secret_text);
				}
			}else{
				holder.attributeView.setText(R.string.secret_text);
			}

			// AppUtils.setVisibleIfOne sets the certification badge's visibility from
			// getHeaderimagestatus().
			AppUtils.setVisibleIfOne(holder.certificationView, currentUser.getHeaderimagestatus());
			
			// The avatar URL is URL_BASET5 followed by the user's headimage value, loaded with the
			// app-wide imageOptions.
			ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_BASET5 + currentUser.getHeadimage(), holder.avatarView, AppState.getInstance().imageOptions);
			
			
			
			convertView.setClickable(true);
			// The listener is set on the whole row, whose tag is the HookUpViewHolder.
			convertView.setOnClickListener(itemClickListener);
			
			return convertView;
		}
		
		//进行 item 的点击事件，进入 点击 某一个用户的 资料页面
		private OnClickListener itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				HookUpViewHolder contactcell9ViewHolder = (HookUpViewHolder) v.getTag();
				
				if (contactcell9ViewHolder != null) {
					int i = contactcell9ViewHolder.position;
					Xluservo item = users.get(i);
					
					// As with the list load, showDialog(1000) comes before the request and
					// showDialog(1001) is called in its callback.
					showDialog(1000);
					
					// Sends the signed-in user's id together with the id of the tapped user.
					requestUser(AppState.user.getUserid(), item.getUserid());
				}
			}
		};
		
		//计算出年龄
		private int calculateAge(String birthday){
			// Value returned when the birthday string is empty or cannot be parsed.
			int age = 18;
			if (!StringUtils.isEmpty(birthday)) {
				Date now = new Date();
				try {
					// A string that does not match yyyy-MM-dd throws ParseException, which is
					// caught below, so age stays 18.
					Date date = format.parse(birthday);
					
					// The age in full years. A birthday that fails to parse, or an empty one,
					// gives the default of 18.
					age = AppUtils.getAge(date, now);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return age;
		}
		
		//跳去 某一个人的资料页面
		private void requestUser(String userid, String currentUserId) {
			request = new GetUserRequest(userid, currentUserId);
			request.StartRequest(new ResultCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof LoginXlUserResponse) {
						request = null;
						
						showDialog(1001);
						
						loginResponse = (LoginXlUserResponse) result.getData();
						// The fetched record replaces currentUser and is the one passed to the
						// detail page, not the list entry.
						currentUser = loginResponse.getXluservo();
						
						openUserDetail(currentUser);
					} else {
						showDialog(1001);
						AppUtils.showCenterToastText(HookUpTotalActivity.this, result.getMsg());
					}
				}
			});
		}
		
		//跳转到用户信息页面
		private void openUserDetail(Xluservo xluservo) {
			Intent intent = new Intent(HookUpTotalActivity.this, UserDetailsLayoutActivity.class);
			// putExtra accepts an Xluservo here, so the type is Serializable or Parcelable, and
			// the detail page reads it back under the key "xluservo".
			intent.putExtra("xluservo", xluservo);
			
			// With FLAG_ACTIVITY_CLEAR_TOP, an instance of UserDetailsLayoutActivity already in
			// the task is reused, and the activities above it are finished.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
		}
		
		/**
		 * Caches a row's child views; position is the index into users that the row currently
		 * shows.
		 */
		private class HookUpViewHolder{
			
			public CircleImageView avatarView;

			public ImageView sexView;

			public TextView usernameView;

			public TextView ageView;

			public TextView attributeView;

			public TextView flowersView;
			// 与该用户之间的距离
			public TextView distanceView;
			
			public TextView focusStateView;

			public TextView messageView;
			
			public ImageView certificationView;
			
			public int position;
		}
	}
}
