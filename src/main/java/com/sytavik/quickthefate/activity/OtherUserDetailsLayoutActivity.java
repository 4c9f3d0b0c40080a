/*
 * Shows another user's profile and lets the logged-in user call, apply for a call, hook up, send
 * flowers, follow, block or report that user. onCreate reads the viewed user from the "xluservo"
 * extra. initViews fills every view from that user and starts the received-flowers request.
 * onResume refreshes the logged-in user in AppState.user and, after a quick call, polls for the
 * call result. A quick call runs through showHintDialog, showCallingPopup and makeCall, which
 * saves callId; onResume then posts message 10 to the shared AppState.mainHandler, which leads to
 * requestCallDetail, and updateCallState writes each stage into the calling popup.
 */
package com.sytavik.quickthefate.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.Log.Logger;
import com.common.store.PreferenceStore;
import com.common.json.GsonProvider;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.adapter.photo.AlbumAdapter;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.ApplyForPhoneRequest;
import com.sytavik.quickthefate.request.GetCallDetailRequest;
import com.sytavik.quickthefate.request.GetCallDetailRequest.CallResponse;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.GetUserRequest.LoginXlUserResponse;
import com.sytavik.quickthefate.request.GouDaRequest;
import com.sytavik.quickthefate.request.MakeCallRequest;
import com.sytavik.quickthefate.request.MakeCallRequest.CallIdResponse;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.ReceiveFlowersRequest;
import com.sytavik.quickthefate.request.ReceiveFlowersRequest.GetUserListResponse;
import com.sytavik.quickthefate.request.ShieldingRequest;
import com.sytavik.quickthefate.request.UpdateMeAttentionPeopleRequest;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;
import com.sytavik.quickthefate.view.GridViewNoScroll;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener so that one onClick switch, keyed by view id, handles the title
 * buttons, the bottom action bar, the items of the more popup and the button of the calling popup.
 */
