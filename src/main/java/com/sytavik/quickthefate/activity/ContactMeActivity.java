/*
 * Shows the users who contacted the logged-in user, fetched with ContactPersonRequest when the
 * screen opens. Results fill contactUsers, which the inner UserListAdapter reads directly for
 * every row; an empty or missing list hides the ListView and shows a text message instead. Each
 * row's evaluation layout opens CharmEvaluationLayoutActivity for result with request code 257,
 * and onActivityResult reloads the list when that returns RESULT_OK, so the evaluated state
 * refreshes. Tapping a row body fetches the full profile with GetUserRequest and opens
 * UserDetailsLayoutActivity with it.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.ContactPersonRequest;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**联系我的界面
 */
public class ContactMeActivity extends RootActivity implements View.OnClickListener {
	/**标题栏的View**/
	private TextView titleView;
	/**返回按钮**/
	private ImageButton leftButton;
	/**用来存放联系我头像的列表**/
	private ListView listView;
	/**这是列表的空背景**/
	private TextView emptyTextView;
	/**跟我联系的人的请求**/
	private ContactPersonRequest contactRequest;
	/**存放跟我联系过的人**/
	private List<Xluservo> contactUsers=new ArrayList<>();
	/**定义一个ListView的适配器**/
	private UserListAdapter userAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_focus_layout);
		// showDialog(1000) here is followed by showDialog(1001) in both branches of the
		// loadContacts callback.
		showDialog(1000);
		// The callback uses listView, userAdapter and emptyTextView, which initViews creates only
		// after this call, so the result must not be delivered before onCreate returns.
		loadContacts(AppState.user.getUserid());
		initViews();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// 257 matches the request code used when a row's evaluation layout starts
		// CharmEvaluationLayoutActivity; reloading pulls fresh isevaluate values for the row
		// labels.
		if (resultCode==RESULT_OK&&requestCode==257) {
			loadContacts(AppState.user.getUserid());
		}
	};
	public void initViews(){
		leftButton=(ImageButton)findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView=(TextView)findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.contact_me_text);
		emptyTextView=(TextView)findViewById(R.id.textview);
		listView=(ListView)findViewById(R.id.dynamic_message_listview);
		// The adapter has no list of its own and reads contactUsers, so changing that list and
		// calling notifyDataSetChanged is what refreshes the rows.
		userAdapter=new UserListAdapter();
		listView.setAdapter(userAdapter);
	}
	
	/**加载联系过我的人**/
	private void loadContacts(String userid){
		// Kept in a field while pending; only the success branch below clears it.
		contactRequest=new ContactPersonRequest(userid);
		contactRequest.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult responseResult) {
				// Any failure, including a success whose data is missing or of another type, takes
				// the else branch and shows the response message.
				if (responseResult.isSuccess()&&responseResult.getData()!=null&&responseResult.getData() instanceof ContactPersonRequest.GetUserListResponse) {
					contactRequest=null;
					ContactPersonRequest.GetUserListResponse contactResponse=(ContactPersonRequest.GetUserListResponse) responseResult.getData();
					showDialog(1001);
					// Old rows are replaced only when the new list has entries; on an empty result
					// contactUsers keeps its previous contents while the ListView is hidden.
					if (contactResponse.getList()!=null&&contactResponse.getList().size()>0) {
						contactUsers.clear();
						contactUsers.addAll(contactResponse.getList());
						userAdapter.notifyDataSetChanged();
						listView.setAdapter(userAdapter);
						emptyTextView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else {
						emptyTextView.setVisibility(View.VISIBLE);
						emptyTextView.setText(R.string.text48);
						listView.setVisibility(View.GONE);
					}
				}else {
					showDialog(1001);
					AppUtils.showCenterToastText(ContactMeActivity.this, responseResult.getMsg());
				}
			}
		});
	}
	public void closeActivity(){
		finish();
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean actionRetval = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		} else {
			actionRetval = super.onKeyDown(keyCode, event);
		}
		return actionRetval;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn://关闭当前界面
			closeActivity();
			break;

		default:
			break;
		}
	}
	/**列表的适配器UserListAdapter**/
	private class UserListAdapter extends BaseAdapter {
		private Xluservo selectedUser;//当前行或被选中的用户
		@Override
		public int getCount(){
			// A null or empty list gives zero rows, so getView is not called and getItem's null
			// return is not reached through the list.
			if (contactUsers==null||contactUsers.size()<=0) {
				return 0;
			}
		    return contactUsers.size();
		}

		@Override
		public Object getItem(int position) {
			if (contactUsers==null||contactUsers.size()==0) {
				return null;
			}
			return contactUsers.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int postion,View convertView,ViewGroup parent){
			//如果view为空，那么就实例化一个view的布局
			ViewHolder holder;
			// The layout is inflated only for a new view. A recycled view brings back the holder
			// from its tag, so each field below has to be set again on every bind or the previous
			// row's data stays visible.
			if (convertView==null) {
				convertView=LayoutInflater.from(ContactMeActivity.this).inflate(R.layout.contact_me_cell, null);
				convertView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
				holder=new ViewHolder();
				holder.headImage=(CircleImageView)convertView.findViewById(R.id.head_imgeview);
				holder.certificationView=(ImageView)convertView.findViewById(R.id.certification_imageview);
				holder.evaluationLayout=(RelativeLayout)convertView.findViewById(R.id.rl_evaluation);
				holder.sexView=(ImageView)convertView.findViewById(R.id.sex_view);
				holder.usernameView=(TextView)convertView.findViewById(R.id.username_view);
				holder.focusStateView=(TextView)convertView.findViewById(R.id.focus_state);
				holder.ageView=(TextView)convertView.findViewById(R.id.age_view);
				holder.myMessageView=(TextView)convertView.findViewById(R.id.my_message);
				holder.feelingsView=(TextView)convertView.findViewById(R.id.people_attribute_view);
				holder.labelLayout=(LinearLayout)convertView.findViewById(R.id.label_layout);
				holder.label1View=(TextView)convertView.findViewById(R.id.lable_view);
				holder.label2View=(TextView)convertView.findViewById(R.id.lable1_view);
				holder.label3View=(TextView)convertView.findViewById(R.id.lable2_view);
				holder.distanceView=(TextView)convertView.findViewById(R.id.distance_view);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			selectedUser=contactUsers.get(postion);
			// The row index is stored twice: in the holder for the row click, and as the
			// evaluation layout's tag for the evaluation click. Both listeners look up
			// contactUsers at click time instead of capturing selectedUser, which later binds
			// overwrite.
			holder.position=postion;
			holder.evaluationLayout.setTag(Integer.valueOf(postion));
			if (selectedUser!=null) {
				 //获取用户昵称
				 if (selectedUser.getUsername()!=null) {
					 holder.usernameView.setText(selectedUser.getUsername().toString().trim());
				 }else {
					 holder.usernameView.setText(R.string.secret_text);
				 }
				   //显示认证的状态
			       AppUtils.setVisibleIfOne(holder.certificationView, selectedUser.getHeaderimagestatus());
				   //显示用户性别	
				 if (selectedUser.getSex()!=null) {
				    // Sex "0" shows the male icon; any other non-null value shows the female icon.
				    if (selectedUser.getSex().equals("0")) {//男
				        Drawable drawable1=getResources().getDrawable(R.drawable.male);
				        holder.sexView.setImageDrawable(drawable1);
				    }else {//女
				    	Drawable drawable2=getResources().getDrawable(R.drawable.female);
				    	holder.sexView.setImageDrawable(drawable2);
				    }
			     }
				 //获取距离
				 AppUtils.setDistanceText(holder.distanceView, selectedUser.getDistance());
			}
			
			if (selectedUser!=null) {
				//显示年龄
				  if (selectedUser.getAge()!=null) {
					  holder.ageView.setText(selectedUser.getAge()+"岁");
				  }else {
					  holder.ageView.setText(R.string.secret_text);
				  }
      		}else {
      			holder.ageView.setText(R.string.secret_text);
      		}
			
			if (selectedUser!=null) {
				// Only "1" counts as evaluated and hides the message view; any other value, null
				// included, shows "去评价" with the message view and the btn_bg background.
				if ("1".equals(selectedUser.getIsevaluate())) {
					holder.focusStateView.setText("已评价");
					holder.myMessageView.setVisibility(View.GONE);
					holder.focusStateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_green));
				}else {
					holder.focusStateView.setText("去评价");
					holder.myMessageView.setVisibility(View.VISIBLE);
					holder.focusStateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
				}
				//评价用户的点击事件
				holder.evaluationLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ContactMeActivity.this,CharmEvaluationLayoutActivity.class);
						// The cast unboxes the Integer tag set during this bind, so a recycled
						// view opens evaluation for the user it currently shows.
						intent.putExtra("sex", contactUsers.get((int)v.getTag()).getSex());
						intent.putExtra("haveEvaluated", contactUsers.get((int)v.getTag()).getIsevaluate());
						intent.putExtra("targetUserid", contactUsers.get((int)v.getTag()).getUserid());
						startActivityForResult(intent, 257);
					}
				});
			}
			if (selectedUser!=null) {
				   //显示用户的情感状态
				   if (selectedUser.getFeelingsstatus()!=null) {
					   holder.feelingsView.setText(selectedUser.getFeelingsstatus().toString().trim());
				   }else {
					   holder.feelingsView.setText(R.string.secret_text);
				   }
			 }else {
				 holder.feelingsView.setText(R.string.secret_text);
			 }
			//用户的标签
			  if (selectedUser.getSelflabel()!=null) {
				     // Labels are comma-separated. One to three parts fill that many label views
				     // and hide the rest, e.g. "a,b" shows two labels and hides the third. More
				     // than three parts matches no branch and leaves the label views as they were.
				     String[] tag=selectedUser.getSelflabel().split(",");
				     holder.labelLayout.setVisibility(View.VISIBLE);
				     if (tag.length==1) {
				    	 holder.label1View.setText(tag[0]);
				    	 holder.label1View.setVisibility(View.VISIBLE);
				    	 holder.label2View.setVisibility(View.GONE);
				    	 holder.label3View.setVisibility(View.GONE);
					 }else if (tag.length==2) {
						 holder.label1View.setText(tag[0]);
				    	 holder.label2View.setText(tag[1]);
				    	 holder.label1View.setVisibility(View.VISIBLE);
				    	 holder.label2View.setVisibility(View.VISIBLE);
				    	 holder.label3View.setVisibility(View.GONE);
					 }else if (tag.length==3) {
						 holder.label1View.setText(tag[0]);
				    	 holder.label2View.setText(tag[1]);
				    	 holder.label3View.setText(tag[2]);
				    	 holder.label1View.setVisibility(View.VISIBLE);
				    	 holder.label2View.setVisibility(View.VISIBLE);
				    	 holder.label3View.setVisibility(View.VISIBLE);
					 }
			  }else {
				   // INVISIBLE instead of GONE keeps the label area's space in the row layout.
				   holder.labelLayout.setVisibility(View.INVISIBLE);
				   holder.label1View.setVisibility(View.GONE);
				   holder.label2View.setVisibility(View.GONE);
				   holder.label3View.setVisibility(View.GONE);
			   }
			//获取用户第一个图片,即头像
		     String headUrl=QuickTheFateRequestData.URL_PIC+selectedUser.getHeadimage();
		     ImageLoader.getInstance().displayImage(headUrl, holder.headImage, AppState.getInstance().imageOptions);
		     convertView.setClickable(true);
		     // One shared listener serves every row and reads the position from the ViewHolder
		     // that this view's tag carries.
		     convertView.setOnClickListener(itemClickListener);
			return convertView;
		}

		private class ViewHolder{
			public int position;//用户的位置
			public CircleImageView headImage;
			public RelativeLayout evaluationLayout;//评价用户的布局
			public ImageView certificationView;//认证
			public ImageView sexView;//显示用户性别
			public TextView usernameView;//昵称
			public TextView ageView;//用户年龄
			public TextView feelingsView;//情感状态
			public TextView myMessageView;//留言
			public TextView focusStateView;//评价状态
			public TextView distanceView;//距离
			public TextView label1View;//标签1
			public TextView label2View;//标签2
			public TextView label3View;//标签3
			public LinearLayout labelLayout;//标签布局
		}
		//列表点击事件
		private View.OnClickListener itemClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder=(ViewHolder) v.getTag();
				if (holder!=null) {
					int position=holder.position;
					fetchUser(AppState.user.getUserid(), contactUsers.get(position).getUserid());
				}
			}
		};
		private void fetchUser(String loginUserId,String targetUserId){
			// Both outcomes call showDialog(1001). Success replaces selectedUser with the server's
			// full record and opens the details screen with it; failure shows the response
			// message.
			new GetUserRequest(loginUserId,targetUserId).StartRequest(new ResultCallback() {
				@Override
				public void onResult(ResponseResult responseResult) {
					if (responseResult.isSuccess()&&responseResult.getData()!=null&&responseResult.getData() instanceof GetUserRequest.LoginXlUserResponse) {
						showDialog(1001);
						GetUserRequest.LoginXlUserResponse loginXlUserResponse=(GetUserRequest.LoginXlUserResponse)responseResult.getData();
						selectedUser=loginXlUserResponse.getXluservo();
						openUserDetails(selectedUser);
					}else {
						showDialog(1001);
						AppUtils.showCenterToastText(ContactMeActivity.this, responseResult.getMsg());
					}
				}
			});
		}
		//打开用户信息详情页
		private void openUserDetails(Xluservo xluservo){
			Intent intent=new Intent(ContactMeActivity.this,UserDetailsLayoutActivity.class);
			intent.putExtra("xluservo", xluservo);
			// setFlags replaces every flag, so after both calls exactly FLAG_ACTIVITY_CLEAR_TOP is
			// set.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
