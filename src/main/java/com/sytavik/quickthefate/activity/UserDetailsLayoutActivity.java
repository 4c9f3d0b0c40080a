/*
 * Shows one user's profile from the Xluservo passed in the "xluservo" extra: a header image sized
 * square to the display width, badges, labels, photos, charm tags, flower senders and interests on
 * a data tab, and a paged list of that user's dynamic posts on a second tab. Bottom actions start
 * a paid call, send flowers or send a gouda request, and a popup toggles follow and block state,
 * which is held in controlStatus. Every onResume refreshes the viewer's own record, the control
 * status and the online status over the network. If a call id is pending, onResume also schedules
 * one reload of the call result through AppState.mainHandler. Child screens report back through
 * onActivityResult by request code, and back navigation sets RESULT_OK only after the dynamic tab
 * has been opened.
 */
package com.sytavik.quickthefate.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.Log.Logger;
import com.common.json.GsonProvider;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.store.PreferenceStore;
import com.common.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.PhoneBroadcastReceiver;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.dynamic.DynamicDetailActivity;
import com.sytavik.quickthefate.activity.dynamic.DynamicPublishActivity;
import com.sytavik.quickthefate.adapter.DynamicAdapter;
import com.sytavik.quickthefate.adapter.ItemClickListener.ItemClickCallback;
import com.sytavik.quickthefate.adapter.photo.GridViewPhotoAdapter;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.model2.CharmEvaluationInfo;
import com.sytavik.quickthefate.model2.ControlStatusVo;
import com.sytavik.quickthefate.model2.DynamicVo;
import com.sytavik.quickthefate.model2.Flows;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.ApplyForPhoneRequest;
import com.sytavik.quickthefate.request.DynamicDelRequest;
import com.sytavik.quickthefate.request.DynamicListRequest;
import com.sytavik.quickthefate.request.DynamicPraiseRequest;
import com.sytavik.quickthefate.request.GetCallDetailRequest;
import com.sytavik.quickthefate.request.GetControlStatusRequest;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.GouDaRequest;
import com.sytavik.quickthefate.request.MakeCallRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.ShieldingRequest;
import com.sytavik.quickthefate.request.UpdateMeAttentionPeopleRequest;
import com.sytavik.quickthefate.widget.CircleImageView;
import com.sytavik.quickthefate.widget.FastListView;
import com.sytavik.quickthefate.widget.FlowTagLayout;
import com.sytavik.quickthefate.view.GridViewNoScroll;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the fixed buttons and popup entries, as the row listener for the
 * dynamic list, and as the ItemClickCallback for buttons inside a dynamic row, so all three paths
 * end up in this activity's methods.
 */