public class OtherUserDetailsLayoutActivity extends RootActivity implements
		OnClickListener {
	/****** 调用接口实例 *******/
	// 申请电话接口实例
	private ApplyForPhoneRequest applyPhoneRequest;
	// 请求接口实例
	private MakeCallRequest makeCallRequest = null;
	// 请电话详情接口实例
	private GetCallDetailRequest callDetailRequest;
	// 获取用户信息接口实例
	private GetUserRequest userRequest;
	// 关注接口实例
	private UpdateMeAttentionPeopleRequest attentionRequest;
	// 屏蔽接口实例
	private ShieldingRequest shieldingRequest;
	// 勾搭接口实例
	private GouDaRequest gouDaRequest;
	// 送花信息请求接口实例
	private ReceiveFlowersRequest receiveFlowersRequest;

	/****** 控件实例 ******/
	// 更多按钮
	private ImageButton rightButton;
	// 返回按钮
	private ImageButton leftButton;
	// popup实例
	private PopupWindow callingPopup, popupWindow;
	/**
	 * Root view of the more-options popup. Each showMorePopup call inflates it again, and the
	 * follow, block and report views are then looked up from this new copy.
	 */
	private View popupView;
	// 请求用户信息响应
	private LoginXlUserResponse loginUserResponse;
	// 添加关注按钮
	private TextView focusOnText;
	// 屏蔽按钮
	private TextView shieldingText;
	// 举报按钮
	private TextView reportText;
	// 勾搭按钮
	private LinearLayout hookUpLayout;
	// 标题
	private TextView titleText;
	// 头像
	private ImageView headImageView;
	// 小圆形头像
	private CircleImageView iconImageView;
	// 认证头像
	private ImageView authenticationView;
	// 标签控件
	private LinearLayout lableLayout;
	/**
	 * Hold up to the first three comma-separated self labels. initViews fills them in order and
	 * makes the unused ones invisible.
	 */
	private TextView lableView, lable1View, lable2View;
	// 在线
	private ImageView onlineView;
	// 声音
	private ImageView voiceView;
	// 视频
	private ImageView videoView;
	// 昵称
	private TextView nicknameView;
	// vip
	private TextView vipView;
	// 人物属性
	private TextView attributeView;
	// 年龄
	private TextView ageView;
	// 性别
	private ImageView sexView;
	// 个性
	private TextView signatureView;
	// ID编号
	private TextView idView;
	// 在线时间
	private TextView onlineTimeView;
	// 身高
	private TextView heightView;
	// 故乡
	private TextView hometownView;
	// 财富
	private TextView wealthView;
	// 数量
	private TextView digitalView;
	// 快速聊
	private LinearLayout quicklyLayout;
	// 赠送鲜花
	private LinearLayout sendingFlowersLayout;
	// 送花的人
	private TextView flowersCountView;
	// 正在通话
	private TextView callingResultText, callingStateText;
	// 正在通话按钮
	private Button callingButton;
	// 正在通话头像
	private CircleImageView callingHeadView;
	// 排序
	private LinearLayout sortingLayout;
	/**
	 * Header for the dynamic tab, while sortingLayout is the header for the data tab.
	 * sortingClickListener tells the two apart by object identity.
	 */
	private LinearLayout dynamicLayout;
	private LinearLayout dataLayout;
	private LinearLayout dynamicContentLayout;
	/**
	 * Made visible by either tab in sortingClickListener, so it never hides again once a tab has
	 * been tapped.
	 */
	private LinearLayout hiddenLayout;
	//话题
	private LinearLayout topicLayout ;
	//相册
	private GridViewNoScroll photoGridView;
	//评价
	private GridViewNoScroll evaluationGridView;
	//相册和评价显示全部
	private TextView checkAllPhotos;
	/**
	 * Shown only when more than eight received-flower users come back; noFlowerHint is shown only
	 * when none come back.
	 */
	private TextView checkAllFlowers;
	/**
	 * Replaces the photo grid when the viewed user has no photos.
	 */
	private TextView noPhotoHint;
	private TextView noFlowerHint;
	//话题
	private GridViewNoScroll topicGridView ;
	//收花
	private GridView flowersGridView;
	private RelativeLayout rootLayout;
	// 标题栏
	private TextView dataSelectedView, dataTextView, dynamicSelectedView,
			dynamicTextView;
	//送花
	private TextView sendingFlowersText;
	// 数据
	private GetCallDetailRequest.CallResponse callResponse;
	/**
	 * Result of makeCall. callId is copied from it, and that callId later drives the result
	 * polling in onResume.
	 */
	private MakeCallRequest.CallIdResponse callIdResponse;
	// 资源
	private Resources resources;
	// 性格标签
	private String[] screeningLabels;
	/**
	 * Comma split of the viewed user's topic interests. It stays null when that value is empty,
	 * which is why TopicAdapter.getCount checks the raw value before reading this array's length.
	 */
	private String[] topicLabels;
	// callId
	private String callId;
	// 送花信息
	private GetUserListResponse receiveFlowersResponse;
	// 调用类型
	private int callType;
	// 查看的用户信息
	private Xluservo userInfo;
	// 收到鲜花的用户列表
	private List<Xluservo> receivedUsers = new ArrayList<Xluservo>();
	// 评价数据
	private EvaluationAdapter evaluationAdapter ;
	//相册数据
	private AlbumAdapter albumAdapter ;
	//话题兴趣
	private String topicInterest = "";
	// 图片默认显示
	private int defaultImages[] = { R.drawable.default_image,
			R.drawable.default_image, R.drawable.default_image,
			R.drawable.default_image, R.drawable.default_image,
			R.drawable.default_image, R.drawable.default_image,
			R.drawable.default_image, R.drawable.default_image,
			R.drawable.default_image, R.drawable.default_image,
			R.drawable.default_image };
	
	/**
	 * currentTime is formatted once, when the activity instance is built, and is never refreshed.
	 * Every online check on this page therefore compares against that same HH:mm stamp, for
	 * example "14:05", however long the page stays open.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private String currentTime = timeFormat.format(new Date());
	/**
	 * Lowest balance that allows a direct call. onClick compares it as a string with
	 * AppState.user.getAmount().
	 */
	private String minCallAmount = "1.00" ;
	private TopicAdapter topicAdapter ;
	
	/**
	 * Used only by calculateAge. SimpleDateFormat is not thread-safe, so this shared instance fits
	 * use from one thread at a time.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The order matters. AppState.flag and userInfo must be set before initViews, which reads
	 * userInfo throughout, and initHandler installs the message handler that onResume later relies
	 * on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_details_layout);

		// The "isChecked" value defaults to false and is copied into the shared AppState.flag. The
		// hook-up click uses it to choose between opening DialogGouDaoLayoutActivity (false) and
		// sending the request at once (true).
		SharedPreferences preferences = getSharedPreferences("first_pref",
				Context.MODE_PRIVATE);// 存在则打开它，否则创建新的Preferences
		AppState.flag = preferences.getBoolean("isChecked", false);

		// 获取由Intent传过来的对象
		userInfo = (Xluservo) this.getIntent().getSerializableExtra("xluservo");
		// 控件实例
		initViews();
		// 初始化消息处理
		initHandler();
	}

	/**
	 * Looks up each view and fills it from userInfo, falling back to secret_text or a hint when a
	 * field is null. The received-flowers request starts first, and its callback uses
	 * flowersAdapter, checkAllFlowers, noFlowerHint and flowersGridView, all of which are assigned
	 * further down this method.
	 */
	public void initViews() {
		// Each branch of the received-flowers callback makes a matching showDialog(1001) call for
		// this showDialog(1000).
		showDialog(1000);
		// 送花请求信息
		requestReceivedFlowers(userInfo.getUserid());
		rootLayout = (RelativeLayout) findViewById(R.id.linear1);
		resources = getResources();
		// screeningLabels must be loaded before EvaluationAdapter is created further down, because
		// its getCount returns this array's length.
		screeningLabels = resources.getStringArray(R.array.screeninglable_W);
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.titlebar_textview);
		titleText.setText(userInfo.getUsername() != null ? userInfo.getUsername().trim() : "");
		rightButton = (ImageButton) findViewById(R.id.right2_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);



		// 头像
		headImageView = (ImageView) findViewById(R.id.tuxiang_image);
		// The large avatar and the round avatar load the same URL_BASET5 path. The calling popup
		// builds its avatar URL differently, from URL_BASE and a getFile.action query.
		ImageLoader.getInstance().displayImage(
				QuickTheFateRequestData.URL_BASET5 + userInfo.getHeadimage(),
				headImageView, AppState.getInstance().imageOptions);
		// 圆形头像
		iconImageView = (CircleImageView) findViewById(R.id.icon_imgview);
		ImageLoader.getInstance().displayImage(
				QuickTheFateRequestData.URL_BASET5 + userInfo.getHeadimage(),
				iconImageView, AppState.getInstance().imageOptions);
		// 认证按钮
		authenticationView = (ImageView) findViewById(R.id.image_authentication_view);
		if (userInfo != null) {
			AppUtils.setVisibleIfOne(authenticationView,
					userInfo.getHeaderimagestatus());
		} else {
			authenticationView.setVisibility(View.GONE);
		}
		// 在线
		onlineView = (ImageView) findViewById(R.id.online_view);
		// checkDisplayRule receives the fixed currentTime along with the user's service status and
		// start and end times. A true result shows the online_f image and a false result shows
		// online_n.
		if (AppUtils.checkDisplayRule(userInfo, currentTime, userInfo.getServicestatus(), userInfo.getStarttime(), userInfo.getEndtime())) {
			onlineView.setImageResource(R.drawable.online_f);
		}else{
			onlineView.setImageResource(R.drawable.online_n);
		}
		// 声音
		voiceView = (ImageView) findViewById(R.id.voice_view);
		if (userInfo != null) {
			// Only the value "1" shows the voice icon; null, empty or any other value hides it.
			// The video icon below follows the same rule with videostatus.
			if (!AppUtils.isNullOrEmpty(userInfo.getRecordingsstatus())) {
				if (userInfo.getRecordingsstatus().equals("1")) {
					voiceView.setVisibility(View.VISIBLE);
				} else {
					voiceView.setVisibility(View.GONE);
				}
			} else {
				voiceView.setVisibility(View.GONE);
			}
		} else {
			voiceView.setVisibility(View.GONE);
		}
		// 视频
		videoView = (ImageView) findViewById(R.id.video_view);
		if (userInfo != null) {
			if (!AppUtils.isNullOrEmpty(userInfo.getVideostatus())) {
				if (userInfo.getVideostatus().equals("1")) {
					videoView.setVisibility(View.VISIBLE);
				} else {
					videoView.setVisibility(View.GONE);
				}
			} else {
				videoView.setVisibility(View.GONE);
			}
		} else {
			videoView.setVisibility(View.GONE);
		}
		// 昵称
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
		// vip
		vipView = (TextView) findViewById(R.id.vip_view);
		if (userInfo != null) {
			if ((userInfo.getIsvip()) != null) {
				// "0" hides the VIP badge, any other non-null value shows it, and null hides it.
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
		// 人物属性
		attributeView = (TextView) findViewById(R.id.people_attribute_view);
		if (userInfo != null) {
			if (userInfo.getFeelingsstatus() != null) {
				attributeView.setText(userInfo.getFeelingsstatus().toString()
						.trim());
			} else {
				attributeView.setVisibility(View.GONE);
			}
		} else {
			attributeView.setVisibility(View.GONE);
		}
		// 年龄
		ageView = (TextView) findViewById(R.id.age_view);
		if (userInfo != null) {
			if (userInfo.getBirthday() != null) {
				// calculateAge never returns a blank, so an empty or unparsable birthday still
				// shows as "18岁" rather than secret_text.
				ageView.setText(calculateAge(userInfo.getBirthday()) + "岁");
			} else {
				ageView.setText(R.string.secret_text);
			}
		} else {
			ageView.setText(R.string.secret_text);
		}
		// 性别
		sexView = (ImageView) findViewById(R.id.sex_view);
		if (userInfo != null) {
			if (userInfo.getSex() != null) {
				// "0" selects the male icon and any other non-null value the female one. A null
				// sex leaves the image from the layout untouched.
				if (userInfo.getSex().equals("0")) {
					// 男
					Drawable drawable = getResources().getDrawable(
							R.drawable.male);
					sexView.setImageDrawable(drawable);
				} else {
					// 女
					Drawable drawable = getResources().getDrawable(
							R.drawable.female);
					sexView.setImageDrawable(drawable);
				}
			}
		}
		// 标签
		lableLayout = (LinearLayout) findViewById(R.id.lable_layout);
		lableView = (TextView) findViewById(R.id.lable_view);
		lable1View = (TextView) findViewById(R.id.lable1_view);
		lable2View = (TextView) findViewById(R.id.lable2_view);
		// 标签个性
		if (!AppUtils.isNullOrEmpty(userInfo.getSelflabel())) {
			// Splits on commas. One label makes the second and third views invisible, two labels
			// hide the third, and three fill all of them. For example, "a,b" sets lableView to "a"
			// and lable1View to "b" and hides lable2View. Four or more labels match no branch, so
			// none of the label views change.
			String[] selfLables = userInfo.getSelflabel().split(",");
			if (selfLables != null && selfLables.length > 0) {
				if (selfLables.length == 1) {
					lableLayout.setVisibility(View.VISIBLE);
					lableView.setText(selfLables[0]);
					lable1View.setVisibility(View.INVISIBLE);
					lable2View.setVisibility(View.INVISIBLE);
				} else if (selfLables.length == 2) {
					lableLayout.setVisibility(View.VISIBLE);
					lableView.setText(selfLables[0]);
					lable1View.setText(selfLables[1]);
					lable2View.setVisibility(View.INVISIBLE);
				} else if (selfLables.length == 3) {
					lableLayout.setVisibility(View.VISIBLE);
					lableView.setText(selfLables[0]);
					lable1View.setText(selfLables[1]);
					lable2View.setText(selfLables[2]);
				}
			}
		} else {
			lableLayout.setVisibility(View.INVISIBLE);
			lableView.setVisibility(View.INVISIBLE);
			lable1View.setVisibility(View.INVISIBLE);
			lable2View.setVisibility(View.INVISIBLE);
		}
		// 个性
		signatureView = (TextView) findViewById(R.id.individuality_signature_view);
		if (userInfo != null) {
			if (userInfo.getLatestnews() != null) {
				signatureView.setText(userInfo.getLatestnews().toString()
						.trim());
			} else {
				signatureView.setText(R.string.individuality_signature_hint);
			}
		} else {
			signatureView.setText(R.string.individuality_signature_hint);
		}
		// ID
		idView = (TextView) findViewById(R.id.id_view);
		if (userInfo != null) {
			if (!AppUtils.isNullOrEmpty(userInfo.getUsercode())) {
				idView.setText(userInfo.getUsercode().toString().trim());
			} else {
				idView.setText("");
			}
		} else {
			idView.setText("");
		}
		// 在线时间
		onlineTimeView = (TextView) findViewById(R.id.online_time_view);
		if (userInfo != null) {
			if (userInfo.getServicestatus() != null) {
				// "0", and "2" with the whole-day window 00:00 to 23:59, both show
				// service_time_text. "2" with any other window shows the range, for example
				// "09:00-18:00". A status outside 0 to 2 leaves the text from the layout, and a
				// null status shows the fixed "9:00-11:00".
				if (userInfo.getServicestatus().equals("0")) {
					onlineTimeView.setText(R.string.service_time_text);
				} else if (userInfo.getServicestatus().equals("1")) {
					onlineTimeView.setText(R.string.service_time1_text);
				} else if (userInfo.getServicestatus().equals("2")) {
					if (userInfo.getStarttime().equals("00:00")
							&& userInfo.getEndtime().equals("23:59")) {
						onlineTimeView.setText(R.string.service_time_text);
					} else {
						onlineTimeView.setText(userInfo.getStarttime() + "-"
								+ userInfo.getEndtime());
					}
				}
			} else {
				onlineTimeView.setText("9:00-11:00");
			}
		} else {
			onlineTimeView.setText("9:00-11:00");
		}
		// 身高
		heightView = (TextView) findViewById(R.id.height_view);
		if (userInfo != null) {
			if (userInfo.getSgheight() != null) {
				heightView.setText(userInfo.getSgheight().toString().trim());
			} else {
				heightView.setText(R.string.secret_text);
			}
		} else {
			heightView.setText(R.string.secret_text);
		}
		// 故乡
		hometownView = (TextView) findViewById(R.id.hometown_view);
		if (userInfo != null) {
			if (userInfo.getHometown() != null) {
				hometownView.setText(userInfo.getHometown().toString().trim());
			} else {
				hometownView.setText(R.string.secret_text);
			}
		} else {
			hometownView.setText(R.string.secret_text);
		}
		// 财富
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
		// 收花人数
		flowersCountView = (TextView) findViewById(R.id.number_flowers_view);
		if (userInfo != null) {
			// A total below 1 hides the count, and a total of 12 shows as "(12)". The
			// received-flowers callback may later change this view's visibility again.
			if (userInfo.getReceiveflowertotal() < 1) {
				flowersCountView.setVisibility(View.GONE);
			} else {
				flowersCountView.setVisibility(View.VISIBLE);
				flowersCountView.setText("("+ userInfo.getReceiveflowertotal()+")");
			}
		} else {
			flowersCountView.setVisibility(View.GONE);
		}
		//相册
		checkAllPhotos = (TextView) findViewById(R.id.check_all);
		noPhotoHint = (TextView) findViewById(R.id.no_all);
		photoGridView = (GridViewNoScroll) findViewById(R.id.grid_view);
		// With no photos, albumAdapter stays null, so the hidden grid gets a null adapter. One to
		// six photos hide the check-all link and seven or more show it. In both of those cases the
		// adapter gets the whole list.
		if(userInfo.getPhotolist() == null||userInfo.getPhotolist().size() == 0){
			noPhotoHint.setVisibility(View.VISIBLE);
			photoGridView.setVisibility(View.GONE);
		} else if(userInfo.getPhotolist().size() <= 6){
			checkAllPhotos.setVisibility(View.GONE);
			noPhotoHint.setVisibility(View.GONE);
			photoGridView.setVisibility(View.VISIBLE);
			albumAdapter = new AlbumAdapter(this, userInfo.getPhotolist()) ;
		} else {
			checkAllPhotos.setVisibility(View.VISIBLE);
			photoGridView.setVisibility(View.VISIBLE);
			noPhotoHint.setVisibility(View.GONE);
			albumAdapter = new AlbumAdapter(this, userInfo.getPhotolist()) ;
		}
		photoGridView.setAdapter(albumAdapter) ;
		// The tapped index goes in as "requestType" and the full photo list as "photolist" (cast
		// to Serializable), so the preview activity receives both.
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OtherUserDetailsLayoutActivity.this,
						PreviewPictureActivity.class);
				// setFlags replaces whatever addFlags set, and both calls use CLEAR_TOP, so the
				// intent ends up with that single flag. The same pair appears on the other intents
				// in this class.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("requestType", position);
				intent.putExtra("photolist", (Serializable)userInfo.getPhotolist());
				startActivity(intent);
			}
		});
		//送花
		checkAllFlowers = (TextView) findViewById(R.id.textView1);
		noFlowerHint = (TextView) findViewById(R.id.received_no_flower_hint_tv);
		//评价
		evaluationGridView = (GridViewNoScroll) findViewById(R.id.evaluation_gridView);
		evaluationAdapter = new EvaluationAdapter(this) ;
		evaluationGridView.setAdapter(evaluationAdapter);
		//送花
		flowersGridView = (GridView) findViewById(R.id.number_flowers_gridview);
		flowersAdapter = new FlowersAdapter(this);
		flowersGridView.setAdapter(flowersAdapter);
		//话题
		topicLayout = (LinearLayout) findViewById(R.id.topic_layout);
		topicGridView = (GridViewNoScroll) findViewById(R.id.topic_gridView);
		// topicInterest and topicLabels are set only when the value is non-empty. Otherwise
		// topicLabels stays null, the topic section is hidden and TopicAdapter reports zero items.
		if (!AppUtils.isNullOrEmpty(userInfo.getTopicinterest())) {
			topicInterest = userInfo.getTopicinterest();
			topicLabels = topicInterest.split(",");
			topicLayout.setVisibility(View.VISIBLE);
		} else {
			topicLayout.setVisibility(View.GONE);
		}
		// 适配器
		topicAdapter = new TopicAdapter(this) ;
		topicGridView.setAdapter(topicAdapter) ;
		// 动态数据
		dataSelectedView = (TextView) findViewById(R.id.data_view);
		dataTextView = (TextView) findViewById(R.id.data_text);
		dynamicSelectedView = (TextView) findViewById(R.id.dynamic_view);
		dynamicTextView = (TextView) findViewById(R.id.dynamic_text);
		// 资料与动态切换
		sortingLayout = (LinearLayout) findViewById(R.id.sorting_layout);
		dynamicLayout = (LinearLayout) findViewById(R.id.dynamic_layout);
		dataLayout = (LinearLayout) findViewById(R.id.data_linearlayout);
		dynamicContentLayout = (LinearLayout) findViewById(R.id.dynamic_linearlayout);
		// 快速聊
		quicklyLayout = (LinearLayout) findViewById(R.id.quickly_layout);
		quicklyLayout.setOnClickListener(this);
		// 赠送鲜花
		sendingFlowersLayout = (LinearLayout) findViewById(R.id.sending_flowers_layout);
		sendingFlowersLayout.setOnClickListener(this);
		// 勾搭
		hookUpLayout = (LinearLayout) findViewById(R.id.hookup_with_layout);
		hookUpLayout.setOnClickListener(this);

		// 隐藏布局
		hiddenLayout = (LinearLayout) findViewById(R.id.hidden_layout);
		
		//评价
		evaluationText = (TextView) findViewById(R.id.evaluation_view) ;
		evaluationText.setOnClickListener(this) ;

		// 动态监听事件
		sortingLayout.setOnClickListener(sortingClickListener);
		dynamicLayout.setOnClickListener(sortingClickListener);

		digitalView = (TextView) findViewById(R.id.digital_view);
		// Passes "(", the logged-in user's receivewithtotal followed by "+", and ")" to text25. A
		// missing user or an empty total passes "0" instead.
		if (AppState.user != null) {
			if (!AppUtils.isNullOrEmpty(AppState.user.getReceivewithtotal())) {
				digitalView.setText(AppUtils.formatHtmlString(this,
						R.string.text25, "(", AppState.user.getReceivewithtotal()+ "+", ")"));
			} else {
				digitalView.setText(AppUtils.formatHtmlString(this,
						R.string.text25, "(", "0", ")"));
			}
		} else {
			digitalView.setText(AppUtils.formatHtmlString(this,
					R.string.text25, "(", "0", ")"));
		}
		
		//送花人数
		sendingFlowersText = (TextView) findViewById(R.id.sending_flowers_view);
		// A total of 99 or more shows "99+", a total below 1 shows "0", and any total in between
		// shows the number. requestUserInfo and onActivityResult later rewrite this same view.
		if (AppState.user != null ) {
			if (AppState.user.getFlowerstotal()>=99) {
				sendingFlowersText.setText(AppUtils.formatHtmlString(this,
						R.string.text25, "(", "99+", ")"));
			} else if(AppState.user.getFlowerstotal()<1) {
				sendingFlowersText.setText(AppUtils.formatHtmlString(this,
						R.string.text25, "(", "0", ")"));
			}else {
				sendingFlowersText.setText(AppUtils.formatHtmlString(this,
						R.string.text25, "(",  AppState.user.getFlowerstotal()+")"));
			}
		} else {
			sendingFlowersText.setText(AppUtils.formatHtmlString(this,
					R.string.text25, "(", "0", ")"));
		}
	}

	/**
	 * Fetches the users who sent flowers to the viewed user and adds them to receivedUsers, which
	 * FlowersAdapter reads. Up to eight users show the grid without the check-all link, and more
	 * than eight add the link. An empty or missing list hides the grid and the count and shows
	 * noFlowerHint. A failed request shows the server message in a centred toast.
	 */
	private void requestReceivedFlowers(String userid) {
		receiveFlowersRequest = new ReceiveFlowersRequest(userid);
		receiveFlowersRequest.StartRequest(new ResultCallback() {

			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof GetUserListResponse) {
					receiveFlowersRequest = null;
					receiveFlowersResponse = (GetUserListResponse) result
							.getData();
					showDialog(1001);
					if(receiveFlowersResponse.getList()!=null&&receiveFlowersResponse.getList().size()>0){
						// addAll appends rather than replaces, so the list only grows.
						// notifyDataSetChanged then rebuilds the grid, which FlowersAdapter caps
						// at eight cells.
						receivedUsers.addAll(receiveFlowersResponse.getList());
						flowersAdapter.notifyDataSetChanged();
						if (receiveFlowersResponse.getList().size() <= 8) {
							checkAllFlowers.setVisibility(View.GONE);
							noFlowerHint.setVisibility(View.GONE);
							flowersGridView.setVisibility(View.VISIBLE);
							flowersCountView.setVisibility(View.VISIBLE);
						} else {
							checkAllFlowers.setVisibility(View.VISIBLE);
							flowersGridView.setVisibility(View.VISIBLE);
							flowersCountView.setVisibility(View.VISIBLE);
							noFlowerHint.setVisibility(View.GONE);
						}
					}else{
						checkAllFlowers.setVisibility(View.GONE);
						flowersGridView.setVisibility(View.GONE);
						flowersCountView.setVisibility(View.GONE);
						noFlowerHint.setVisibility(View.VISIBLE);
					}
				} else {
					showDialog(1001);
					AppUtils.showCenterToastText(
							OtherUserDetailsLayoutActivity.this,
							result.getMsg());
				}
			}
		});
	}
	
	/**
	 * This returns the age in full years. For example, a birthday of "1990-12-31" gives 33 in
	 * 2024 until 2024-12-31. An empty value or one that does not match yyyy-MM-dd returns 18.
	 */
	private int calculateAge(String birthday){
		if(!StringUtils.isNullOrEmpty(birthday)){
			Date date = new Date() ;
			try {
				// Parsing uses the shared dateFormat field, and the age is measured against the
				// Date taken just above, which is the current clock time.
				Date birth = dateFormat.parse(birthday);
				return AppUtils.getAge(birth, date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 18 ;
	}
	/**
	 * 刷新通话详细请求
	 */
	private void refreshCallDetail() {
		// Reuses the callId saved by makeCall. The method is reached through message 10 on
		// AppState.mainHandler, which onResume posts.
		requestCallDetail(callId);
	}

	/**
	 * 请求用户详细信息
	 */
	private void requestUserInfo(String paramUserId, String paramOtherUserId) {
		// Fetches a user record, makes it the shared AppState.user, stores it as JSON under
		// "xluservo" in PreferenceStore and redraws the flower count from it. onResume passes the
		// logged-in id as both arguments, so this refreshes the logged-in user's own record.
		// FlowersAdapter has its own method of the same name, and its click handler calls that one
		// instead.
		userRequest = new GetUserRequest(paramUserId, paramOtherUserId);
		userRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof LoginXlUserResponse) {
					userRequest = null;
					loginUserResponse = (LoginXlUserResponse) result
							.getData();
					// 获取到实体类
					AppState.user = loginUserResponse.getXluservo();
					// 把对象转换为Json格式
					String str = GsonProvider.getGson().toJson(
							loginUserResponse.getXluservo());
					Logger.debug("debug__00", "str== " + str);
					// 采用Json存储
					PreferenceStore.getInstance().put("xluservo", str);
					// 修改 送花人数
					if (AppState.user != null) {
						// Here 99 or more shows "99+", and every lower total, 0 included, goes
						// through the number branch.
						if (AppState.user.getFlowerstotal() >= 99) {
							sendingFlowersText.setText(AppUtils
									.formatHtmlString(OtherUserDetailsLayoutActivity.this,
													R.string.text25, "(","99+", ")"));
						} else{
							sendingFlowersText.setText(AppUtils
									.formatHtmlString(OtherUserDetailsLayoutActivity.this,
													R.string.text25, "(",AppState.user.getFlowerstotal()+")"));
						}
					} else {
						sendingFlowersText.setText(AppUtils
								.formatHtmlString(OtherUserDetailsLayoutActivity.this,
										R.string.text25, "(", "0", ")"));
					}
				} else {
					showDialog(1001);
					AppUtils.showCenterToastText(
							OtherUserDetailsLayoutActivity.this,
							result.getMsg());
				}
			}
		});
	}

	/**
	 * 请求关注登录用户好友信息
	 * 
	 * @param paramUserId 登录用户ID
	 * @param paramUserName 登录用户昵称
	 * @param paramOtherUserId 要关注的用户ID
	 * @param paramOtherUserName 要关注的用户昵称
	 **/
	private void requestAttention(String paramUserId, String paramUserName,
			String paramOtherUserId, String paramOtherUserName) {
		// Sends the fixed value "1" as the last request argument. Success shows text33 and failure
		// shows the server message, and the request field is cleared in both cases.
		attentionRequest = new UpdateMeAttentionPeopleRequest(paramUserId,
				paramUserName, paramOtherUserId, paramOtherUserName, "1");
		attentionRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				attentionRequest = null;
				if (result.isSuccess()) {
					AppUtils.showCenterToast(
							OtherUserDetailsLayoutActivity.this,
							R.string.text33);
				} else {
					AppUtils.showCenterToastText(
							OtherUserDetailsLayoutActivity.this,
							result.getMsg());
				}
			}
		});
	}

	/**
	 * 请求屏蔽登录用户好友信息
	 * 
	 * @param userId 登录用户ID
	 * @param userName 登录用户昵称
	 * @param otherUserId 屏蔽的用户ID
	 * @param otherUserName 屏蔽的用户昵称
	 */
	private void requestShielding(String userId, String userName,
			String otherUserId, String otherUserName) {
		// Sends the fixed value "3" as the last request argument. Success shows text37 and failure
		// shows the server message.
		shieldingRequest = new ShieldingRequest(userId, userName, otherUserId,
				otherUserName, "3");
		shieldingRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				shieldingRequest = null;
				if (result.isSuccess()) {
					AppUtils.showCenterToast(
							OtherUserDetailsLayoutActivity.this,
							R.string.text37);
				} else {
					AppUtils.showCenterToastText(
							OtherUserDetailsLayoutActivity.this,
							result.getMsg());
				}
			}
		});
	}

	/**
	 * 请求通话详细信息
	 * 
	 * @param callId 电话ID号
	 */
	private void requestCallDetail(String callId) {
		// On success, the call record becomes AppState.call and is saved as JSON under "call". A
		// zero transfer amount or a zero call length reports state 4 with a fixed failure message.
		// Otherwise text19 is filled with the call length and the amount. Any failed request
		// reports state 5 with the server message.
		callDetailRequest = new GetCallDetailRequest(callId);
		callDetailRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof CallResponse) {
					callDetailRequest = null;
					callResponse = (CallResponse) result.getData();
					AppState.call = callResponse.getXluservo();
					// 把对象转换为Json格式
					String str = GsonProvider.getGson().toJson(
							callResponse.getXluservo());
					PreferenceStore.getInstance().put("call", str);
					if (callResponse.getXluservo().getTransferMoney() == 0
							|| callResponse.getXluservo().getCallLong() == 0) {
						updateCallState(4, "对不起，本次通话没有成功");
					} else {
						updateCallState(4, ""
								+ AppUtils.formatHtmlString(
										OtherUserDetailsLayoutActivity.this,
										R.string.text19, callResponse
												.getXluservo()
												.getCallLong(),
										callResponse.getXluservo()
												.getTransferMoney()));
					}
				} else {
					updateCallState(5, result.getMsg());
				}
			}
		});
	}

	/**
	 * Builds a new full-screen popup on each tap of the more button and anchors it below that
	 * button. The three option views are bound after the popup shows and route to onClick, whose
	 * follow and block cases dismiss the popup through the popupWindow field.
	 */
	private void showMorePopup(View v) {
		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.pop_bounced, null);
		// 创建一个PopupWindow对象
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		// Outside touches dismiss the popup together with the background drawable set just below,
		// because PopupWindow uses its background to catch those touches.
		popupWindow.setOutsideTouchable(true);
		// 设置一个Drawable
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout linearLayout = (LinearLayout) popupView
				.findViewById(R.id.bounced_layout);
		// The inner layout takes focus so its key listener receives the back key. Returning false
		// lets the event continue past the listener.
		linearLayout.setFocusable(true);
		linearLayout.setFocusableInTouchMode(true);
		linearLayout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// POP菜单界面的监听
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK: // 捕获返回键
					popupWindow.dismiss();
					break;
				}
				return false;
			}
		});

		popupWindow.showAsDropDown(v);
		// The animation style is set after showAsDropDown, and update() then applies the change to
		// the window that is already showing.
		popupWindow.setAnimationStyle(R.style.AnimTools);
		popupWindow.update();
		focusOnText = (TextView) popupView.findViewById(R.id.focus_on_text);
		focusOnText.setOnClickListener(this);
		shieldingText = (TextView) popupView.findViewById(R.id.shielding_text);
		shieldingText.setOnClickListener(this);
		reportText = (TextView) popupView.findViewById(R.id.to_report_text);
		reportText.setOnClickListener(this);
	}

	/**
	 * 当前activity返回操作
	 */
	public void goBack() {
		finish();
	}

	/**
	 * 创建对话框
	 * 
	 * @param type
	 *            对话框类型，0 时点击确定后发起通话
	 * @param txt
	 *            提示文字
	 */
	private void showHintDialog(Context ctx, String txt, final int type) {
		// The dialog is shown before its views are filled, then gets warm1_prompt_text as its
		// title and txt as its body. Type 1 shows the checkbox and the cancel button, type 0 shows
		// cancel only, and types 2 and 3 show neither. A type outside 0 to 3 leaves the texts
		// unset.
		AlertDialog alert = new AlertDialog.Builder(ctx).create();
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog, null);
		alert.setView(view);
		alert.show();

		CheckBox cb_IsRemind = null;
		if (type == 0) {
			cb_IsRemind = (CheckBox) view.findViewById(R.id.hint_radio);
			((TextView) view.findViewById(R.id.title))
					.setText(R.string.warm1_prompt_text);
			((TextView) view.findViewById(R.id.txtchgedpay)).setText(txt);
			cb_IsRemind.setVisibility(View.GONE);
		} else if (type == 1) {
			cb_IsRemind = (CheckBox) view.findViewById(R.id.hint_radio);
			((TextView) view.findViewById(R.id.title))
					.setText(R.string.warm1_prompt_text);
			((TextView) view.findViewById(R.id.txtchgedpay)).setText(txt);
			cb_IsRemind.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			cb_IsRemind = (CheckBox) view.findViewById(R.id.hint_radio);
			((TextView) view.findViewById(R.id.title))
					.setText(R.string.warm1_prompt_text);
			((TextView) view.findViewById(R.id.txtchgedpay)).setText(txt);
			cb_IsRemind.setVisibility(View.GONE);
		} else if (type == 3) {
			cb_IsRemind = (CheckBox) view.findViewById(R.id.hint_radio);
			((TextView) view.findViewById(R.id.title))
					.setText(R.string.warm1_prompt_text);
			((TextView) view.findViewById(R.id.txtchgedpay)).setText(txt);
			cb_IsRemind.setVisibility(View.GONE);
		}

		Button btnOk = (Button) view.findViewById(R.id.btnok);
		btnOk.setText("确定");
		Button btnCancel = (Button) view.findViewById(R.id.btncancel);
		if (type == 0) {
			cb_IsRemind.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			cb_IsRemind.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			cb_IsRemind.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
		} else if (type == 3) {
			cb_IsRemind.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
		}
		// 确定按钮
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order matters: the calling popup must exist before updateCallState writes
				// into its text views. makeCall comes last so that its result can move the state
				// on to 1 or 2.
				if (type == 0) {
					alert.cancel();
					showCallingPopup(quicklyLayout);
					// 请求通话中
					updateCallState(0, "");
					makeCall() ;
					
				} else {
					alert.cancel();
				}

			}
		});
		// 取消按钮
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.cancel();
			}
		});

	}

	/**
	 * 正在通话的显示界面
	 * 
	 * @param v
	 */
	private void showCallingPopup(View v) {
		// Creates a new full-screen calling popup at the top left of the window. It stores the
		// popup's button, avatar and text views in fields that updateCallState writes to. The
		// button routes to onClick, which dismisses the popup and clears callId.
		final LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popwindow_calling,
				null);
		// 创建一个PopupWindow对象
		callingPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		callingPopup.setFocusable(true);
		callingPopup.setTouchable(true);
		callingPopup.setOutsideTouchable(true);

		callingPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, 0);
		callingPopup.setAnimationStyle(R.style.popupAnimation);
		callingPopup.update();
		callingButton = (Button) popupView
				.findViewById(R.id.popwindow_calling_btn);
		callingButton.setOnClickListener(this);
		callingHeadView = (CircleImageView) popupView
				.findViewById(R.id.popwindow_calling_headview);
		callingStateText = (TextView) popupView
				.findViewById(R.id.popwindow_calling_state);
		callingResultText = (TextView) popupView
				.findViewById(R.id.popwindow_calling_result);

		// 同步头像
		ImageLoader.getInstance().displayImage(
				QuickTheFateRequestData.URL_BASE
						+ "getFile.action?dir=picDir&file="
						+ userInfo.getHeadimage(), callingHeadView,
				AppState.getInstance().imageOptions);
	}

	/**
	 * 请求电话ID
	 */
	private void makeCall() {
		// fromId is the viewed user's id and toId is the logged-in user's id, and the two fixed
		// "1" arguments go to MakeCallRequest as given. Success saves callId and sets state 1;
		// failure sets state 2 with the server message.
		String fromId = userInfo.getUserid();
		String toId = AppState.user.getUserid();
		makeCallRequest = new MakeCallRequest(fromId, toId, "1", "1");
		makeCallRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof CallIdResponse) {
					makeCallRequest = null;
					callIdResponse = (CallIdResponse) result.getData();
					callId = callIdResponse.getCallId();
					updateCallState(1, "");
				} else {
					updateCallState(2, result.getMsg());
				}
			}
		});
	}

	/**
	 * 更新通话状态
	 * 
	 * @param state
	 *            0,发起连接 1,连接成功 2,连接失败 3,查询结果，请稍后... 4,通话结束 5,查询结果提交失败
	 * @param txtValue
	 *            结果提示内容
	 */
	public void updateCallState(int state, String txtValue) {
		// Needs showCallingPopup to have run first, because every case writes callingStateText and
		// callingResultText. States 0 and 1 use fixed strings and ignore txtValue, while states 2
		// to 5 show txtValue under the state line. A state outside 0 to 5 changes nothing.
		switch (state) {
		case 0:// 0,发起连接
			if (userInfo != null) {
				callingStateText.setText(R.string.call_establishing);
				callingResultText
						.setText(R.string.call_infobeforestablish);
			}
			break;
		case 1:// 1,连接成功
			if (userInfo != null) {
				 callingStateText.setText(R.string.call_established);
                callingResultText.setText(R.string.call_establishedinfo);
			}
			break;
		case 2:// 2,连接失败
			if (userInfo != null) {
				callingStateText.setText(R.string.call_establishfail);
				callingResultText.setText(txtValue);
			}
			break;
		case 3:// 3,查询结果，请稍后...
			if (userInfo != null) {
				callingStateText.setText(R.string.call_findingresult);
				callingResultText.setText(txtValue);
			}
			break;
		case 4:// 4,通话结束
			if (userInfo != null) {
				callingStateText.setText(R.string.call_finished);
				callingResultText.setText(txtValue);
			}
			break;
		case 5:// 5,查询结果提交失败
			if (userInfo != null) {
				callingStateText.setText(R.string.call_findingresultfail);
				callingResultText.setText(txtValue);
			}
			break;
		}
	}

	// 标题栏点击事件
	private View.OnClickListener sortingClickListener = new View.OnClickListener() {
		// The tapped header turns red and shows its underline view, while the other header turns
		// grey. The data content and the dynamic content swap between VISIBLE and GONE. A tap on
		// any other view does nothing.
		@Override
		public void onClick(View v) {
			if (v == sortingLayout) {
				dataSelectedView.setVisibility(View.VISIBLE);
				dataTextView.setTextColor(getResources().getColor(
						R.color.red_color));
				dynamicTextView.setTextColor(getResources().getColor(
						R.color.content_text_color));
				dynamicSelectedView.setVisibility(View.INVISIBLE);
				dataLayout.setVisibility(View.VISIBLE);
				dynamicContentLayout.setVisibility(View.GONE);
				hiddenLayout.setVisibility(View.VISIBLE);
			} else if (v == dynamicLayout) {
				dataSelectedView.setVisibility(View.INVISIBLE);
				dataTextView.setTextColor(getResources().getColor(
						R.color.content_text_color));
				dynamicTextView.setTextColor(getResources().getColor(
						R.color.red_color));
				dynamicSelectedView.setVisibility(View.VISIBLE);
				dataLayout.setVisibility(View.GONE);
				dynamicContentLayout.setVisibility(View.VISIBLE);
				hiddenLayout.setVisibility(View.VISIBLE);
			} 
		}
	};
	/**
	 * Back finishes the activity yet returns false, so the event is reported as not consumed.
	 * Every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * callType records the last action: 0 for a quick call, 1 for a hook-up and 2 for flowers.
	 * onResume polls for a call result only when callType is 0.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			goBack();
			break;
		case R.id.evaluation_view:
			Intent intentEvaluation = new Intent(OtherUserDetailsLayoutActivity.this, CharmEvaluationLayoutActivity.class);
			intentEvaluation.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentEvaluation.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentEvaluation);
			break;
		case R.id.hookup_with_layout:
			callType = 1;
			// When AppState.flag is false, a confirmation activity handles the hook-up. When it is
			// true, the request goes out at once with the logged-in user as the first party and
			// the viewed user as the second.
			if (!AppState.flag) {
				Intent intentDialog = new Intent(
						OtherUserDetailsLayoutActivity.this,
						DialogGouDaoLayoutActivity.class);
				intentDialog.putExtra("nickName", userInfo.getUsername() + "");
				intentDialog.putExtra("userid", userInfo.getUserid() + "");
				intentDialog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentDialog.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentDialog);
			} else {
				showDialog(1000);
				requestGouDa(AppState.user.getUserid(),
						AppState.user.getUsername(), userInfo.getUserid(),
						userInfo.getUsername());
			}
			break;
		case R.id.focus_on_text:
			popupWindow.dismiss();
			// 用于关注聊天对象的请求
			requestAttention(AppState.user.getUserid(),
					AppState.user.getUsername(), userInfo.getUserid(),
					userInfo.getUsername());
			break;
		case R.id.shielding_text:
			popupWindow.dismiss();
			// 用于屏蔽的请求
			requestShielding(AppState.user.getUserid(),
					AppState.user.getUsername(), userInfo.getUserid(),
					userInfo.getUsername());
			break;
		case R.id.to_report_text:
			// Unlike the follow and block cases, this case checks that the popup exists before
			// dismissing it.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			Intent intentHookUp = new Intent(
					OtherUserDetailsLayoutActivity.this,
					HookUpReportLayoutActivity.class);
			intentHookUp.putExtra("nickName", userInfo.getUsername() + "");
			intentHookUp.putExtra("userid", userInfo.getUserid() + "");
			intentHookUp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentHookUp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHookUp);
			break;
		case R.id.right2_btn:
			showMorePopup(rightButton);
			break;
		case R.id.quickly_layout:
			callType = 0;
			String userName = userInfo.getUsername();
			// text4 is filled with the viewed user's name and the amount 1.0. This is the message
			// shown in the type 0 dialog, whose OK button starts the call.
			String txt = ""
					+ AppUtils.formatHtmlString(this, R.string.text4,
							userInfo.getUsername(), 1.0);
			/***** 调用快速通话一系列规则判断 ******/
			if (AppUtils.isNullOrEmpty(userInfo.getIsharass())) {
				showHintDialog(this, txt, 0);
			} else {
				// An isharass value of "0" means a direct call is allowed; any other non-empty
				// value sends a call application instead. With no value only the call dialog is
				// shown. The call dialog is shown only once the online and balance checks pass.
				if (userInfo.getIsharass().equals("0")) {
					// 是否处于在线状态
					if (!AppUtils.checkDisplayRule(userInfo, currentTime, userInfo.getServicestatus(), userInfo
							.getStarttime(), userInfo.getEndtime())) {
						showHintDialog(this, "你所拨打的电话用户不在线，请稍后再拨。",
								1);
					} else if (!AppUtils.isNullOrEmpty(AppState.user.getAmount())
							&& AppState.user.getAmount().compareTo(minCallAmount) < 0) {
						// 用户余额不够此次通话（按字符串与 "1.00" 比较，两者都是两位小数）
						showHintDialog(this, "你的账户余额不够本次通话，请充值后再拨打电话",
								1);
					} else {
						showHintDialog(this, txt, 0);
					}
				} else {// 对方设置免打扰
					// 申请电话
					showDialog(1000);
					// The showDialog(1000) just above is matched by a showDialog(1001) in both
					// branches of the application callback.
					applyForPhone();
				}
			}
			break;
		case R.id.sending_flowers_layout:
			callType = 2;
			// Sending flowers to yourself is refused with text34. Otherwise DialogLayoutActivity
			// starts with request code 0 and the logged-in user's flower total, and
			// onActivityResult shows the count it returns.
			if (userInfo.getUserid().equals(AppState.user.getUserid())) {
				AppUtils.showCenterToast(OtherUserDetailsLayoutActivity.this,
						R.string.text34);
			} else {
				Intent intent = new Intent(
						OtherUserDetailsLayoutActivity.this,
						DialogLayoutActivity.class);
				intent.putExtra("flowerstotal",
						AppState.user.getFlowerstotal() + "");
				intent.putExtra("nickName", userInfo.getUsername() + "");
				intent.putExtra("userid", userInfo.getUserid() + "");
				intent.putExtra("amount", userInfo.getAmount() + "");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.popwindow_calling_btn:
			// Clearing callId stops onResume from posting another result poll for this call.
			if ((callingPopup != null) && callingPopup.isShowing()) {
				callingPopup.dismiss();
			}
			callId = null;
			break;
		}
	}

	/**
	 * 请求勾搭用户
	 * 
	 * @param supreid
	 *            主叫用户ID *
	 * @param supname
	 *            主叫用户昵称 *
	 * @param minreid
	 *            被叫用户ID *
	 * @param minname
	 *            被叫用户昵称 *
	 */
	private void requestGouDa(String supreid, String supname, String minreid,
			String minname) {
		gouDaRequest = new GouDaRequest(supreid, supname, minreid, minname);
		gouDaRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				gouDaRequest = null;
				showDialog(1001);
				if (result.isSuccess()) {
					AppUtils.showCenterToast(
							OtherUserDetailsLayoutActivity.this,
							R.string.text55);
				} else {
					showDialog(1001);
					AppUtils.showCenterToastText(
							OtherUserDetailsLayoutActivity.this,
							result.getMsg());
				}
			}
		});
	}

	/**
	 * 申请电话信息是否成功
	 */
	private void applyForPhone() {
		applyPhoneRequest = new ApplyForPhoneRequest(AppState.user.getUserid(),
				AppState.user.getUsername(),
				userInfo.getUserid(), userInfo.getUsername());
		applyPhoneRequest.StartRequest(new ResultCallback() {

			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess()) {
					showDialog(1001);
					Toast.makeText(OtherUserDetailsLayoutActivity.this,
							"通话申请成功，等待用户确认哦", Toast.LENGTH_SHORT).show();
				} else {
					showDialog(1001);
					Toast.makeText(OtherUserDetailsLayoutActivity.this,
							result.getMsg(), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once a quick call has produced a callId, the state shows a wait message, and message 10
		// goes to AppState.mainHandler after a 2000 ms delay. The handler from initHandler then
		// calls refreshCallDetail. callId stays set after the result arrives, so each later resume
		// polls again until the calling button clears it.
		if ((callType == 0) && (callId != null) && (callId.length() > 0)) {
			updateCallState(3, "请稍后...");
			// 通话弹出框已创建但未显示时，重新显示
			if ((callingPopup != null) && !callingPopup.isShowing()) {
				showCallingPopup(quicklyLayout);
			}
			AppState.mainHandler.sendEmptyMessageDelayed(10, 2000);
		}
		// Runs on every resume, the first one included, so AppState.user and the flower count pick
		// up changes made in activities opened from this page.
		requestUserInfo(AppState.user.getUserid(),
				AppState.user.getUserid());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the flower dialog. Its "num" extra, or 0 when the extra is
		// absent, replaces the shown flower count. A null data intent leaves the count as it was.
		switch (requestCode) {
		case 0:
			// 赠送鲜花
			if(data != null){
				int transmitFlowers = data.getIntExtra("num", 0); 
				sendingFlowersText.setText(AppUtils.formatHtmlString(this, R.string.text25, "(", transmitFlowers, ")"));
			}
			break;
		}
	}
	private FlowersAdapter flowersAdapter;

	private TextView evaluationText ;

	/**
	 * UI线程handler
	 */
	private void initHandler() {
		// Stores the handler in the shared static AppState.mainHandler and replaces any handler
		// set before. Message 10 posted from anywhere therefore reaches this instance's
		// refreshCallDetail, and other message codes are ignored.
		AppState.mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					switch (msg.what) {
					case 10:
						refreshCallDetail();
						break;
					}
				}
			}
		};
	}

	/**
	 * Serves one cell per topic label, using the charm_evaluation_cell layout with its message
	 * view hidden. getCount checks the raw topic value again, so topicLabels is read only when
	 * that value is non-empty.
	 */
	private class TopicAdapter extends BaseAdapter {

		private Context context;

		public TopicAdapter(final Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return !AppUtils.isNullOrEmpty(userInfo.getTopicinterest())?topicLabels.length:0;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TopicViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(OtherUserDetailsLayoutActivity.this
								.getBaseContext());

				// Create the view
				convertView = inflater.inflate(
						R.layout.charm_evaluation_cell, null);
				// A view inflated with a null parent has no layout params, so AbsListView params
				// are set here to make each grid cell full width and wrap its height.
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Create a ViewHolder, saving references inside it
				viewHolder = new TopicViewHolder();
				viewHolder.labelView = (TextView) convertView.findViewById(R.id.checkbox);
				viewHolder.messageView = (TextView) convertView.findViewById(R.id.my_message);
				convertView.setTag(viewHolder);
			} else {
				// Re-use the ViewHolder
				viewHolder = (TopicViewHolder) convertView.getTag();
			}

			viewHolder.position = position;
			viewHolder.labelView.setText(topicLabels[viewHolder.position]);
			viewHolder.messageView.setVisibility(View.GONE);
			return convertView;
		}

		private class TopicViewHolder {
			public int position;
			public TextView labelView;
			public TextView messageView;
		}
	}

	/**
	 * Serves one cell per entry of screeningLabels, in array order. getItem returns the label
	 * itself, whereas the topic and flower adapters return the position.
	 */
	private class EvaluationAdapter extends BaseAdapter {

		private Context context;

		public EvaluationAdapter(final Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return screeningLabels.length;
		}

		@Override
		public Object getItem(int arg0) {
			return screeningLabels[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			EvaluationViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(OtherUserDetailsLayoutActivity.this
								.getBaseContext());

				// Create the view
				convertView = inflater.inflate(
						R.layout.charm_evaluation_cell, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Create a ViewHolder, saving references inside it
				viewHolder = new EvaluationViewHolder();
				viewHolder.labelView = (TextView) convertView.findViewById(R.id.checkbox);
				viewHolder.messageView = (TextView) convertView.findViewById(R.id.my_message);
				convertView.setTag(viewHolder);
			} else {
				// Re-use the ViewHolder
				viewHolder = (EvaluationViewHolder) convertView.getTag();
			}

			viewHolder.position = position;
			viewHolder.labelView.setText(screeningLabels[viewHolder.position]);
			return convertView;
		}

		private class EvaluationViewHolder {
			public int position;
			public TextView labelView;
			public TextView messageView;
		}
	}

	/**
	 * 收到鲜花的用户适配器
	 */
	private class FlowersAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Overwritten by each getView call and by each fetched user detail, so it holds only the
		 * most recent one.
		 */
		private Xluservo user;
		private LoginXlUserResponse userResponse;
		/**
		 * This belongs to the adapter's own requestUserInfo and is separate from the activity's
		 * userRequest field.
		 */
		private GetUserRequest userRequest;

		/**
		 * The clicked view's tag is the FlowersViewHolder set in getView, and its position is
		 * refreshed on each bind, so a recycled cell maps to the right entry. With eight or fewer
		 * users, a tap loads that user's details and opens a new profile page. With more than
		 * eight, it opens ReceivedFlowersLayoutActivity for the tapped user.
		 */
		private OnClickListener itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlowersViewHolder viewHolder = (FlowersViewHolder) v.getTag();
				if (viewHolder == null) {
					return;
				}
				int selectedItemIndex = viewHolder.position;
				Xluservo user = receivedUsers.get(selectedItemIndex);
				if (receivedUsers.size() <= 8) {
					// 请求个人详细信息
					showDialog(1000);
					requestUserInfo(AppState.user.getUserid(),
							user.getUserid());
				} else {
					// 跳转主页所有收花
					openReceivedFlowers(user);
				}
			}
		};

		public FlowersAdapter(final Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Caps the grid at eight cells: 3 users give 3 cells, and 20 users give 8.
			return receivedUsers.size() <= 8 ? receivedUsers.size() : 8;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FlowersViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(OtherUserDetailsLayoutActivity.this
								.getBaseContext());

				// Create the view
				convertView = inflater.inflate(
						R.layout.received_flowers_cell, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Create a ViewHolder, saving references inside it
				viewHolder = new FlowersViewHolder();
				viewHolder.avatarView = (CircleImageView) convertView
						.findViewById(R.id.icon_imageview);
				convertView.setTag(viewHolder);
			} else {
				// Re-use the ViewHolder
				viewHolder = (FlowersViewHolder) convertView.getTag();
			}
			user = receivedUsers.get(position);
			viewHolder.position = position;
			// 同步头像
			ImageLoader.getInstance().displayImage(
					QuickTheFateRequestData.URL_BASET5 + user.getHeadimage(),
					viewHolder.avatarView, AppState.getInstance().imageOptions);
			// The listener is attached again on each bind, and it reads the holder through the
			// view's tag instead of capturing the position.
			convertView.setClickable(true);
			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}

		/**
		 * 请求用户详细信息
		 */
		private void requestUserInfo(String paramUserId, String paramOtherUserId) {
			// Looks up the tapped sender's full record and opens a new
			// OtherUserDetailsLayoutActivity for it. Both branches call showDialog(1001) to answer
			// the showDialog(1000) from the click handler. Unlike the activity method of the same
			// name, it leaves AppState.user untouched.
			Logger.debug("debug123", "this userid = " + paramUserId
					+ ", othersid = " + paramOtherUserId);
			userRequest = new GetUserRequest(paramUserId, paramOtherUserId);
			userRequest.StartRequest(new ResultCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof LoginXlUserResponse) {
						userRequest = null;
						showDialog(1001);
						userResponse = (LoginXlUserResponse) result
								.getData();
						user = userResponse.getXluservo();
						openUserDetails(user);
					} else {
						showDialog(1001);
						AppUtils.showCenterToastText(
								OtherUserDetailsLayoutActivity.this,
								result.getMsg());
					}
				}
			});
		}

		/**
		 * Starts the activity through the adapter's context, which is this activity, and passes
		 * the user under the same "xluservo" key that onCreate reads.
		 */
		private void openUserDetails(Xluservo user) {
			Intent intent = new Intent(context,
					OtherUserDetailsLayoutActivity.class);
			intent.putExtra("xluservo", user);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}

		/**
		 * Passes the tapped user under "xluservo" and starts through the outer activity rather
		 * than the stored context.
		 */
		private void openReceivedFlowers(Xluservo user) {
			Intent receivedFlowers = new Intent(context,
					ReceivedFlowersLayoutActivity.class);
			receivedFlowers.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			receivedFlowers.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			receivedFlowers.putExtra("xluservo", user);
			startActivity(receivedFlowers);
		}

		/**
		 * position is rewritten on every bind so that the shared click listener can find the right
		 * entry in receivedUsers.
		 */
		private class FlowersViewHolder {
			public int position;
			public CircleImageView avatarView;
		}
	}
}
