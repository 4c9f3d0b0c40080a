/*
 * Shows two lists of application users for the logged-in user in one ListView, switched by two
 * tabs: applications received and applications the user submitted. Each tab press restyles the
 * tabs, calls showDialog(1000) and starts a request keyed by AppState.user's id. The request's
 * callback calls showDialog(1001), copies the returned users into receivedUsers or submittedUsers,
 * puts the matching adapter on the list and shows either the list or emptyView. Both adapters draw
 * Xluservo rows nearly the same way, differing in the nickname check and the avatar URL. Tapping a
 * received row opens UserDetailsLayoutActivity with that row's user, while tapping a submitted row
 * first fetches that user with GetUserRequest.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.Log.Logger;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.ApplicationsReceivedRequest;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.HairApplyRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The two user lists live here and the inner adapters read them directly, so refilling a list and
 * then calling notifyDataSetChanged is what updates the rows.
 */
public class CallApplyLayoutActivity extends RootActivity {

	private ListView listView;
	/**
	 * Tab labels and their underline views; the active tab is drawn in red_color with its line
	 * visible, the other in content_text_color with its line invisible.
	 */
	private TextView titleView, emptyView, receivedTab, receivedTabLine,
			submitTab, submitTabLine;
	private ImageButton backButton;
	/**
	 * Filled only by a successful received-applications callback, which clears and refills it as a
	 * whole, so a reload replaces the previous rows instead of appending to them.
	 */
	private List<Xluservo> receivedUsers = new ArrayList<Xluservo>();
	/**
	 * Filled the same way, but only by the submitted-applications callback.
	 */
	private List<Xluservo> submittedUsers = new ArrayList<Xluservo>();
	private ReceivedApplyAdapter receivedAdapter;
	private SubmittedApplyAdapter submittedAdapter;
	/**
	 * Holds the pending request; it is set to null only on a successful, well-typed result, so
	 * after a failure it still references the last request.
	 */
	private ApplicationsReceivedRequest receivedRequest;
	private ApplicationsReceivedRequest.GetUserListResponse receivedResponse;
	/**
	 * 0 for the received tab, 1 for the submitted tab; initViews reads it only once, at creation,
	 * when it is still 0.
	 */
	private int tabIndex = 0;
	private HairApplyRequest submittedRequest;
	private HairApplyRequest.GetUserList1Response submittedResponse;

	/**
	 * showDialog(1000) comes before the first load, and every callback path of the loads calls
	 * showDialog(1001). The load starts before initViews, so its callback relies on listView,
	 * emptyView and receivedAdapter being assigned by the time it runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_apply_layout);
		showDialog(1000);
		loadReceivedApplications(AppState.user.getUserid());
		initViews();
	}

	public void initViews() {
		backButton = (ImageButton) findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);

		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.call_apply_text);

		receivedTab = (TextView) findViewById(R.id.received_apply_view);
		receivedTabLine = (TextView) findViewById(R.id.received_apply_line);
		submitTab = (TextView) findViewById(R.id.submit_apply_view);
		submitTabLine = (TextView) findViewById(R.id.submit_apply_line);
		bindClickListeners();

		emptyView = (TextView) findViewById(R.id.textview);
		listView = (ListView) findViewById(R.id.apply_listview);

		// At creation tabIndex is 0, so only receivedAdapter is built here; submittedAdapter is
		// built later by the submitted callback.
		if (tabIndex == 0) {
			receivedAdapter = new ReceivedApplyAdapter();
			listView.setAdapter(receivedAdapter);
		} else {
			submittedAdapter = new SubmittedApplyAdapter();
			listView.setAdapter(submittedAdapter);
		}
	}

	private void loadReceivedApplications(String userId) {
		receivedRequest = new ApplicationsReceivedRequest(userId);

		// Success needs a successful result whose data is non-null and of the expected response
		// type; any other outcome goes to the toast branch with the result's message.
		receivedRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				Logger.debug("dev_rev", "---------onRequestComplete");
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof ApplicationsReceivedRequest.GetUserListResponse) {
					Logger.debug("dev_rev", "-----------1");
					receivedRequest = null;
					receivedResponse = (ApplicationsReceivedRequest.GetUserListResponse) result.getData();
					showDialog(1001);
					// A null or empty list shows emptyView with text50 and hides the list, leaving
					// receivedUsers holding its earlier rows.
					if (receivedResponse.getList() != null
							&& receivedResponse.getList().size() > 0) {
						Logger.debug("dev_rev", "-----------2");
						receivedUsers.clear();
						receivedUsers.addAll(receivedResponse.getList());
						// The adapter is attached again because the submitted tab may have put its
						// own adapter on the shared ListView.
						listView.setAdapter(receivedAdapter);
						receivedAdapter.notifyDataSetChanged();

						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						Logger.debug("dev_rev", "-----------3");
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(R.string.text50);
						listView.setVisibility(View.GONE);
					}
				} else {
					showDialog(1001);
					AppUtils.showCenterToastText(CallApplyLayoutActivity.this,
							result.getMsg());
				}
			}
		});
	}

	private void loadSubmittedApplications(String userId) {
		submittedRequest = new HairApplyRequest(userId);

		submittedRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof HairApplyRequest.GetUserList1Response) {
					submittedRequest = null;
					submittedResponse = (HairApplyRequest.GetUserList1Response) result.getData();
					showDialog(1001);
					if (submittedResponse.getList() != null
							&& submittedResponse.getList().size() > 0) {
						submittedUsers.clear();
						submittedUsers.addAll(submittedResponse.getList());
						// The list starts with the received adapter only
						if (submittedAdapter == null) {
							submittedAdapter = new SubmittedApplyAdapter();
						}
						listView.setAdapter(submittedAdapter);
						submittedAdapter.notifyDataSetChanged();

						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						// text51 is this tab's empty message; submittedUsers keeps its earlier
						// rows.
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(R.string.text51);
						listView.setVisibility(View.GONE);
					}
				} else {
					showDialog(1001);
					AppUtils.showCenterToastText(CallApplyLayoutActivity.this,
							result.getMsg());
				}
			}
		});

	}

	private void bindClickListeners() {
		receivedTab.setOnClickListener(clickListener);
		submitTab.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
	}

	public void goBack() {
		finish();
	}

	/**
	 * Back finishes the activity and returns false, so the event is reported as not consumed;
	 * every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapter over receivedUsers; it keeps no copy, so it shows whatever the list holds when the
	 * ListView asks.
	 */
	private class ReceivedApplyAdapter extends BaseAdapter {

