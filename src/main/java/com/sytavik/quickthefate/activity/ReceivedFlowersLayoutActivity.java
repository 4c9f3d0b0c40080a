/*
 * Shows a grid of avatars for the flower records handed over by the launching screen, and opens a
 * user's detail screen when an avatar is tapped. onCreate takes the list from the intent extra
 * "xluservos" before initViews gives the grid a FlowerAdapter that reads that same field. Tapping
 * a cell finds its record through the position kept in the cell's holder and requests that user's
 * profile with GetUserRequest. On success it starts UserDetailsLayoutActivity with the returned
 * Xluservo. The back key and the left title button both just finish the activity.
 */
package com.sytavik.quickthefate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.Flows;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * ↑收到的鲜花
 */
public class ReceivedFlowersLayoutActivity extends RootActivity implements
		View.OnClickListener {

	private ImageButton leftButton; // 左侧按钮
	private TextView titleTextView; // 头部标题
	private GridView gridView; // 显示总数的gridview
	/**
	 * Replaced in onCreate by the intent extra; the adapter reads this field directly on each
	 * call, so it sees the list as it stands at that moment.
	 */
	private List<Flows> flowList = new ArrayList<Flows>();
	private FlowerAdapter adapter;

	private int[] flowerIcons = new int[] { R.drawable.default_image,
			R.drawable.default_image, R.drawable.default_image,
			R.drawable.default_image, R.drawable.default_image,
			R.drawable.default_image, R.drawable.default_image,
			R.drawable.default_image, R.drawable.default_image,
			R.drawable.default_image, R.drawable.default_image,
			R.drawable.default_image };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.received_flowers_layout);
		// Must run before initViews, because the adapter created there counts and indexes this
		// list; the cast is unchecked, so the extra has to hold Flows items.
		flowList = (List<Flows>) getIntent().getSerializableExtra("xluservos");
		initViews();
	}

	public void initViews() {
		// 左面的按钮
		leftButton = (ImageButton) this.findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		// 头部文字
		titleTextView = (TextView) this.findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.check_all2_text);

		// 总数的gridview
		gridView = (GridView) findViewById(R.id.number_flowers_gridview);
		adapter = new FlowerAdapter(this);
		gridView.setAdapter(adapter);
	}

	public void goBack() {
		this.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Finishes the activity itself and returns false, so super.onKeyDown is not run for
			// the back key.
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

	private class FlowerAdapter extends BaseAdapter {

		private Context context;
		private GetUserRequest userRequest;
		private GetUserRequest.LoginXlUserResponse userResponse;

		public FlowerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// One cell per record, so an empty list gives an empty grid.
			return flowList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record; clicks instead read the position from the
			// cell's holder.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FlowerViewHolder mHolder = null;
			// The grid recycles cells: a cell is inflated and its holder stored as the tag only
			// once, and later binds reuse that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ReceivedFlowersLayoutActivity.this.getBaseContext())
						.inflate(R.layout.received_flowers_cell, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));

				mHolder = new FlowerViewHolder();
				mHolder.avatar = (CircleImageView) convertView
						.findViewById(R.id.icon_imageview);

				convertView.setTag(mHolder);
			} else {
				mHolder = (FlowerViewHolder) convertView.getTag();
			}
			// Rewritten on every bind, so a recycled cell's holder names the record it now shows;
			// itemClickListener depends on this.
			mHolder.position = position;
			// An adapter-wide field, so it holds only the most recently bound record, not the one
			// a later click refers to.
			currentFlow = flowList.get(position);
			// 由于flows里的头像不是全地址，还需要手动添加url前缀。
			ImageLoader.getInstance().displayImage(
					QuickTheFateRequestData.URL_BASET5 + currentFlow.getHeadimage(),
					mHolder.avatar, AppState.getInstance().imageOptions);
			convertView.setClickable(true);
			// One shared listener serves every cell and tells them apart through the holder tag.
			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}

		private class FlowerViewHolder {
			public CircleImageView avatar; // 头像
			public int position;
		}

		private Flows currentFlow; // 当前的一条记录对象

		private void requestUserDetail(String userId, String toUserId) {

			userRequest = new GetUserRequest(userId, toUserId);
			userRequest.StartRequest(new ResultCallback() {

				@Override
				public void onResult(ResponseResult result) {
					// Only a success whose data is a LoginXlUserResponse opens the profile;
					// anything else, including a success with null data, shows the server message
					// in a toast.
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof GetUserRequest.LoginXlUserResponse) {
						userRequest = null;
						showDialog(1001);
						userResponse = (GetUserRequest.LoginXlUserResponse) result.getData();
						openUserDetails(userResponse.getXluservo());
					} else {
						showDialog(1001);
						AppUtils.showCenterToastText(
								ReceivedFlowersLayoutActivity.this,
								result.getMsg());

					}
				}
			});
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 更新用户详情
				FlowerAdapter.FlowerViewHolder holder = (FlowerAdapter.FlowerViewHolder) v
						.getTag();
				if (holder != null) {
					int position = holder.position;
					Flows flows = flowList.get(position);
					// Dialog 1000 goes up before the request, and the callback shows 1001 whether
					// the request succeeds or fails.
					showDialog(1000);
					requestUserDetail(AppState.user.getUserid(),
							flows.getUserid());
				}
			}
		};

		/**
		 * Starts the detail screen from the adapter's context, which is this activity, passing the
		 * profile under the key "xluservo".
		 */
		private void openUserDetails(Xluservo info) {

			Intent intent = new Intent(this.context,
					UserDetailsLayoutActivity.class);
			intent.putExtra("xluservo", info);
			this.context.startActivity(intent);

		}

	}
}