public class UserDetailsLayoutActivity extends RootActivity implements
		OnClickListener, OnItemClickListener, ItemClickCallback {
	
	/**
	 * Adapter position of the dynamic post last opened in DynamicDetailActivity; when request 105
	 * returns, that row is updated from the returned extras.
	 */
	private int selectedPosition;
	
	private TextView reportText;
	private TextView dataTab;
	private TextView dataTabText;
	private TextView dynamicTab;
	private TextView dynamicTabText;
	private TextView titleView;
	private Xluservo userInfo;
	private ImageButton leftButton;
	private ImageButton rightButton;

	private ImageView headImage;
	private ImageView authenticationView;
	private ImageView onlineView;
	private ImageView voiceView;
	private ImageView videoView;
	private TextView nicknameView;
	private TextView vipView;
	private TextView feelingsView;
	private TextView ageView;
	private TextView distanceView;
	private ImageView sexView;
	private TextView labelView;
	private TextView label2View;
	private TextView label3View;
	private TextView signatureView;
	private TextView userCodeView;
	private TextView onlineTimeView;
	private TextView heightView;
	private TextView hometownView;
	private TextView areaView;
	private GridViewNoScroll photoGrid;
	private TextView wealthView;
	private TextView noFlowerHintView;
	private TextView topicView;
	private TextView topic2View;
	private TextView topic3View;
	private TextView topicHintView;
	private TextView checkAllView;
	private TextView noPhotosView;
	private TextView flowerCountView;
	private CircleImageView avatarView;
	private TextView receivedCountView; // 收到的几多
	private TextView sendFlowersCountView; // 送出的花朵数量
	private PopupWindow actionPopup;
	private TextView focusOnText;
	private TextView shieldingText;
	/**
	 * Records the last bottom action: 0 for quick call, 1 for gouda, 2 for flowers; onResume
	 * reloads the call result only while this is 0 and callId is non-empty.
	 */
	private int actionType;
	private LinearLayout quicklyLayout;
	private LinearLayout sendingFlowersLayout;
	private LinearLayout hookUpLayout;
	private Button callButton;
	private PopupWindow callingPopup;
	private CircleImageView callingHeadView;
	private TextView callStateView;
	private TextView callResultView;
	private GetCallDetailRequest callDetailRequest;
	/**
	 * Call id from the MakeCallRequest response; the calling popup's button clears it, and while
	 * it is set each onResume shows the calling popup again and schedules a reload of the call
	 * detail.
	 */
	private String callId;
	private LinearLayout labelsLayout;
	private FlowTagLayout flowTagLayout;
	private ScrollView scrollView;
	private RelativeLayout headerLayout;
	private String[] topicArray;
	private GridView flowersGrid;
	private LinearLayout topicLayout;
	private TextView moreFlowersView;
	private GridViewPhotoAdapter photoAdapter;
	private FlowersAdapter flowersAdapter;
	private LinearLayout dataLayout;
	private LinearLayout dynamicContentLayout;
	private boolean flowersSent;
	private LinearLayout sortingLayout;
	private LinearLayout dynamicTabLayout;
	/**
	 * Starts at receiveflowertotal when that is at least 1 and otherwise keeps its default of 0;
	 * request 0 adds "number_of_send" to it, e.g. 3 plus 2 gives "(5)".
	 */
	private int flowerCount; //收花朵的数量
	private TextView evaluationView; //魅力评估
	private List<CharmEvaluationInfo> charmList; 
	/**
	 * Read from the "self" extra; when true, onCreate hides the right-hand action button, the
	 * bottom action layout and the tips view, and the tab listener keeps the action layout hidden.
	 */
	private boolean isSelf;
	private LinearLayout hiddenLayout;
	
	/**
	 * userInfo must be set before this runs, because several reads such as the title, head image
	 * and distance dereference it with no null check; the remaining null checks only choose
	 * placeholder text.
	 */
	public void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		noFlowerHintView = (TextView) findViewById(R.id.received_no_flower_hint_tv);
		headerLayout = (RelativeLayout) findViewById(R.id.linear1);
		// The header is made square at the display width, e.g. a 1080-pixel-wide display gives a
		// 1080 by 1080 header.
		Display currDisplay = getWindowManager().getDefaultDisplay();
		int dw = currDisplay.getWidth();
		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
				dw, dw);
		headerLayout.setLayoutParams(headerLayoutParams);
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		flowTagLayout = (FlowTagLayout) findViewById(R.id.custom_flowlayout);
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(userInfo.getUsername() != null ? userInfo.getUsername().trim() : "");
		rightButton = (ImageButton) findViewById(R.id.right2_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		headImage = (ImageView) findViewById(R.id.tuxiang_image);
		// The header image and the round avatar both load the same head image path, prefixed with
		// URL_BASET5, using the shared image options from AppState.
		ImageLoader.getInstance().displayImage(
				QuickTheFateRequestData.URL_BASET5 + userInfo.getHeadimage(),
				headImage, AppState.getInstance().imageOptions);
		avatarView = (CircleImageView) findViewById(R.id.icon_imgview);
		ImageLoader.getInstance().displayImage(
				QuickTheFateRequestData.URL_BASET5 + userInfo.getHeadimage(),
				avatarView, AppState.getInstance().imageOptions);
		authenticationView = (ImageView) findViewById(R.id.image_authentication_view);
		if(userInfo!=null){
			AppUtils.setVisibleIfOne(authenticationView, userInfo.getHeaderimagestatus());
		}else{
			authenticationView.setVisibility(View.GONE);
		}
		onlineView = (ImageView) findViewById(R.id.online_view);
		// Only the exact string "1" selects the online icon; "0", null or any other value shows
		// the offline icon.
		if ("1".equals(userInfo.getIsonline())) {
			onlineView.setImageResource(R.drawable.online_f);
		} else {
			onlineView.setImageResource(R.drawable.online_n);
		}
		voiceView = (ImageView) findViewById(R.id.voice_view);
		if (userInfo != null) {
			// The voice icon is shown only when recordingsstatus is exactly "1"; the click
			// listener is attached either way, but a gone view receives no taps.
			if (!AppUtils.isNullOrEmpty(userInfo.getRecordingsstatus())) {
				if (userInfo.getRecordingsstatus().equals("1")) {
					// 有录音
					voiceView.setVisibility(View.VISIBLE);
				} else {
					// 没有录音
					voiceView.setVisibility(View.GONE);
				}
			} else {
				voiceView.setVisibility(View.GONE);
			}
		} else {
			voiceView.setVisibility(View.GONE);
		}
		voiceView.setOnClickListener(this);
		videoView = (ImageView) findViewById(R.id.video_view);
		if (userInfo != null) {
			if (!AppUtils.isNullOrEmpty(userInfo.getVideostatus())) {
				if (userInfo.getVideostatus().equals("1")) {
					// 有视频
					videoView.setVisibility(View.VISIBLE);
				} else {
					// 没有视频
					videoView.setVisibility(View.GONE);
				}
			} else {
				videoView.setVisibility(View.GONE);
			}
		} else {
			videoView.setVisibility(View.GONE);
		}
		videoView.setOnClickListener(this);
		nicknameView = (TextView) findViewById(R.id.nickname_view);
		if (userInfo != null) {
			if (userInfo.getUsername() != null) {
				nicknameView.setText(userInfo.getUsername().toString().trim());
			} else {
				nicknameView.setText(R.string.secret_text);
			}

		} else {
			nicknameView.setText(R.string.secret_text);
		}
		vipView = (TextView) findViewById(R.id.vip_view);
		if (userInfo != null) {
			if (userInfo.getIsvip() != null) {
				// The VIP badge is hidden only for null or "0"; any other value shows it.
				if (userInfo.getIsvip().equals("0")) {
					vipView.setVisibility(View.GONE);
				} else {
					vipView.setVisibility(View.VISIBLE);
				}

			} else {
				vipView.setVisibility(View.GONE);
			}
		} else {
			vipView.setVisibility(View.GONE);
		}
		feelingsView = (TextView) findViewById(R.id.people_attribute_view);
		if (userInfo != null) {
			if (userInfo.getFeelingsstatus() != null) {
				feelingsView.setText(userInfo.getFeelingsstatus().toString()
						.trim());
			} else {
				feelingsView.setVisibility(View.GONE);
			}
		} else {
			feelingsView.setVisibility(View.GONE);
		}
		ageView = (TextView) findViewById(R.id.age_view);
		if (userInfo != null) {
			// The server's age is used unless it is empty or the literal text "null"; otherwise a
			// birthday is turned into an age by calcAge, which yields 18 for an empty or
			// unparsable date.
			if (!TextUtils.isEmpty(userInfo.getAge()) && !"null".equalsIgnoreCase(userInfo.getAge())) {
				ageView.setText(userInfo.getAge() + "岁");
			} else if (userInfo.getBirthday() != null) {
				ageView.setText(calcAge(userInfo.getBirthday()) + "岁");
			} else {
				ageView.setText(R.string.secret_text);
			}
		} else {
			ageView.setText(R.string.secret_text);
		}
		sexView = (ImageView) findViewById(R.id.sex_view);
		if (userInfo != null) {
			if (userInfo.getSex() != null) {
				// "0" selects the male icon and any other non-null value selects the female icon;
				// a null sex leaves the icon from the layout.
				if (userInfo.getSex().equals("0")) {
					Drawable maleDrawable = getResources().getDrawable(
							R.drawable.male);
					sexView.setImageDrawable(maleDrawable);
				} else {
					Drawable femaleDrawable = getResources().getDrawable(
							R.drawable.female);
					sexView.setImageDrawable(femaleDrawable);
				}
			}
		}
		distanceView = (TextView) findViewById(R.id.time_view);
		AppUtils.setDistanceText(distanceView, userInfo.getDistance());
		labelsLayout = (LinearLayout) findViewById(R.id.lable_layout);
		labelView = (TextView) findViewById(R.id.lable_view);
		label2View = (TextView) findViewById(R.id.lable1_view);
		label3View = (TextView) findViewById(R.id.lable2_view);
		// Labels are split on commas, and one, two or three parts fill that many views while the
		// unused ones become invisible; e.g. "music,film" fills two labels and hides the third,
		// and with four or more parts none of the branches sets any text.
		if (!AppUtils.isNullOrEmpty(userInfo.getSelflabel())) {
			String label = userInfo.getSelflabel();
			String[] labelArray = label.split(",");
			if (labelArray != null && labelArray.length > 0) {
				if (labelArray.length == 1) {
					labelsLayout.setVisibility(View.VISIBLE);
					labelView.setText(labelArray[0]);
					label2View.setVisibility(View.INVISIBLE);
					label3View.setVisibility(View.INVISIBLE);
				} else if (labelArray.length == 2) {
					labelsLayout.setVisibility(View.VISIBLE);
					labelView.setText(labelArray[0]);
					label2View.setText(labelArray[1]);
					label3View.setVisibility(View.INVISIBLE);
				} else if (labelArray.length == 3) {
					labelsLayout.setVisibility(View.VISIBLE);
					labelView.setText(labelArray[0]);
					label2View.setText(labelArray[1]);
					label3View.setText(labelArray[2]);
				}

				// Label colours follow the same sex code as the icon: blue background and text for
				// "0", red for any other non-null value.
				if (userInfo != null) {
					if (userInfo.getSex() != null) {
						if (userInfo.getSex().equals("0")) { // 男
							labelView.setBackgroundResource(R.drawable.lable_bg_blue);
							labelView.setTextColor(getResources().getColor(R.color.blue_color));
							label2View.setBackgroundResource(R.drawable.lable_bg_blue);
							label2View.setTextColor(getResources().getColor(R.color.blue_color));
							label3View.setBackgroundResource(R.drawable.lable_bg_blue);
							label3View.setTextColor(getResources().getColor(R.color.blue_color));
						} else { // 女
							labelView.setBackgroundResource(R.drawable.lable_bg_red);
							labelView.setTextColor(getResources().getColor(R.color.red_color));
							label2View.setBackgroundResource(R.drawable.lable_bg_red);
							label2View.setTextColor(getResources().getColor(R.color.red_color));
							label3View.setBackgroundResource(R.drawable.lable_bg_red);
							label3View.setTextColor(getResources().getColor(R.color.red_color));
						}
					}
				}
			}
		} else {
			labelsLayout.setVisibility(View.INVISIBLE);
			labelView.setVisibility(View.INVISIBLE);
			label2View.setVisibility(View.INVISIBLE);
			label3View.setVisibility(View.INVISIBLE);
		}
		signatureView = (TextView) findViewById(R.id.individuality_signature_view);
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getLatestnews())) {
				signatureView.setText(userInfo.getLatestnews().toString().trim());
			} else {
				signatureView.setText(R.string.individuality_signature_hint);
			}

		} else {
			signatureView.setText(R.string.individuality_signature_hint);
		}
		userCodeView = (TextView) findViewById(R.id.id_view);
		if (userInfo != null) {
			if (!AppUtils.isNullOrEmpty(userInfo.getUsercode())) {
				userCodeView.setText(userInfo.getUsercode().toString().trim());
			} else {
				userCodeView.setText("");
			}

		} else {
			userCodeView.setText("");
		}
		onlineTimeView = (TextView) findViewById(R.id.online_time_view);
		if (userInfo != null) {
			if (userInfo.getServicestatus() != null) {
				// "0" shows the standard service-time string, "1" shows the always-offline text,
				// and "2" builds a custom start-to-end range; any other value leaves the view's
				// layout text.
				if (userInfo.getServicestatus().equals("0")) {
					onlineTimeView.setText(R.string.service_time_text);
				} else if (userInfo.getServicestatus().equals("1")) {
					onlineTimeView.setText("始终不在线");
				} else if (userInfo.getServicestatus().equals("2")) {
					try {
						// Start and end are compared as integers with the colons removed, e.g.
						// start "22:00" becomes 2200 and end "06:00" becomes 600; since 600 is
						// below 2200, the next-day marker is put in front of the end time. If
						// either time is null or not numeric, the catch below shows the plain
						// range.
						onlineTimeView.setText(userInfo.getStarttime() + "-"
								+ 
								(Integer.valueOf(userInfo.getEndtime().replace(":", ""))<
										Integer.valueOf(userInfo.getStarttime().replace(":", ""))
										?"次日":"")
								+ userInfo.getEndtime());
					} catch (Exception e) {
						e.printStackTrace();
						onlineTimeView.setText(userInfo.getStarttime() + "-"
								+ userInfo.getEndtime());
					}
				}
			} else {
				// A null service status falls back to the fixed default range.
				onlineTimeView.setText("7:00-24:00");
			}

		} else {
			onlineTimeView.setText("7:00-24:00");
		}
		heightView = (TextView) findViewById(R.id.height_view);
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getSgheight())) {
				// Height uses three sentinel codes: "0" shows unknown, "149" shows below 150 cm
				// and "196" shows above 195 cm; any other value is shown with a cm suffix.
				if ("0".equals(userInfo.getSgheight())) {
					heightView.setText("未知");
				} else if ("149".equals(userInfo.getSgheight())) {
					heightView.setText("<150cm");
				} else if ("196".equals(userInfo.getSgheight())) {
					heightView.setText(">195cm");
				} else {
					heightView.setText(userInfo.getSgheight() + "cm");
				}
			} else {
				heightView.setText(R.string.not_choose_text);
			}

		} else {
			heightView.setText(R.string.secret_text);
		}
		hometownView = (TextView) findViewById(R.id.hometown_view);
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getHometown())) {
				hometownView.setText(userInfo.getHometown().toString().trim());
			} else {
				hometownView.setText(R.string.secret_text);
			}

		} else {
			hometownView.setText(R.string.secret_text);
		}
		areaView = (TextView) findViewById(R.id.suozai_city_view);
		if (!TextUtils.isEmpty(userInfo.getArea())) {
			areaView.setText(userInfo.getArea().trim());
		} else {
			areaView.setText(R.string.not_choose_text);
		}
		wealthView = (TextView) findViewById(R.id.wealth_view);
		if (userInfo != null) {
			if (userInfo.getEconomicstatus() != null) {
				wealthView.setText(userInfo.getEconomicstatus().toString()
						.trim());
			} else {
				wealthView.setText(R.string.secret_text);
			}

		} else {
			wealthView.setText(R.string.secret_text);
		}
		moreFlowersView = (TextView) findViewById(R.id.textView1);
		topicHintView = (TextView) findViewById(R.id.textView3);
		checkAllView = (TextView) findViewById(R.id.check_all);
		// 设置控件的响应事件
		checkAllView.setOnClickListener(this);
		noPhotosView = (TextView) findViewById(R.id.no_all);
		flowerCountView = (TextView) findViewById(R.id.number_flowers_view);
		if (userInfo != null) {
			// A total below 1 hides the count and shows the no-flower hint. The "more" link
			// appears only when flowslist has more than 8 entries, which is the grid's cap.
			if (userInfo.getReceiveflowertotal() < 1) {
				flowerCountView.setVisibility(View.GONE);
				noFlowerHintView.setVisibility(View.VISIBLE);
			} else {
				flowerCount = userInfo.getReceiveflowertotal();
				flowerCountView.setVisibility(View.VISIBLE);
				flowerCountView.setText("(" + userInfo.getReceiveflowertotal()
						+ ")");
				if (userInfo.getFlowslist().size() > 8) {
					moreFlowersView.setVisibility(View.VISIBLE);
					moreFlowersView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The link passes the full flow list, including repeated senders,
							// whereas the grid below shows each sender once.
							openReceivedFlowers(userInfo.getFlowslist());
						}
					});
				}
			}
		} else {
			flowerCountView.setVisibility(View.GONE);
		}
		photoGrid = (GridViewNoScroll) findViewById(R.id.grid_view);
		// 设置ScrollView 初始化时的焦点位置
		photoGrid.setFocusable(false);
		// 校验数据
		if (userInfo.getPhotolist() != null
				&& userInfo.getPhotolist().size() != 0) { // 照片
			// Both branches build the same adapter over all photos, and "check all" is shown only
			// when there are more than 6. With no photos the adapter stays null, the grid is
			// hidden and setAdapter receives null.
			if (userInfo.getPhotolist().size() <= 6) {
				checkAllView.setVisibility(View.GONE);
				noPhotosView.setVisibility(View.GONE);
				photoGrid.setVisibility(View.VISIBLE);
				photoAdapter = new GridViewPhotoAdapter(this, userInfo.getPhotolist());
			} else {
				checkAllView.setVisibility(View.VISIBLE);
				photoGrid.setVisibility(View.VISIBLE);
				noPhotosView.setVisibility(View.GONE);
				photoAdapter = new GridViewPhotoAdapter(this,
						userInfo.getPhotolist());
			}
		} else {
			noPhotosView.setVisibility(View.VISIBLE);
			photoGrid.setVisibility(View.GONE);
		}

		// 为 GridView 控件设置数据源
		photoGrid.setAdapter(photoAdapter);

		// 当GridView控件上的子项被点击的时计划执行的代码
		photoGrid.setOnItemClickListener(new OnItemClickListener() {
			// Tapping a photo opens the preview with the tapped index under "requestType" and the
			// whole photo list; the cast to Serializable requires the list object to be
			// serializable at runtime.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserDetailsLayoutActivity.this,
						PreviewPictureActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("requestType", position);
				intent.putExtra("photolist",
						(Serializable) userInfo.getPhotolist());
				startActivity(intent);
			}
		});

		// flowlayout数据填充
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These margins are assigned in raw pixels, not density-independent units, and the same
		// params object is passed for every charm tag.
		lp.leftMargin = 5; // 横向间隔
		lp.rightMargin = 5;
		lp.topMargin = 3;
		lp.bottomMargin = 3;
		charmList = userInfo.getCharmlist();
		// An empty or null charm list hides the tag layout and shows the empty hint; otherwise one
		// inflated cell per entry shows the charm label and its total.
		if(charmList == null || charmList.size() < 1){
			flowTagLayout.setVisibility(View.GONE);
			findViewById(R.id.evaluation_no_all).setVisibility(View.VISIBLE);
		}else{
			for (int i = 0; i < charmList.size(); i++) {
				RelativeLayout evaluationLayout = (RelativeLayout) View.inflate(
						this, R.layout.charm_evaluation_cell, null);
				TextView label = (TextView) evaluationLayout
						.findViewById(R.id.checkbox);
				TextView number = (TextView) evaluationLayout
						.findViewById(R.id.my_message);
				number.setText(String.valueOf(charmList.get(i).getTotal()));
				label.setText(charmList.get(i).getCharmlabel());
				label.setTextSize(9f);
				label.setTextColor(getResources().getColor(R.color.text_color_pink));
				label.setBackgroundDrawable(getResources().getDrawable(R.drawable.lable_bg_red));
				flowTagLayout.addView(evaluationLayout, lp);
			}
		}
		
		// 设置GridView
		flowersGrid = (GridView) findViewById(R.id.number_flowers_gridview);
		// 设置ScrollView 初始化时的焦点位置
		flowersGrid.setFocusable(false);
		// Visibility of the no-flower hint is decided again here from the deduplicated adapter
		// count, so the hint reappears even when the total is positive but flowslist has no
		// entries.
		flowersAdapter = new FlowersAdapter(this, userInfo);
		// 为 GridView 控件设置数据源
		flowersGrid.setAdapter(flowersAdapter);

		if (flowersAdapter.getCount() == 0) {
			flowersGrid.setVisibility(View.GONE);
			noFlowerHintView.setVisibility(View.VISIBLE);
		} else {
			flowersGrid.setVisibility(View.VISIBLE);
			noFlowerHintView.setVisibility(View.GONE);
		}

		// 兴趣爱好
		topicLayout = (LinearLayout) findViewById(R.id.topic_layout);
		// The interest string loses one leading comma before it is split, e.g. ",music,film"
		// becomes "music,film" and fills two topic views; the one-to-three rule matches the labels
		// above.
		topicView = (TextView) findViewById(R.id.topic_view);
		topic2View = (TextView) findViewById(R.id.topic1_view);
		topic3View = (TextView) findViewById(R.id.topic2_view);
		if (!TextUtils.isEmpty(userInfo.getTopicinterest())) {
			topicInterestValue = userInfo.getTopicinterest();
			if (topicInterestValue.startsWith(",")) {
				topicInterestValue = topicInterestValue.substring(1);
			}
			topicArray = topicInterestValue.split(",");
			if (topicArray != null && topicArray.length > 0) {
				if (topicArray.length == 1) {
					topicView.setText(topicArray[0]);
					topic2View.setVisibility(View.INVISIBLE);
					topic3View.setVisibility(View.INVISIBLE);
				} else if (topicArray.length == 2) {
					topicView.setText(topicArray[0]);
					topic2View.setText(topicArray[1]);
					topic3View.setVisibility(View.INVISIBLE);
				} else if (topicArray.length == 3) {
					topicView.setText(topicArray[0]);
					topic2View.setText(topicArray[1]);
					topic3View.setText(topicArray[2]);
				}
			}
		} else {
			topicHintView.setVisibility(View.VISIBLE);
			topicLayout.setVisibility(View.GONE);
		}
		
		dataTab = (TextView) findViewById(R.id.data_view);
		dataTabText = (TextView) findViewById(R.id.data_text);
		dynamicTab = (TextView) findViewById(R.id.dynamic_view);		
		dynamicTabText = (TextView) findViewById(R.id.dynamic_text);
		sortingLayout = (LinearLayout) findViewById(R.id.sorting_layout);
		dynamicTabLayout = (LinearLayout) findViewById(R.id.dynamic_layout);
		dataLayout = (LinearLayout) findViewById(R.id.data_linearlayout);
		dynamicContentLayout = (LinearLayout) findViewById(R.id.dynamic_linearlayout);					
		
		// 快速赴约菜单
		quicklyLayout = (LinearLayout) findViewById(R.id.quickly_layout);
		// The three bottom actions and the evaluation view all route to onClick(View) and are told
		// apart there by view id.
		quicklyLayout.setOnClickListener(this);

		// 送花菜单
		sendingFlowersLayout = (LinearLayout) findViewById(R.id.sending_flowers_layout);
		sendingFlowersLayout.setOnClickListener(this);

		// 勾搭菜单
		hookUpLayout = (LinearLayout) findViewById(R.id.hookup_with_layout);
		hookUpLayout.setOnClickListener(this);
		
		hiddenLayout = (LinearLayout) findViewById(R.id.hidden_layout);
		
		evaluationView = (TextView) findViewById(R.id.evaluation_view);
		evaluationView.setOnClickListener(this);
		
		// Both tab headers share tabClickListener, which compares the tapped view against these
		// two layouts.
		sortingLayout.setOnClickListener(tabClickListener);
		dynamicTabLayout.setOnClickListener(tabClickListener);
		
		receivedCountView = (TextView) findViewById(R.id.digital_view);
		// This counter shows the viewer's own remaining gouda count from AppState.user, not a
		// value of the profile being viewed; a missing user or an empty value shows "(0)".
		if (AppState.user != null) {
			if (!AppUtils.isNullOrEmpty(AppState.user.getReceivewithtotal())) {
				receivedCountView.setText(AppUtils.formatHtmlString(this,
						R.string.text25, "(",
						AppState.user.getReceivewithtotal(), ")"));
			} else {
				receivedCountView.setText(AppUtils.formatHtmlString(this,
						R.string.text25, "(", "0", ")"));
			}
		} else {
			receivedCountView.setText(AppUtils.formatHtmlString(this,
					R.string.text25, "(", "0", ")"));
		}

		sendFlowersCountView = (TextView) findViewById(R.id.sending_flowers_view);
		if (AppState.user != null) {
			// The viewer's sent-flower total is capped for display, e.g. 120 shows "(99+)", 5
			// shows "(5)", and 0 or less shows "(0)".
			if (AppState.user.getFlowerstotal() >= 99) {
				sendFlowersCountView.setText(AppUtils.formatHtmlString(this,
						R.string.text25, "(", "99+", ")"));
			} else if ((AppState.user.getFlowerstotal() > 0)) {
				sendFlowersCountView.setText(AppUtils
						.formatHtmlString(this, R.string.text25, "(",
								AppState.user.getFlowerstotal(), ")"));
			} else {
				sendFlowersCountView.setText(AppUtils.formatHtmlString(this,
						R.string.text25, "(", "0", ")"));
			}
		} else {
			sendFlowersCountView.setText(AppUtils.formatHtmlString(this,
					R.string.text25, "(", "0", ")"));
		}
		
		//动态列表
		initDynamicList();
	}
	
	private int pageIndex;
	private boolean isLoading = false;
	private boolean hasMoreDynamics = true;
	private FastListView dynamicListView;
	private TextView loadMoreView;
	private TextView noDynamicView;
	private DynamicAdapter dynamicAdapter;
	private View publishButton;
	private View dynamicListContainer;
	
	/**
	 * The publish button is shown only when the profile's id equals the logged-in id. The adapter
	 * starts empty, and posts are requested only when the dynamic tab calls resetDynamicList.
	 */
	private void initDynamicList() {
		publishButton = findViewById(R.id.dynamic_publish);
		if (userInfo.getUserid().equals(AppState.getUserId())) {
			AppUtils.setVisibilityIfChanged(publishButton, View.VISIBLE);
			publishButton.setOnClickListener(this);
		} else {
			AppUtils.setVisibilityIfChanged(publishButton, View.GONE);
		}
		
		dynamicListContainer = findViewById(R.id.dynamic_listview_ly);
		
		dynamicListView = (FastListView) findViewById(R.id.dynamic_listview);
		loadMoreView = (TextView) findViewById(R.id.load_more);
		loadMoreView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap is ignored while a page is loading or after the server reports no more
				// pages. The page index is bumped before the request, and a failed request rolls
				// it back.
				if(!isLoading && hasMoreDynamics) {
					loadMoreView.setText("加载中...");
					isLoading = true;
					pageIndex++;
					loadDynamicPage();
				} else {
					loadMoreView.setText("没有更多数据");
				}
			}
		});
		noDynamicView = (TextView) findViewById(R.id.no_dynamic);
		
		dynamicAdapter = new DynamicAdapter(this, new ArrayList<DynamicVo>(), this);
		dynamicListView.setAdapter(dynamicAdapter);
		// 设置ScrollView 初始化时的焦点位置
		dynamicListView.setFocusable(false);
		dynamicAdapter.setListView(dynamicListView);
		dynamicListView.setOnItemClickListener(this);
	}
	
	/**
	 * isLoading is set before the request so that footer taps during the reload are refused; the
	 * list is cleared at once and page 1 is requested.
	 */
	public void resetDynamicList() {
		isLoading = true;
		pageIndex = 1;
		if(dynamicAdapter != null) {
			dynamicAdapter.clearItems();
		}
		loadDynamicPage();
	}
	
	/**
	 * Runs after every response, success or failure, and releases the isLoading lock; the footer
	 * stays clickable only while hasMoreDynamics is true.
	 */
	private void finishLoadMore() {
		isLoading = false;
		if(hasMoreDynamics) {
			loadMoreView.setText("点击查看更多");
			loadMoreView.setClickable(true);
		} else {
			loadMoreView.setText("没有更多数据");
			loadMoreView.setClickable(false);
		}
	}

	// 分页加载该用户的动态，每页3条
	private void loadDynamicPage() {
		// Requests one page of three posts for the profile user, sending the viewer's id as the
		// first argument; does nothing when userInfo is null.
		if (userInfo != null) {
			DynamicListRequest request = new DynamicListRequest(AppState.getUserId(),
					userInfo.getUserid(), String.valueOf(pageIndex), String.valueOf(3));
			showLoadingDialog();
			request.StartRequest(new ResultCallback(QuickTheFateRequestData.URL_BASE
					+ "xluserTrends!queryTrendsPage.do") {
				@Override
				public void onResult(ResponseResult result) {
					dismissLoadingDialog();
					if (result != null && result.isSuccess() && result.getData() != null) {
						DynamicListRequest.DynamicListRespone data = (DynamicListRequest.DynamicListRespone) result
								.getData();
						// Page 1 clears the adapter again in the callback, so the list holds only
						// that page's items even if rows were added after the reset.
						if (pageIndex == 1) {
							dynamicAdapter.clearItems();
						}
						if (data.getList() != null) {
							dynamicAdapter.addItems(data.getList());
						}
						if (dynamicAdapter.getCount() == 0) {
							noDynamicView.setVisibility(View.VISIBLE);
							dynamicListContainer.setVisibility(View.GONE);
						} else {
							noDynamicView.setVisibility(View.GONE);
							dynamicListContainer.setVisibility(View.VISIBLE);
						}
						// The server's has-more flag decides whether finishLoadMore leaves the
						// footer clickable.
						hasMoreDynamics = data.isHasMore();
					} else {
						// Rolling the page back lets the next tap retry the same page, e.g. a
						// failed page 3 resets the index to 2, and the next tap asks for 3 again.
						if (pageIndex > 1) {
							pageIndex--;
						}
						AppUtils.showToastIfNotEmpty(result.getMsg());
					}
					finishLoadMore();
				}
			});
		}
	}
	
	/**
	 * SimpleDateFormat is not thread-safe; in the shown code it is used only by calcAge, which
	 * initViews calls on the UI thread.
	 */
	private final SimpleDateFormat datefmt = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Parses a yyyy-MM-dd birthday and lets AppUtils.getAge compare it with the current time; an
	 * empty string or a ParseException, e.g. "1990/05/01", returns 18 instead.
	 */
	private int calcAge(String birthday) {
		if (!StringUtils.isEmpty(birthday)) {
			Date now = new Date();
			try {
				Date date = datefmt.parse(birthday);
				return AppUtils.getAge(date, now);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 18;
	}
	
	/**
	 * Passes the complete flow list under "xluservos" to the received-flowers screen; the cast
	 * requires the list to be serializable at runtime.
	 */
	private void openReceivedFlowers(List<Flows> flows) {
		Intent intent = new Intent(UserDetailsLayoutActivity.this,
				ReceivedFlowersLayoutActivity.class);
		intent.putExtra("xluservos", (Serializable)flows);
		startActivity(intent);
	}

	/**
	 * Feeds the flower grid with each sender once, in first-seen order, and shows at most eight
	 * avatars; tapping one opens that sender's profile.
	 */
	private class FlowersAdapter extends BaseAdapter {
		private List<Flows> flowList = new ArrayList<Flows>();
		private GetUserRequest userRequest;
		private GetUserRequest.LoginXlUserResponse loginResponse;

		/**
		 * Removes repeated senders with a nested scan of the list built so far, keeping first
		 * occurrences, e.g. senders A, B, A, C become A, B, C; each Flows is expected to have a
		 * non-null user id.
		 */
		public FlowersAdapter(Context cxt, Xluservo userInfo) {
			context = cxt;
			if (userInfo.getFlowslist() != null) {
				// 同一送花人只显示一次
				for (Flows flows : userInfo.getFlowslist()) {
					boolean isFound = false;
					for (Flows f2 : flowList) {
						if (flows.getUserid().equals(f2.getUserid())) {
							isFound = true;
							break;
						}
					}
					if (!isFound) {
						flowList.add(flows);
					}
				}
			}
		}

		private Context context;

		@Override
		public int getCount() {
			// The grid never shows more than 8 cells; the activity shows a separate "more" link
			// for the rest.
			return flowList.size() <= 8 ? flowList.size() : 8;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View v, ViewGroup parent) {
			// Rows are recycled through the ViewHolder tag, and holder.position is rewritten on
			// every bind so that the shared click listener reads the row currently shown, not the
			// row the view was first created for.
			ViewHolder holder;
			if (v == null) {
				v = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.received_flowers_cell, null);
				holder = new ViewHolder();
				// 获取组件
				holder.avatar = (CircleImageView) v
						.findViewById(R.id.icon_imageview);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			Flows flows = flowList.get(i);
			holder.position = i;
			ImageLoader.getInstance().displayImage(
					QuickTheFateRequestData.URL_BASET5
							+ flows.getHeadimage(), holder.avatar,
					AppState.getInstance().imageOptions);
			v.setClickable(true);
			v.setOnClickListener(flowerClickListener);
			return v;
		}

		private OnClickListener flowerClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag set in getView carries the row position; a view without a holder is
				// ignored.
				ViewHolder holder = (ViewHolder) v.getTag();
				if (holder != null) {
					int position = holder.position;
					Flows flows = flowList.get(position);
					if (flows != null) {
						// Uses the logged-in viewer's id and the tapped sender's id; AppState.user
						// must be non-null here.
						sendFlowerToUser(AppState.user.getUserid(), flows.getUserid());
					}
				}
			}
		};

		/**
		 * Fetches the tapped sender's user record and, on success, opens another instance of this
		 * screen for that user; no flower is sent in this path. The response type is checked
		 * before the cast, and on failure the server message is shown.
		 */
		private void sendFlowerToUser(String userId, String targetUserId) {
			userRequest = new GetUserRequest(userId, targetUserId);
			userRequest.StartRequest(new ResultCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dismissLoadingDialog();
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof GetUserRequest.LoginXlUserResponse) {
						userRequest = null;
						loginResponse = (GetUserRequest.LoginXlUserResponse) result
								.getData();
						openUserDetails(loginResponse.getXluservo());
					} else {
						AppUtils.showCenterToastText(UserDetailsLayoutActivity.this,
								result.getMsg());
					}
				}
			});
			showLoadingDialog();
		}

		/**
		 * Starts the new profile screen from the context passed to the adapter, which is this
		 * activity, with CLEAR_TOP as the only flag.
		 */
		private void openUserDetails(Xluservo userInfo) {
			Intent intent = new Intent(context, UserDetailsLayoutActivity.class);
			intent.putExtra("xluservo", userInfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}

		private class ViewHolder {
			public int position;
			public CircleImageView avatar;
		}
	}

	/**
	 * Whether this screen's own voicePlayer is playing.
	 */
	private boolean isVoicePlaying = false;
	/**
	 * A fresh player is made for each start; the previous one is released first, and onDestroy
	 * releases the last one.
	 */
	private MediaPlayer voicePlayer;
	
	// topatt参数是关注 ,topali参数是拉黑
	private GouDaRequest gouDaRequest;
	private GetUserRequest userRequest;
	private GetControlStatusRequest controlStatusRequest;
	private ControlStatusVo controlStatus;
	private ShieldingRequest shieldingRequest;
	private UpdateMeAttentionPeopleRequest attentionRequest;
	private ApplyForPhoneRequest applyPhoneRequest;
	private MakeCallRequest callRequest = null;
	private MakeCallRequest.CallIdResponse callResponse;
	private GetUserRequest.LoginXlUserResponse loginResponse;
	private boolean quickCallPending;
	
	@Override
	public void onClick(View v) {
		// Dispatches every click registered with this activity, including the buttons inside the
		// two popups, by view id.
		switch (v.getId()) {
		// 点击返回按钮,手动处理
		case R.id.left_btn:
			// Sets RESULT_OK first when the dynamic tab was used, so the caller receives the
			// result when the screen finishes.
			finishWithResult();
			finish();
			break;
		case R.id.voice_view: {
			// Each start prepares a new player asynchronously. onPrepared starts playback only if
			// the flag is still set and the player is still the current one, so a stop tap or a
			// newer player during preparation prevents stale audio.
			if (!isVoicePlaying) { // 开始播放录音
				if (voicePlayer != null) {
					voicePlayer.release();
				}
				voicePlayer = new MediaPlayer();
				String audioUrl = QuickTheFateRequestData.URL_BASET5
						+ userInfo.getRecordingsurl();
				try {
					voicePlayer.setDataSource(audioUrl);
					voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer player) {
							if (isVoicePlaying && player == voicePlayer) {
								player.start();
							}
						}
					});
					voicePlayer.prepareAsync();
					// The flag is set before preparation finishes, so a second tap during
					// preparation takes the stop branch. There isPlaying is false, only the flag
					// is cleared, and the pending onPrepared then skips start.
					isVoicePlaying = true;
					voicePlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer player) {
									// Clearing the flag at completion makes the next tap start a
									// new player instead of trying to stop a finished one.
									if (isVoicePlaying) {
										isVoicePlaying = false;
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { // 停止播放录音
				// Stopping does not release the player; the release happens at the next start or
				// in onDestroy.
				if (voicePlayer.isPlaying()) {
					voicePlayer.stop();
					isVoicePlaying = false;
				} else {
					isVoicePlaying = false;
				}
			}
			break;
		}
		case R.id.video_view: {
			Intent videoIntent = new Intent();
			videoIntent.setClass(this, TheVideoPlayerLayoutActivity.class);
			videoIntent.putExtra(
					"path",
					QuickTheFateRequestData.URL_BASET5
							+ userInfo.getVideourl());
			videoIntent.putExtra("type", 0);
			videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(videoIntent);
			break;
		}
		case R.id.check_all: { // 查看全部
			Intent intent = new Intent(UserDetailsLayoutActivity.this,
					UserPhotoAlbumActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("photolist",
					(Serializable) userInfo.getPhotolist());
			startActivity(intent);
			break;
		}
		case R.id.focus_on_text: {
			actionPopup.dismiss();
			if (controlStatus == null) {
				break;
			}
			// Follow needs controlStatus from loadControlStatus; without it the tap only closes
			// the popup. "21" is sent when isreplies is "1" and "2" otherwise, and requestFollow
			// maps "2" to the following state.
			requestFollow(AppState.user.getUserid(), AppState.user.getUsername(),
					userInfo.getUserid(), userInfo.getUsername(),
					"1".equals(controlStatus.getIsreplies()) ? "21"
							: "2");
			break;
		}
		case R.id.shielding_text: {
			actionPopup.dismiss();
			if (controlStatus == null) {
				break;
			}
			// Same pattern as follow: "31" is sent when ispullback is "1" and "3" otherwise, and
			// requestShielding maps "3" to the blocked state.
			requestShielding(AppState.user.getUserid(), AppState.user
					.getUsername(), userInfo.getUserid(), userInfo
					.getUsername(),
					"1".equals(controlStatus.getIspullback()) ? "31"
							: "3");
			break;
		}
		case R.id.to_report_text: {
			if (actionPopup != null) {
				actionPopup.dismiss();
			}
			Intent reportIntent = new Intent(UserDetailsLayoutActivity.this,
					HookUpReportLayoutActivity.class);
			reportIntent.putExtra("nickName", userInfo.getUsername() + "");
			reportIntent.putExtra("userid", userInfo.getUserid() + "");
			reportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			reportIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(reportIntent);
			break;
		}
		case R.id.popwindow_calling_btn:
			if (callingPopup != null && callingPopup.isShowing()) {
				callingPopup.dismiss();
			}
			// Clearing callId stops onResume from showing the calling popup and reloading the call
			// result again.
			callId = null;
			break;
		case R.id.right2_btn:
			showActionPopup(rightButton);
			break;
		case R.id.dynamic_publish:
			Intent publishIntent = new Intent(UserDetailsLayoutActivity.this, DynamicPublishActivity.class);
			// Request code 104; a RESULT_OK reply reloads the dynamic list from page 1.
			startActivityForResult(publishIntent, 104);
			break;

		/**
		 * 快速赴约
		 */
		case R.id.quickly_layout: {
			// Checks run in this order: calling oneself shows a toast and returns; isharass "1"
			// offers a call application (dialog type 2); isonline "0" shows an OK-only notice
			// (type 0); a low balance offers a recharge (type 1); otherwise the price text asks to
			// confirm the call (type 4).
			actionType = 0;
			userInfo.getUsername();
			String text = "" + AppUtils.formatHtmlString(this, R.string.text4,
					userInfo.getUsername(), userInfo.getPrice());

			quickCallPending = true;
			
			if(AppState.user.getUserid().equals(userInfo.getUserid())){
				AppUtils.showCenterToastText(this, "自己不能给自己打电话");
				return;
			}
			
			// 对方开启了免打扰：不能直接通话，只能申请通话
			if ("1".equals(userInfo.getIsharass())) {
				showConfirmDialog(UserDetailsLayoutActivity.this, "对方开启了免打扰，确定后向对方申请通话", 2);
			} else if ("0".equals(userInfo.getIsonline())) {
				showConfirmDialog(UserDetailsLayoutActivity.this,
						"你所拨打的电话用户不在线，请稍后再拨", 0);
			} else {
				// The balance test is a String compareTo against minBalance, so it compares
				// characters, e.g. "0.50" and "1.00" both prompt a recharge and "9.00" does not;
				// an empty or null amount skips the test.
				if (!AppUtils.isNullOrEmpty(AppState.user.getAmount())
						&& AppState.user.getAmount().compareTo(
								minBalance) <= 0) {
					showConfirmDialog(UserDetailsLayoutActivity.this,
							"你的账户余额不够本次通话，请充值后再拨打电话", 1);
				} else {
					showConfirmDialog(UserDetailsLayoutActivity.this, text, 4);
				}
			}
			break;
		}

		case R.id.hookup_with_layout: {
			if (userInfo.getUserid().equals(AppState.user.getUserid())) {
				AppUtils.showCenterToastText(UserDetailsLayoutActivity.this,
						"自己不能勾搭自己.");
				return;
			}
			actionType = 1;
			// AppState.flag is loaded in onCreate from the "isChecked" preference; while it is
			// false a dialog opens for request code 1, and when it is true the request is sent
			// directly.
			if (!AppState.flag) {
				Intent intent = new Intent(UserDetailsLayoutActivity.this,
						DialogGouDaoLayoutActivity.class);
				intent.putExtra("nickName", userInfo.getUsername() + "");
				intent.putExtra("userid", userInfo.getUserid() + "");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			} else { // 直接勾搭
				sendGouDa(AppState.user.getUserid(),
						AppState.user.getUsername(), userInfo.getUserid(),
						userInfo.getUsername());
			}
			break;
		}

		/**
		 * 送花操作
		 */
		case R.id.sending_flowers_layout: {
			// Sending flowers to oneself only shows a toast. Otherwise the flower dialog opens for
			// request code 0 with the profile user's name, id and amount as strings, and a null
			// value becomes the text "null".
			if (userInfo.getUserid().equals(AppState.user.getUserid())) {
				AppUtils.showCenterToast(this, R.string.text34);
				return;
			}
			actionType = 2;
			Intent intent = new Intent(UserDetailsLayoutActivity.this,
					DialogLayoutActivity.class);
			intent.putExtra("nickName", userInfo.getUsername() + "");
			intent.putExtra("userid", userInfo.getUserid() + "");
			intent.putExtra("amount", userInfo.getAmount() + "");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 0);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * On success, decrements the viewer's receivewithtotal by one, e.g. "5" becomes "4", stores
	 * AppState.user as JSON under "xluservo" and redraws the counter. A value that is not numeric
	 * makes Integer.valueOf throw inside the callback.
	 */
	private void sendGouDa(String sendUserId, String sendUserName,
			String receivedId, String receivedName) {
		gouDaRequest = new GouDaRequest(sendUserId, sendUserName,
				receivedId, receivedName);
		gouDaRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				gouDaRequest = null;
				dismissLoadingDialog();
				if (result.isSuccess()) {
					AppUtils.showCenterToast(UserDetailsLayoutActivity.this,
							R.string.text55);
					AppState.user.setReceivewithtotal(
							(Integer.valueOf(AppState.user.getReceivewithtotal()) - 1)
									+ "");
					String xluserStr = GsonProvider.getGson().toJson(AppState.user);
					PreferenceStore.getInstance().putString("xluservo", xluserStr);
					receivedCountView.setText(AppUtils.formatHtmlString(
							UserDetailsLayoutActivity.this, R.string.text25,
							"(", AppState.user.getReceivewithtotal(), ")"));
				} else {
					AppUtils.showCenterToastText(UserDetailsLayoutActivity.this,
							result.getMsg());
				}
			}

		});
		showLoadingDialog();
	}

	/**
	 * Sends a call application from the viewer to the profile user and reports the outcome with a
	 * short toast, either a fixed success text or the server message.
	 */
	private void applyForPhone() {
		applyPhoneRequest = new ApplyForPhoneRequest(AppState.user.getUserid(),
				AppState.user.getUsername(), userInfo.getUserid(),
				userInfo.getUsername());
		applyPhoneRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess()) {
					Toast.makeText(UserDetailsLayoutActivity.this,
							"通话申请成功，等待用户确认哦", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserDetailsLayoutActivity.this,
							result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

		});
		showLoadingDialog();
	}

	/**
	 * Reached from handler message 10 and reads the callId field at that moment, so a call id
	 * cleared in the meantime is passed on as null.
	 */
	private void reloadCallDetail() {
		loadCallDetail(callId);
	}

	/**
	 * Refreshes the current user's own record, replaces AppState.user, persists it, and redraws
	 * the sent and received counters.
	 */
	private void loadUserInfo(String userId, String targetUserId) {
		// onResume passes the viewer's own id as both arguments; the response replaces
		// AppState.user, so later reads of the viewer's counters use the refreshed record.
		userRequest = new GetUserRequest(userId, targetUserId);
		userRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof GetUserRequest.LoginXlUserResponse) {
					userRequest = null;
					loginResponse = (GetUserRequest.LoginXlUserResponse) result
							.getData();
					AppState.user = loginResponse.getXluservo();
					String xluserStr = GsonProvider.getGson().toJson(loginResponse
							.getXluservo());
					PreferenceStore.getInstance().putString("xluservo", xluserStr);
					if (AppState.user != null) {
						// Same display rule as in initViews: 99 or more shows "99+", a positive
						// count shows the number, and anything else shows "0".
						if (AppState.user.getFlowerstotal() > 0) {
							if (AppState.user.getFlowerstotal() >= 99) {
								sendFlowersCountView
										.setText(AppUtils
												.formatHtmlString(
														UserDetailsLayoutActivity.this,
														R.string.text25,
														"(", "99+", ")"));
							} else {
								sendFlowersCountView
										.setText(AppUtils.formatHtmlString(
												UserDetailsLayoutActivity.this,
												R.string.text25, "(", AppState.user
														.getFlowerstotal(),
												")"));
							}

						} else {
							sendFlowersCountView
									.setText(AppUtils
											.formatHtmlString(
													UserDetailsLayoutActivity.this,
													R.string.text25, "(", "0",
													")"));
						}
						receivedCountView.setText(AppUtils.formatHtmlString(
								UserDetailsLayoutActivity.this,
								R.string.text25, "(", AppState.user
										.getReceivewithtotal(), ")"));
					} else {
						sendFlowersCountView.setText(AppUtils
								.formatHtmlString(
										UserDetailsLayoutActivity.this,
										R.string.text25, "(", "0", ")"));
					}
				} else {
					AppUtils.showCenterToastText(UserDetailsLayoutActivity.this,
							result.getMsg());
				}
			}
		});
		showLoadingDialog();
	}

	/**
	 * Stores the follow and block state for the profile user. If the action popup has already been
	 * built, its two labels are refreshed here, since the popup may have been opened before this
	 * response arrived.
	 */
	private void loadControlStatus(String userId, String targetUserId) {
		controlStatusRequest = new GetControlStatusRequest(userId,
				targetUserId);
		controlStatusRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof GetControlStatusRequest.GetControlStatusResponse) {
					controlStatusRequest = null;
					GetControlStatusRequest.GetControlStatusResponse data = (GetControlStatusRequest.GetControlStatusResponse) result
							.getData();
					controlStatus = data.getControlstatusvo();
					// 默认关注
					if (focusOnText != null) {
						// The cancel word is put in front of the follow label when isreplies is
						// "1", so the label names the action that the next tap performs.
						focusOnText
								.setText(("1".equals(controlStatus
										.getIsreplies()) ? "取消" : "")
										+ "关注");
					}

					// 默认拉黑
					if (shieldingText != null) {
						shieldingText
								.setText(("1".equals(controlStatus
										.getIspullback()) ? "取消" : "")
										+ "拉黑");
					}
				} else {
					AppUtils.showCenterToastText(UserDetailsLayoutActivity.this,
							result.getMsg());
				}
			}
		});
		showLoadingDialog();
	}

	/**
	 * Uses the same request as loadControlStatus with the two ids reversed, and keeps the result
	 * in a local variable only. When ispullback is "1", the online-time text is replaced with the
	 * always-offline text set earlier in initViews.
	 */
	private void loadOnlineStatus(String userId, String targetUserId) {
		GetControlStatusRequest getControlStatusRequest = new GetControlStatusRequest(
				userId, targetUserId);
		getControlStatusRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof GetControlStatusRequest.GetControlStatusResponse) {
					ControlStatusVo data = ((GetControlStatusRequest.GetControlStatusResponse) result
							.getData()).getControlstatusvo();
					if (onlineTimeView != null
							&& "1".equals(data.getIspullback())) {
						onlineTimeView.setText("始终不在线");
					}
				} else {
					AppUtils.showCenterToastText(UserDetailsLayoutActivity.this,
							result.getMsg());
				}
			}
		});
		showLoadingDialog();
	}

	// 关注或取消关注
	private void requestFollow(String myUserId, String myUsername,
			String targetUserId, String targetUsername, final String topAtt) {
		// Status 5004 is handled like success. A topAtt of "2" sets isreplies to "1", and any
		// other code sets it to "0"; the toast shows a fixed text for "2" and the server message
		// otherwise. No loading dialog is shown for this request.
		attentionRequest = new UpdateMeAttentionPeopleRequest(myUserId,
				myUsername, targetUserId, targetUsername, topAtt);
		attentionRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				attentionRequest = null;
				if (result.isSuccess() || 5004 == result.getStatus()) {
					controlStatus.setIsreplies("2".equals(topAtt) ? "1"
							: "0");
					focusOnText.setText(("1".equals(controlStatus
							.getIsreplies()) ? "取消" : "")
							+ "关注");
					AppUtils.showCenterToastText(UserDetailsLayoutActivity.this,
							"2".equals(topAtt) ? "关注成功." : result.getMsg());
				} else {
					AppUtils.showCenterToastText(UserDetailsLayoutActivity.this,
							result.getMsg());
				}
			}
		});
	}

	/**
	 * Only a successful result changes state: "3" sets ispullback to "1", and any other code sets
	 * it to "0". The label and toast then follow the new state.
	 */
	private void requestShielding(String myUserId, String myUsername,
			String targetUserId, String targetUsername, final String topAli) {
		shieldingRequest = new ShieldingRequest(myUserId, myUsername,
				targetUserId, targetUsername, topAli);
		shieldingRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				shieldingRequest = null;
				if (result.isSuccess()) {
					controlStatus.setIspullback("3".equals(topAli) ? "1"
							: "0");
					shieldingText.setText(("1".equals(controlStatus
							.getIspullback()) ? "取消" : "")
							+ "拉黑");
					AppUtils.showCenterToastText(UserDetailsLayoutActivity.this,
							"3".equals(topAli) ? "拉黑成功，进入了我的黑名单." : "取消拉黑成功，移除了我的黑名单.");
				} else {
					AppUtils.showCenterToastText(UserDetailsLayoutActivity.this,
							result.getMsg());
				}
			}
		});
	}

	/**
	 * RESULT_OK is set only after the dynamic tab has been opened; otherwise the caller gets the
	 * activity's default result.
	 */
	private void finishWithResult() {
		if(needsRefresh) {
			setResult(RESULT_OK);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen here without calling super, so the framework's own back
		// handling does not run for this key; the method returns false in that case.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void onBackPressed() {
		// Reached only when back is routed here without passing through onKeyDown's back branch;
		// it sets the result before the default finish.
		finishWithResult();
		super.onBackPressed();
	}
	
	/**
	 * On success the call record is stored and shown as finished (state 4) with the call length
	 * and transferred money from the text19 format. A null record or a failed request shows state
	 * 5 with a fixed or server message.
	 */
	private void loadCallDetail(String callId) {
		callDetailRequest = new GetCallDetailRequest(callId);
		callDetailRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof GetCallDetailRequest.CallResponse) {
					Logger.debugCaller("-------------888888--GetCallDetailRequest--SUCESS, response.getData() "
							+ (((GetCallDetailRequest.CallResponse) result.getData()).getXluservo() != null
									? ((GetCallDetailRequest.CallResponse) result
											.getData()).getXluservo().getCallId()
									: null));
					GetCallDetailRequest.CallResponse response = (GetCallDetailRequest.CallResponse) result
							.getData();
					// The call record is kept in AppState and in preferences under "call",
					// including when it is null.
					AppState.call = response.getXluservo();
					String callStr = GsonProvider.getGson().toJson(response.getXluservo());
					Logger.debugCaller("-------------888888--GetCallDetailRequest--SUCESS === >"
							+ callStr);
					PreferenceStore.getInstance().putString("call", callStr);
					if (null != response.getXluservo()) {
						updateCallState(
								4,
								"" + AppUtils
										.formatHtmlString(
												UserDetailsLayoutActivity.this,
												R.string.text19,
												response.getXluservo()
														.getCallLong(),
												response.getXluservo()
														.getTransferMoney()));
					} else {
						updateCallState(5,
								"对不起，本次通话没有成功");
					}
				} else {
					updateCallState(5, result.getMsg());
				}
			}
		});
	}

	/**
	 * 弹出Popu, 快速操作
	 * 
	 * @param anchor
	 */
	private void showActionPopup(View anchor) {
		// Builds a new full-size popup on every tap, anchored under the given view. An empty
		// background drawable is set with setOutsideTouchable because PopupWindow on older
		// platform versions dismisses on outside touch only when a background is present.
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionPopupView = mLayoutInflater.inflate(
				R.layout.pop_bounced, null);
		actionPopup = new PopupWindow(actionPopupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		actionPopup.setFocusable(true);
		actionPopup.setTouchable(true);
		actionPopup.setOutsideTouchable(true);
		actionPopup.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout bouncedLayout = (LinearLayout) actionPopupView
				.findViewById(R.id.bounced_layout);
		bouncedLayout.setFocusable(true);
		bouncedLayout.setFocusableInTouchMode(true);
		// Back dismisses the popup; returning false lets the key event continue to other handlers.
		bouncedLayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					actionPopup.dismiss();
					break;

				default:
					break;
				}
				return false;
			}
		});
		actionPopup.showAsDropDown(anchor);
		actionPopup.setAnimationStyle(R.style.AnimTools);
		actionPopup.update();
		focusOnText = (TextView) actionPopupView
				.findViewById(R.id.focus_on_text);
		focusOnText.setOnClickListener(this);
		shieldingText = (TextView) actionPopupView
				.findViewById(R.id.shielding_text);
		shieldingText.setOnClickListener(this);
		reportText = (TextView) actionPopupView
				.findViewById(R.id.to_report_text);
		reportText.setOnClickListener(this);
		// Labels come from controlStatus if it has loaded; otherwise they keep the layout text
		// until loadControlStatus fills them.
		if (controlStatus != null) {
			focusOnText
					.setText(("1".equals(controlStatus.getIsreplies()) ? "取消"
							: "") + "关注");
			shieldingText
					.setText(("1".equals(controlStatus.getIspullback()) ? "取消"
							: "") + "拉黑");
		}
	}

	/**
	 * type 0为对方不在线，1为余额不足，2为申请通话，4为发起通话
	 * @param ctx
	 * @param content
	 * @param type
	 */
	private void showConfirmDialog(Context ctx, String content, final int type) {
		// Builds one dialog from the shared dialog layout; the type chooses which buttons appear
		// and what OK does.
		final AlertDialog tickerDialog = new AlertDialog.Builder(ctx).create();
		View tickerDialogView = LayoutInflater.from(ctx).inflate(
				R.layout.dialog, null);
		final CheckBox hintRadio = (CheckBox) tickerDialogView
				.findViewById(R.id.hint_radio);
		TextView tv = (TextView) tickerDialogView
				.findViewById(R.id.tv_content);
		tv.setText(content);
		final Button btnok = (Button) tickerDialogView
				.findViewById(R.id.btnok);
		btnok.setText("确定");
		final Button btncancel = (Button) tickerDialogView
				.findViewById(R.id.btncancel);

		// Types 1 and 4 show a cancel button next to OK; types 0 and 2 show only OK. The check box
		// stays hidden for every type used here.
		if (type == 4 || type == 1) {
			hintRadio.setVisibility(View.GONE);
			btncancel.setVisibility(View.VISIBLE);
		} else if (type == 4) {
			hintRadio.setVisibility(View.VISIBLE);
			btncancel.setVisibility(View.VISIBLE);
		} else if (type == 0 || type == 2) {
			hintRadio.setVisibility(View.GONE);
			btncancel.setVisibility(View.GONE);
		}

		btnok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tickerDialog.dismiss();
				// The dialog is dismissed before the action runs: type 1 opens the recharge
				// screen, type 2 applies for a call, and type 4 starts the call; type 0 has no
				// action.
				switch (type) {
				case 1:// 充值
					AppUtils.startActivityClearTop(
							UserDetailsLayoutActivity.this,
							PayorderOneLayoutActivity.class);
					break;
				case 2:// 申请通话
					applyForPhone();
					break;
				case 4:// 发起通话
				{
					startCall();
					break;
				}
				}
			}
		});
		btncancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tickerDialog.dismiss();
			}
		});
		tickerDialog.setView(tickerDialogView);
		tickerDialog.show();
	}

	// 显示正在发起电话的弹窗
	private void showCallingPopup(View anchor) {
		// Assigns callStateView and callResultView, so updateCallState can write only after this
		// has run at least once. The head image here uses the URL_PIC prefix instead of
		// URL_BASET5.
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View callingPopupView = mLayoutInflater.inflate(
				R.layout.popwindow_calling, null);
		callingPopup = new PopupWindow(callingPopupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		callingPopup.setFocusable(true);
		callingPopup.setTouchable(true);
		callingPopup.setOutsideTouchable(true);
		callingPopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, 0, 0);
		callingPopup.setAnimationStyle(R.style.popupAnimation);
		callingPopup.update();
		callButton = (Button) callingPopupView
				.findViewById(R.id.popwindow_calling_btn);
		callButton.setOnClickListener(this);
		callingHeadView = (CircleImageView) callingPopupView
				.findViewById(R.id.popwindow_calling_headview);
		callStateView = (TextView) callingPopupView
				.findViewById(R.id.popwindow_calling_state);
		callResultView = (TextView) callingPopupView
				.findViewById(R.id.popwindow_calling_result);
		Log.d("sam_img", "--->" + QuickTheFateRequestData.URL_PIC
				+ userInfo.getHeadimage());
		ImageLoader.getInstance().displayImage(
				QuickTheFateRequestData.URL_PIC + userInfo.getHeadimage(),
				callingHeadView, AppState.getInstance().imageOptions);
	}

	/**
	 * Sends the profile user's id first and the viewer's id second. The calling popup opens when
	 * the response arrives, whether it succeeds or fails: success stores callId and shows state 1,
	 * and failure shows state 2 with the server message.
	 */
	private void startCall() {
		String callerId = userInfo.getUserid();
		String callingIccid = AppState.user.getUserid();
		callRequest = new MakeCallRequest(callerId, callingIccid, "1", "1");
		callRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				showCallingPopup(quicklyLayout);
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof MakeCallRequest.CallIdResponse) {
					callRequest = null;
					callResponse = (MakeCallRequest.CallIdResponse) result
							.getData();
					callId = callResponse.getCallId();
					updateCallState(1, "");
				} else {
					updateCallState(2, result.getMsg());
				}
			}
		});
	}

	/**
	 * Maps a state code to texts in the calling popup: 0 establishing, 1 established, 2 failed to
	 * establish, 3 looking up result, 4 finished, 5 result lookup failed. Codes 2 to 5 also show
	 * msg, and unknown codes change nothing.
	 */
	public void updateCallState(int state, String msg) {
		switch (state) {
		case 0:
			if (null != userInfo) {
				Logger.debugCaller("-------------888888--CALLING_CALL");
				callStateView
						.setText(R.string.call_establishing);
				callResultView
						.setText(R.string.call_infobeforestablish);
			}
			break;
		case 1:
			if (null != userInfo) {
				Logger.debugCaller("-------------888888--CALLING_SUC");
				callStateView
						.setText(R.string.call_established);
				callResultView
						.setText(R.string.call_establishedinfo);
			}
			break;
		case 2:
			if (null != userInfo) {
				Logger.debugCaller("-------------888888--CALLING_FAIL");
				callStateView.setText(R.string.call_establishfail);
				callResultView.setText(msg);
			}
			break;
		case 3:
			if (null != userInfo) {
				Logger.debugCaller("-------------888888--CALLING_FINDINGRESULT");
				callStateView.setText(R.string.call_findingresult);
				callResultView.setText(msg);
			}
			break;
		case 4:
			if (null != userInfo) {
				Logger.debugCaller("-------------888888--CALLING_RESULTFINISHED");
				callStateView.setText(R.string.call_finished);
				callResultView.setText(msg);
			}
			break;
		case 5:
			if (null != userInfo) {
				Logger.debugCaller("-------------888888--CALLING_RESULTFAIL");
				callStateView
						.setText(R.string.call_findingresultfail);
				callResultView.setText(msg);
			}
			break;

		default:
			break;
		}
	}

	private View actionPopupView;
	/**
	 * Kept as a string because it is compared with the viewer's amount string by compareTo, not as
	 * a number.
	 */
	private String minBalance = "1.00"; // 最小余额为一元
	private String topicInterestValue = ""; // 兴趣爱好需要转的值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// userInfo and isSelf must be read before initViews, which dereferences userInfo; the
		// isSelf hiding runs after initViews because the views are looked up there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_details_layout);
		// 初始化判断是否保存勾搭过的标识
		SharedPreferences sharedPreferences = getSharedPreferences("first_pref",
				Context.MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用false作为默认值
		AppState.flag = sharedPreferences.getBoolean("isChecked", false);
		userInfo = (Xluservo) getIntent().getSerializableExtra("xluservo");
		isSelf = getIntent().getBooleanExtra("self", false);
		// 初始化视图控件
		initViews();
		if(isSelf){
			rightButton.setVisibility(View.GONE);
			hiddenLayout.setVisibility(View.GONE);
			findViewById(R.id.tips).setVisibility(View.GONE);
		}
		// 注册广播
		IntentFilter intentFilter = new IntentFilter("hung up phone");
		// The receiver listens for the "hung up phone" action and is unregistered in onDestroy;
		// registering and unregistering must stay paired.
		hangUpReceiver = new PhoneBroadcastReceiver();
		registerReceiver(hangUpReceiver, intentFilter);
		// 初始化Handler
		initHandler();
		initCommon();
	}
	
	/**
	 * The data tab clears the loaded posts, and the dynamic tab reloads from page 1 and sets
	 * needsRefresh. Both tabs keep the bottom action layout hidden for one's own profile.
	 */
	private TextView.OnClickListener tabClickListener = new TextView.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == sortingLayout) {
				dataTab.setVisibility(View.VISIBLE);
				dataTabText.setTextColor(getResources().getColor(
						R.color.red_color));
				dynamicTabText.setTextColor(getResources().getColor(
						R.color.content_text_color));
				dynamicTab.setVisibility(View.INVISIBLE);
				dataLayout.setVisibility(View.VISIBLE);
				dynamicContentLayout.setVisibility(View.GONE);
				hiddenLayout.setVisibility(isSelf ? View.GONE : View.VISIBLE);
				if(dynamicAdapter != null) {
					dynamicAdapter.clearItems();
					dynamicAdapter.notifyDataSetChanged();
				}
			} else if (v == dynamicTabLayout) {
				dataTab.setVisibility(View.INVISIBLE);
				dataTabText.setTextColor(getResources().getColor(
						R.color.content_text_color));
				dynamicTabText.setTextColor(getResources().getColor(
						R.color.red_color));
				dynamicTab.setVisibility(View.VISIBLE);
				dataLayout.setVisibility(View.GONE);
				dynamicContentLayout.setVisibility(View.VISIBLE);
				hiddenLayout.setVisibility(isSelf ? View.GONE : View.VISIBLE);
				resetDynamicList();
				needsRefresh = true;
			}
			
			if(scrollView != null) {
				scrollView.smoothScrollBy(0, 0);
			}
		}
	};

	/**
	 * Set once the dynamic tab has been shown and never cleared; it makes finishWithResult report
	 * RESULT_OK.
	 */
	private boolean needsRefresh = false;

	private PhoneBroadcastReceiver hangUpReceiver;

	private void initHandler() {
		// The handler is installed on AppState, so the newest screen replaces it. Message 10
		// reloads the detail of the last call.
		AppState.mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler is created on the thread running onCreate, so message 10 is handled
				// there, and it reads this activity's callId when it fires.
				super.handleMessage(msg);
				if (null == msg)
					return;
				switch (msg.what) {
				case 10:
					reloadCallDetail();

					break;
				}
			}
		};
	}

	/**
	 * Dispatches on the request code used when each child screen was started: 0 flowers, 1 gouda
	 * dialog, 104 publish, 105 dynamic detail.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);

		switch (requestCode) {
		// 送花
		case 0:
			// Any non-null data counts, whatever the resultCode. "num" becomes the viewer's
			// sent-flower text, and "number_of_send" is added to the received total shown for this
			// profile.
			if (null != i) {
				// 意味着该用户已经参与过送花
				flowersSent = true;

				int number = i.getIntExtra("num", 0);
				int newFlowers = i.getIntExtra("number_of_send", 0);
				sendFlowersCountView.setText(AppUtils.formatHtmlString(this,
						R.string.text25, "(", number, ")"));
				flowerCount += newFlowers;
				flowerCountView.setVisibility(View.VISIBLE);
				flowerCountView.setText("(" + flowerCount + ")");
			}
			break;
		case 1:
			// Runs for every result from the gouda dialog without checking resultCode or data,
			// decrementing the stored count by one and persisting AppState.user just as sendGouDa
			// does.
			AppState.user.setReceivewithtotal((Integer.valueOf(AppState.user
					.getReceivewithtotal()) - 1) + "");
			String xluserStr = GsonProvider.getGson().toJson(AppState.user);
			PreferenceStore.getInstance().putString("xluservo", xluserStr);
			receivedCountView.setText(AppUtils.formatHtmlString(
					UserDetailsLayoutActivity.this, R.string.text25, "(",
					AppState.user.getReceivewithtotal(), ")"));
			break;
		case 104: // 发动态
			if (resultCode == RESULT_OK) {
				resetDynamicList();
			}
			break;
		
		case 105: // 动态详情
			if(resultCode == RESULT_OK) {
				if(dynamicAdapter != null) {
					// The row at selectedPosition is the one opened for detail. The click state is
					// copied too, but only a change in the praise count or the comment count
					// triggers the update.
					DynamicVo vo = (DynamicVo) dynamicAdapter.getItem(selectedPosition);
					int praise = vo.getBesttotal();
					int comment = vo.getTrendstotal();
					// The click state comes back as "praise_status", the count as "praise_count". The
					// update happens only if count or comments changed.
					int newPraise = i.getIntExtra("praise_status", vo.getIsClick());
					int newPraise2 = i.getIntExtra("praise_count", praise);
					int newComment = i.getIntExtra("comment_count", comment);
					if(newPraise2 != praise || newComment != comment) {
						vo.setIsClick(newPraise);
						vo.setBesttotal(newPraise2);
						vo.setTrendstotal(newComment);
						dynamicAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 获取正在打电话的状态
		if (actionType == 0 && !TextUtils.isEmpty(callId)) {
			// With a pending call, the popup shows the waiting state, is shown again if it was
			// dismissed, and message 10 after 2000 ms triggers one reload of the call detail.
			updateCallState(3, "请稍后...");

			if (callingPopup != null && !callingPopup.isShowing()) {
				showCallingPopup(quicklyLayout);
			}

			AppState.mainHandler.sendEmptyMessageDelayed(10, 2000);
		}
		loadUserInfo(AppState.user.getUserid(), AppState.user
				.getUserid());
		loadControlStatus(AppState.user.getUserid(),
				userInfo.getUserid());
		loadOnlineStatus(userInfo.getUserid(), AppState.user.getUserid());
	}

	@Override
	protected void onDestroy() {
		// Frees what onCreate and the voice button acquired: the receiver registration and the
		// last media player.
		super.onDestroy();
		unregisterReceiver(hangUpReceiver);
		if (voicePlayer != null) {
			voicePlayer.release();
			voicePlayer = null;
		}
		isVoicePlaying = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Remembers the row so that request 105 can update its counts when the detail screen
		// returns.
		if (dynamicAdapter != null) {
			DynamicVo item = (DynamicVo) dynamicAdapter.getItem(position);
			if (item != null) {
				selectedPosition = position;
				Intent intent = new Intent(this, DynamicDetailActivity.class);
				intent.putExtra("trendsid", item.getTrendsid());
				startActivityForResult(intent, 105);
			}
		}
	}

	/**
	 * Handles buttons inside a dynamic row by view id: show-all opens the detail for request 105,
	 * delete asks for confirmation, and the like count toggles praise. Each action first checks
	 * that the data is a DynamicVo.
	 */
	@Override
	public void onItemClick2(View view, Object data, int position) {
		switch (view.getId()) {
		case R.id.show_all:
			if (data != null && data instanceof DynamicVo) {
				DynamicVo vo = (DynamicVo)data;
				selectedPosition = position;
				Intent intent = new Intent(this, DynamicDetailActivity.class);
				intent.putExtra("trendsid", vo.getTrendsid());
				startActivityForResult(intent, 105);
			}
			break;
		case R.id.dynamic_del_btn:
			if (data != null && data instanceof DynamicVo) {
				confirmDeleteDynamic((DynamicVo)data, position);
			}
			break;
		case R.id.profile_dynamic_zan_count:
			if (data != null && data instanceof DynamicVo) {
				praiseDynamic((DynamicVo)data, position);
			}
			break;
		}
	}

	/**
	 * The dialog is shown before its texts and buttons are filled; OK cancels the dialog and then
	 * deletes the post at the captured position.
	 */
	private void confirmDeleteDynamic(final DynamicVo tvo, final int pos) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog2_layout,
				null);
		dialog.setView(view);
		dialog.show();
		
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.warm1_prompt_text);

		TextView content = (TextView) view.findViewById(R.id.txtchgedpay);
		content.setText(R.string.delete_dynamic);
		
		final Button btok = (Button) view.findViewById(R.id.btnok);
		btok.setText(R.string.ok_btn);

		final Button btCancel = (Button) view.findViewById(R.id.btncancel);
		btCancel.setText(R.string.cancel_btn);

		btok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				deleteDynamic(tvo, pos);
			}
		});

		btCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Success is judged by status 0 alone; the row is removed by the position captured when the
	 * delete button was tapped.
	 */
	private void deleteDynamic(DynamicVo tvo, final int pos) {
		DynamicDelRequest request = new DynamicDelRequest(tvo.getTrendsid());
		request.StartRequest(new ResultCallback() {

			@Override
			public void onResult(ResponseResult result) {
				if (result.getStatus() == 0) {
					if(dynamicAdapter != null) {
						dynamicAdapter.removeItem(pos);
					}
					AppUtils.showToastIfNotEmpty("删除动态成功！");
				} else {
					AppUtils.showToastIfNotEmpty("删除动态失败！");
				}

			}
		});
	}

	/**
	 * The local count changes only when the result succeeds, has the expected type and carries
	 * status 0, and only when the server's click state differs from the row's. For example, a row
	 * with 7 praises and state 0 that comes back as 1 shows 8.
	 */
	private void praiseDynamic(DynamicVo tvo, final int pos) {
		if(tvo != null) {
			showLoadingDialog();
			DynamicPraiseRequest request = new DynamicPraiseRequest(AppState.user.getUserid(),
					AppState.user.getUsername(), tvo.getUserid(), tvo.getUsername(), tvo.getTrendsid());
			request.StartRequest(new ResultCallback() {

				@Override
				public void onResult(ResponseResult result) {
					dismissLoadingDialog();
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof DynamicPraiseRequest.DynamicPriaseResponse) {
						DynamicPraiseRequest.DynamicPriaseResponse resp = (DynamicPraiseRequest.DynamicPriaseResponse)result.getData();
						if (result.getStatus() == 0) {
							if(dynamicAdapter != null) {
								int isClick = resp.getIsClick();
								DynamicVo item = (DynamicVo) dynamicAdapter.getItem(pos);
								if(isClick != item.getIsClick()) {
									item.setIsClick(isClick);
									int praise = item.getBesttotal();
									if(isClick == 1) {
										item.setBesttotal(praise + 1);
									} else {
										item.setBesttotal(praise - 1);
									}
									dynamicAdapter.notifyDataSetChanged();
								}
							}
							AppUtils.showToastIfNotEmpty(result.getMsg());
						}
					} 
				}
			});
		}
		
	}
	
}