		private final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");

		@Override
		public int getCount() {
			if (receivedUsers != null && receivedUsers.size() > 0) {
				return receivedUsers.size();
			}
			return 0;
		}

		/**
		 * Returns an empty string instead of a user when the list is empty; otherwise the element,
		 * and an out-of-range position throws from List.get.
		 */
		@Override
		public Object getItem(int position) {
			if ((receivedUsers == null) || (receivedUsers.size() == 0)) {
				return "";
			}
			return receivedUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates call_apply_cell only when no recycled view is passed and caches its child views
		 * in a ReceivedViewHolder stored as the view's tag. Reused views read that holder back,
		 * and getView rewrites the row's texts for the new position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ReceivedViewHolder cellHolder = null;
			View view = convertView;
			if (null == convertView) {
				// Inflating with a null parent drops the layout's root params, so full width and
				// wrapped height are set by hand.
				view = LayoutInflater.from(CallApplyLayoutActivity.this)
						.inflate(R.layout.call_apply_cell, null);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(param);
				cellHolder = new ReceivedViewHolder();
				cellHolder.avatarView = (CircleImageView) view
						.findViewById(R.id.icon_imageview);
				cellHolder.certificationView = (ImageView) view
						.findViewById(R.id.certification_imageview);
				cellHolder.sexView = (ImageView) view
						.findViewById(R.id.sex_view);
				cellHolder.nicknameView = (TextView) view
						.findViewById(R.id.nickname_view);
				cellHolder.focusStateView = (TextView) view
						.findViewById(R.id.focus_state);
				cellHolder.ageView = (TextView) view.findViewById(R.id.age_view);
				cellHolder.messageView = (TextView) view
						.findViewById(R.id.my_message);
				cellHolder.okButton = (Button) view
						.findViewById(R.id.ok_state_view);
				cellHolder.evaluationButton = (Button) view
						.findViewById(R.id.evaluation_state_view);
				cellHolder.attributeView = (TextView) view
						.findViewById(R.id.people_attribute_view);
				cellHolder.applyTimeView = (TextView) view
						.findViewById(R.id.apply_time_view);
				cellHolder.distanceView = (TextView) view
						.findViewById(R.id.distance_view);
				view.setTag(cellHolder);
			} else {
				cellHolder = (ReceivedViewHolder) view.getTag();
			}
			// The row's user goes into the adapter-wide currentUser field rather than a local, so
			// after each call it holds the last row drawn.
			currentUser = receivedUsers.get(position);
			// Storing the position in the holder lets itemClickListener map a tap back to
			// receivedUsers, since the row view's tag is this holder.
			cellHolder.position = position;
			if (currentUser != null) {
				// A null, empty or whitespace-only username shows secret_text; otherwise the
				// trimmed name is shown.
				if (currentUser.getUsername() != null
						&& !AppUtils.isNullOrEmpty(currentUser.getUsername()
						.toString().trim())) {
					String title = currentUser.getUsername().toString().trim();
					cellHolder.nicknameView.setText(title);
				} else {
					cellHolder.nicknameView.setText(R.string.secret_text);
				}
			} else {
				cellHolder.nicknameView.setText(R.string.secret_text);
			}

			AppUtils.setVisibleIfOne(cellHolder.certificationView,
					currentUser.getHeaderimagestatus());

			// Sex "0" shows the male icon and any other non-null value the female one; a null sex
			// sets nothing, so the icon keeps whatever the inflated or recycled view had.
			if (currentUser != null) {
				if (currentUser.getSex() != null) {
					if (currentUser.getSex().equals("0")) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.male);
						cellHolder.sexView.setImageDrawable(drawable);
					} else {
						Drawable drawable = getResources().getDrawable(
								R.drawable.female);
						cellHolder.sexView.setImageDrawable(drawable);
					}
				}
			}

