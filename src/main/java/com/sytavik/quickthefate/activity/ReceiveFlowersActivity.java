/*
 * Lists the users who sent flowers to the current user and opens a chosen sender's full profile.
 * onCreate starts ReceiveFlowersRequest for the logged-in user id. On success the senders are
 * appended to flowers and FlowerAdapter renders one row for each, while an empty result shows
 * emptyTextView in place of the list. Each row carries a click listener that reads the row
 * position from its ViewHolder tag, fetches that user with GetUserRequest and starts
 * UserDetailsLayoutActivity with the returned Xluservo.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytavik.quickthefate.AppState;
import com.common.Log.Logger;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.model2.Xluservo4ReceiveFlower;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.GetUserRequest.LoginXlUserResponse;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.ReceiveFlowersRequest;
import com.sytavik.quickthefate.request.ReceiveFlowersRequest.GetSendFlowerUserListResponse;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 *  收到的花朵
 *
 */
public class ReceiveFlowersActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView titleView;
	private ImageButton backButton;
	private TextView emptyTextView;
	private ListView listView;
	private FlowerAdapter flowerAdapter;
	private GetSendFlowerUserListResponse flowersResponse;
	private ReceiveFlowersRequest flowersRequest;
	/**
	 * Shared by the adapter and the click handlers, which index into it by row position; it is
	 * only appended to, after a successful load.
	 */
	private List<Xluservo4ReceiveFlower> flowers = new ArrayList<Xluservo4ReceiveFlower>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses my_focus_layout, whose textview and dynamic_message_listview serve as the empty
		// message and the list.
		setContentView(R.layout.my_focus_layout);
		showDialog(1000);
		initViews();
		loadFlowers(AppState.user.getUserid());
	}
	
	public void initViews(){
		backButton = (ImageButton) findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.flowers_total_text);
		
		emptyTextView = (TextView) findViewById(R.id.textview);
		emptyTextView.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.dynamic_message_listview);
		flowerAdapter = new FlowerAdapter();
		listView.setAdapter(flowerAdapter);
	}
	
	private void loadFlowers(String userid){
		flowersRequest = new ReceiveFlowersRequest(userid);
		flowersRequest.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				// Success needs a non-null body of the expected response type; anything else falls
				// through to the branch that shows the server message.
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof GetSendFlowerUserListResponse) {
					flowersRequest = null;
					flowersResponse = (GetSendFlowerUserListResponse) result.getData();
					showDialog(1001);
					// A null or empty list puts text52 in emptyTextView and hides the list.
					if (flowersResponse.getList() != null && flowersResponse.getList().size() > 0) {
						Logger.error("kevin_response", "resUser.size() == " + flowersResponse.getList().size());
						flowers.addAll(flowersResponse.getList());
						flowerAdapter.notifyDataSetChanged();
						emptyTextView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else {
						emptyTextView.setVisibility(View.VISIBLE);
						emptyTextView.setText(R.string.text52);
						listView.setVisibility(View.GONE);
					}
				}
				else {
					showDialog(1001);
					AppUtils.showCenterToastText(ReceiveFlowersActivity.this, result.getMsg());
					Logger.error("kevin_response", "--------------->failed");
				}
			}
		});
	}

	public void goBack(){
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the details screen by user id alone, whereas row taps set up in getView fetch the
		// full user first.
		String targetUserId = flowers.get(position).getUserid();
		Intent intent = new Intent(this, UserDetailsLayoutActivity.class);
		intent.putExtra("userId", targetUserId);
		startActivity(intent);
	}
	
	/**
	 * 适配器
	 *
	 */
	private class FlowerAdapter extends BaseAdapter{

		private Xluservo4ReceiveFlower flower;
		private GetUserRequest userRequest;
		private LoginXlUserResponse loginResponse;
		@Override
		public int getCount() {
			// A null or empty list gives zero rows.
			if (flowers!= null && flowers.size() > 0) {
				return flowers.size();
			}else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (flowers == null || flowers.size() == 0) {
				return "";
			}else {
				return flowers.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated once, and its child views are cached in a ViewHolder stored as
			// the row's tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(ReceiveFlowersActivity.this).inflate(R.layout.receive_flowers_cell, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				//以下是做viewholder优化
				viewHolder = new ViewHolder();
				viewHolder.headImage = (CircleImageView) convertView.findViewById(R.id.contactlistview_imgview);
				viewHolder.certificationView = (ImageView) convertView.findViewById(R.id.certification_imageview);
				viewHolder.sexView = (ImageView) convertView.findViewById(R.id.sex_view);
				viewHolder.usernameView = (TextView) convertView.findViewById(R.id.username_view);
				viewHolder.focusStateView = (TextView) convertView.findViewById(R.id.focus_state);
				viewHolder.ageView = (TextView) convertView.findViewById(R.id.age_view);
				viewHolder.messageView = (TextView) convertView.findViewById(R.id.my_message);
				viewHolder.attributeView = (TextView) convertView.findViewById(R.id.people_attribute_view);
				viewHolder.receiveFlowersView = (TextView) convertView.findViewById(R.id.receive_flowers_view);
				viewHolder.distanceView = (TextView) convertView.findViewById(R.id.distance_view);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			flower = flowers.get(position);
			// Updated on every bind so that a recycled row's click handler reads the row it now
			// shows, not the one it was created for.
			viewHolder.position = position;
			//加载男女图标
			if (flower != null && flower.getSex() != null) {
				// "0" selects the male icon and any other non-null value the female icon; a null
				// sex leaves whatever icon the recycled row already had.
				if (flower.getSex().equals("0")) {	//男
					Drawable sexDrawable = getResources().getDrawable(R.drawable.male);
					viewHolder.sexView.setImageDrawable(sexDrawable);
				}else {
					Drawable sexDrawable = getResources().getDrawable(R.drawable.female);
					viewHolder.sexView.setImageDrawable(sexDrawable);
				}
			}
			
			//加载年龄
			if (flower != null) {
				if (flower.getAge() != null) {
					// A known age is shown with a suffix; missing values fall back to secret_text
					// here and in the fields below.
					viewHolder.ageView.setText(flower.getAge()+"岁");
				}else {
					viewHolder.ageView.setText(R.string.secret_text);
				}
			}else {
				viewHolder.ageView.setText(R.string.secret_text);
			}
			
			//加载用户名
			if (flower != null) {
				if (flower.getUsername() != null) {
					viewHolder.usernameView.setText(flower.getUsername().toString().trim());
				}else {
					viewHolder.usernameView.setText(R.string.secret_text);
				}
			}else {
				viewHolder.usernameView.setText(R.string.secret_text);
			}
			
			//加载感情状态
			if (flower != null) {
				if (flower.getFeelingsstatus() != null) {
					viewHolder.attributeView.setText(flower.getFeelingsstatus().toString().trim());
				}else {
					viewHolder.attributeView.setText(R.string.secret_text);
				}
			}else {
				viewHolder.attributeView.setText(R.string.secret_text);
			}
			
			//加载距离
			if (flower != null) {
				// The distance is turned into a string with + "" and handed to
				// AppUtils.setDistanceText.
				AppUtils.setDistanceText(viewHolder.distanceView, flower.getDistance() + "");
			}
			
			//加载赠送红花
			if (flower != null) {
				// The flower line needs a create time and a flowerstotal above zero. The time is
				// turned into an elapsed-time string using the stored offset, placed with
				// flowercount into text39, and rendered as HTML.
				if (flower.getCreatetime() != null && flower.getFlowerstotal() > 0) {
					String timeString = AppUtils
							.formatTimeAgoParsed(flower.getCreatetime(), flower.getTimeoffset());
					viewHolder.receiveFlowersView.setText(Html.fromHtml(String.format(getString(R.string.text39), timeString, flower.getFlowercount())));
				}else {
					viewHolder.receiveFlowersView.setText(R.string.secret_text);
				}
			}else {
				viewHolder.attributeView.setText(R.string.secret_text);
			}
			
			AppUtils.setVisibleIfOne(viewHolder.certificationView, flower.getHeaderimagestatus());
			// The head image URL is the base URL plus the sender's headimage, loaded with the
			// shared imageOptions.
			ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_BASET5 + flower.getHeadimage(), viewHolder.headImage, AppState.getInstance().imageOptions);
			convertView.setClickable(true);
			// One listener serves every row and tells them apart by the ViewHolder in the tag.
			convertView.setOnClickListener(clickListener);
			return convertView;
		}

		//点击事件
		private View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the ViewHolder set in getView, and its position indexes into flowers.
				ViewHolder holder = (ViewHolder) v.getTag();
				if (holder != null) {
					int position = holder.position;
					Xluservo4ReceiveFlower flower = flowers.get(position);
					showDialog(1000);
					requestUserDetail(AppState.user.getUserid(), flower.getUserid());
				}
			}
		};
				
		private class ViewHolder{
			public int position;
			public CircleImageView headImage;
			public TextView usernameView;
			public ImageView sexView;
			public ImageView certificationView;
			public TextView ageView;
			public TextView messageView;
			public TextView focusStateView;
			public TextView attributeView;
			public TextView distanceView;
			public TextView receiveFlowersView;
		}
		
		/**
		 * 请求用户详细资料
		 */
		private void requestUserDetail(String userid, String targetUserId){
			// Asks for targetUserId's profile on behalf of the current user; success clears the
			// request and opens the details screen, and failure shows the server message.
			userRequest = new GetUserRequest(userid, targetUserId);
			userRequest.StartRequest(new ResultCallback() {
				
				@Override
				public void onResult(ResponseResult result) {
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof LoginXlUserResponse) {
						userRequest = null;
						showDialog(1001);
						loginResponse = (LoginXlUserResponse) result.getData();
						Xluservo user = loginResponse.getXluservo();
						openUserDetails(user);
					}
					else {
						showDialog(1001);
						AppUtils.showCenterToastText(ReceiveFlowersActivity.this, result.getMsg());
					}
				}
			});
		}
		
		/**
		 * 进入详情页面
		 */
		private void openUserDetails(Xluservo user){
			Intent intent = new Intent(ReceiveFlowersActivity.this, UserDetailsLayoutActivity.class);
			// Passes the whole Xluservo as an extra. setFlags after addFlags replaces all flags,
			// leaving only FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an already
			// running UserDetailsLayoutActivity in the task.
			intent.putExtra("xluservo", user);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

}