			if (currentUser != null) {
				if (currentUser.getBirthday() != null) {
					// The age text is the number from calculateAge followed by the character 岁,
					// e.g. 34 gives "34岁"; a null birthday shows secret_text.
					int age = calculateAge(currentUser.getBirthday());
					cellHolder.ageView.setText(new StringBuilder().append(age)
							.append("岁").toString());
				} else {
					cellHolder.ageView.setText(R.string.secret_text);
				}

			} else {
				cellHolder.ageView.setText(R.string.secret_text);
			}
			if (currentUser != null) {
				if (currentUser.getFeelingsstatus() != null) {
					cellHolder.attributeView.setText(currentUser
							.getFeelingsstatus().toString().trim());
				} else {
					cellHolder.attributeView.setText(R.string.secret_text);
				}
			} else {
				cellHolder.attributeView.setText(R.string.secret_text);
			}

			// The avatar URL is URL_BASET5 with the head image name appended directly, unlike the
			// submitted adapter, which goes through getFile.action.
			ImageLoader.getInstance().displayImage(
					new StringBuilder().append(QuickTheFateRequestData.URL_BASET5).append(currentUser.getHeadimage()).toString(),
					cellHolder.avatarView,
					AppState.getInstance().imageOptions);
			// Each button is tagged with its row position as an Integer and wired to
			// buttonClickListener, whose onClick has an empty body.
			cellHolder.okButton.setClickable(true);
			cellHolder.okButton.setTag(Integer.valueOf(position));
			cellHolder.okButton.setOnClickListener(buttonClickListener);
			cellHolder.evaluationButton.setClickable(true);
			cellHolder.evaluationButton.setTag(Integer.valueOf(position));
			cellHolder.evaluationButton.setOnClickListener(buttonClickListener);

			// A tap anywhere else on the row opens the details for its user through
			// itemClickListener.
			view.setClickable(true);
			view.setOnClickListener(itemClickListener);
			return view;
		}

		/**
		 * Returns 18 for an empty birthday or one that does not match year-month-day, e.g.
		 * "1990/05/20" fails at the slash; otherwise the parsed date and the current time go to
		 * AppUtils.getAge.
		 */
		private int calculateAge(String birthday) {
			if (StringUtils.isEmpty(birthday)) {
				return 18;
			}
			Date current = new Date();
			Date old;
			try {
				old = dateFormat.parse(birthday);
				return AppUtils.getAge(old, current);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return 18;
		}

		/**
		 * The cached child views of one row plus the position it currently shows; the holder is
		 * reused for other positions as rows scroll.
		 */
		private class ReceivedViewHolder {
			public int position;
			public CircleImageView avatarView;
			public ImageView certificationView, sexView;
			public TextView nicknameView, focusStateView, ageView, messageView,
					attributeView, applyTimeView, distanceView;
			public Button okButton, evaluationButton;
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// getView tags each row with a ReceivedViewHolder, so the cast holds for rows
				// built by this adapter.
				Object object = view.getTag();
				if (object != null) {
					ReceivedViewHolder holder = (ReceivedViewHolder) object;
					int position = holder.position;
					Xluservo user = receivedUsers.get(position);
					openDetails(user);
				}
			}
		};

		private View.OnClickListener buttonClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The buttons carry their row position but have no action
			}
		};

		private Xluservo currentUser;

		/**
		 * Passes the user as the "xluservo" extra. setFlags after addFlags replaces all flags,
		 * leaving only FLAG_ACTIVITY_CLEAR_TOP.
		 */
		private void openDetails(Xluservo user) {
			Intent intent = new Intent(CallApplyLayoutActivity.this,
					UserDetailsLayoutActivity.class);
			intent.putExtra("xluservo", user);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Adapter over submittedUsers with nearly the same row drawing as ReceivedApplyAdapter, but a
	 * tap fetches the full user from the server before the details open.
	 */
	private class SubmittedApplyAdapter extends BaseAdapter {

		private final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");

		@Override
		public int getCount() {
			if (submittedUsers != null && submittedUsers.size() > 0) {
				return submittedUsers.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if ((submittedUsers == null) || (submittedUsers.size() == 0)) {
				return "";
			}
			return submittedUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SubmittedViewHolder cellHolder = null;
			View view = convertView;
			if (null == convertView) {
				// Uses hair_apply_cell, whose avatar and nickname views have different ids from
				// call_apply_cell.
				view = LayoutInflater.from(CallApplyLayoutActivity.this)
						.inflate(R.layout.hair_apply_cell, null);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(param);
				cellHolder = new SubmittedViewHolder();
				cellHolder.avatarView = (CircleImageView) view
						.findViewById(R.id.contactlistview_imgview);
				cellHolder.certificationView = (ImageView) view
						.findViewById(R.id.certification_imageview);
				cellHolder.sexView = (ImageView) view
						.findViewById(R.id.sex_view);
				cellHolder.nicknameView = (TextView) view
						.findViewById(R.id.username_view);
				cellHolder.focusStateView = (TextView) view
						.findViewById(R.id.focus_state);
				cellHolder.ageView = (TextView) view.findViewById(R.id.age_view);
				cellHolder.messageView = (TextView) view
						.findViewById(R.id.my_message);
				cellHolder.okButton = (Button) view
						.findViewById(R.id.ok_state_view);
				cellHolder.evaluationButton = (Button) view
						.findViewById(R.id.evaluation_state_view);
				cellHolder.attributeView = (TextView) view
						.findViewById(R.id.people_attribute_view);
				cellHolder.applyTimeView = (TextView) view
						.findViewById(R.id.apply_time_view);
				cellHolder.distanceView = (TextView) view
						.findViewById(R.id.distance_view);
				view.setTag(cellHolder);
			} else {
				cellHolder = (SubmittedViewHolder) view.getTag();
			}
			currentUser = submittedUsers.get(position);
			cellHolder.position = position;
			if (currentUser != null) {
				// Only a null username falls back to secret_text; an empty or blank name is shown
				// as an empty trimmed string, unlike on the received tab.
				if (currentUser.getUsername() != null) {
					cellHolder.nicknameView.setText(currentUser.getUsername()
							.toString().trim());
				} else {
					cellHolder.nicknameView.setText(R.string.secret_text);
				}
			} else {
				cellHolder.nicknameView.setText(R.string.secret_text);
			}

			if (currentUser != null) {
				if (currentUser.getSex() != null) {
					if (currentUser.getSex().equals("0")) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.male);
						cellHolder.sexView.setImageDrawable(drawable);
					} else {
						Drawable drawable = getResources().getDrawable(
								R.drawable.female);
						cellHolder.sexView.setImageDrawable(drawable);
					}
				}
			}

			if (currentUser != null) {
				if (currentUser.getBirthday() != null) {
					int age = calculateAge(currentUser.getBirthday());
					cellHolder.ageView.setText(new StringBuilder()
							.append(age).append("岁").toString());
				} else {
					cellHolder.ageView.setText(R.string.secret_text);
				}

			} else {
				cellHolder.ageView.setText(R.string.secret_text);
			}
			if (currentUser != null) {
				if (currentUser.getFeelingsstatus() != null) {
					cellHolder.attributeView.setText(currentUser
							.getFeelingsstatus().toString().trim());
				} else {
					cellHolder.attributeView.setText(R.string.secret_text);
				}
			} else {
				cellHolder.attributeView.setText(R.string.secret_text);
			}
			AppUtils.setVisibleIfOne(cellHolder.certificationView, currentUser.getHeaderimagestatus());
		    // The avatar is fetched from URL_BASE plus getFile.action, with dir=picDir and the
		    // head image name as file.
		    ImageLoader.getInstance().displayImage(
		    		new StringBuilder().append(QuickTheFateRequestData.URL_BASE).append("getFile.action?dir=picDir&file=").append(currentUser.getHeadimage()).toString(),
					cellHolder.avatarView, AppState.getInstance().imageOptions);
			
			// Both buttons are tagged with the holder itself and share itemClickListener, so
			// tapping either button acts exactly like tapping the row.
			cellHolder.okButton.setClickable(true);
			cellHolder.okButton.setTag(cellHolder);
			cellHolder.okButton.setOnClickListener(itemClickListener);
			cellHolder.evaluationButton.setClickable(true);
			cellHolder.evaluationButton.setTag(cellHolder);
			cellHolder.evaluationButton.setOnClickListener(itemClickListener);

			view.setClickable(true);
			view.setOnClickListener(itemClickListener);
			return view;
		}

		private int calculateAge(String birthday) {
			if (StringUtils.isEmpty(birthday)) {
				return 18;
			}
			Date current = new Date();
			Date old;
			try {
				old = dateFormat.parse(birthday);
				return AppUtils.getAge(old, current);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return 18;
		}

		private class SubmittedViewHolder {
			public int position;
			public CircleImageView avatarView;
			public ImageView certificationView, sexView;
			public TextView nicknameView, focusStateView, ageView, messageView,
					attributeView, applyTimeView, distanceView;
			public Button okButton, evaluationButton;
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Object object = view.getTag();
				if (object != null) {
					SubmittedViewHolder holder = (SubmittedViewHolder) object;
					int position = holder.position;
					Xluservo submittedUser = submittedUsers
							.get(position);
					// The user is reloaded by id rather than passed as listed; this
					// showDialog(1000) is matched by showDialog(1001) on both outcomes of
					// loadUserDetail.
					showDialog(1000);
					loadUserDetail(AppState.user.getUserid(),
							submittedUser.getUserid());
				}
			}
		};

		/**
		 * Requests the user detailedUserId on behalf of userId; on success the returned Xluservo
		 * replaces currentUser and is opened, otherwise the result's message is toasted and
		 * nothing opens.
		 */
		private void loadUserDetail(String userId, String detailedUserId) {
			userRequest = new GetUserRequest(userId, detailedUserId);

			userRequest.StartRequest(new ResultCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof GetUserRequest.LoginXlUserResponse) {
						userRequest = null;
						showDialog(1001);
						userResponse = (GetUserRequest.LoginXlUserResponse) result.getData();
						currentUser = userResponse.getXluservo();
						openDetails(currentUser);
					} else {
						showDialog(1001);
						AppUtils.showCenterToastText(
								CallApplyLayoutActivity.this, result.getMsg());
					}
				}
			});
		}

		/**
		 * Shared by getView and the detail callback: after a successful fetch it holds the fetched
		 * user until the next row is drawn.
		 */
		private Xluservo currentUser;
		private GetUserRequest userRequest;
		private GetUserRequest.LoginXlUserResponse userResponse;

		private void openDetails(Xluservo user) {
			Intent intent = new Intent(CallApplyLayoutActivity.this,
					UserDetailsLayoutActivity.class);
			intent.putExtra("xluservo", user);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Handles both tabs and the back button, telling them apart by comparing the clicked view with
	 * the stored fields by identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == receivedTab) {
				receivedTabLine.setVisibility(View.VISIBLE);
				receivedTab.setTextColor(getResources().getColor(
						R.color.red_color));
				submitTab.setTextColor(getResources().getColor(
						R.color.content_text_color));
				submitTabLine.setVisibility(View.INVISIBLE);
				tabIndex = 0;
				// Flips emptyView's visibility on each tab press; a well-typed successful load
				// then sets it again, while a failed load leaves the flipped state.
				if (emptyView.getVisibility() == View.VISIBLE) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				showDialog(1000);
				// Every press reloads from the server, even when this tab is already showing.
				loadReceivedApplications(AppState.user.getUserid());
			} else if (view == submitTab) {
				receivedTabLine.setVisibility(View.INVISIBLE);
				receivedTab.setTextColor(getResources().getColor(
						R.color.content_text_color));
				submitTab.setTextColor(getResources().getColor(
						R.color.red_color));
				submitTabLine.setVisibility(View.VISIBLE);
				tabIndex = 1;
				if (emptyView.getVisibility() == View.VISIBLE) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				showDialog(1000);
				loadSubmittedApplications(AppState.user.getUserid());
			} else if (view == backButton) {
				goBack();
			}
		}
	};
}
