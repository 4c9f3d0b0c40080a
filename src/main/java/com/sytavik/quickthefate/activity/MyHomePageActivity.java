/*
 * Shows the logged-in user's own profile page, filling every header, detail, photo, charm, topic
 * and flower view in initView straight from AppState.user. Two network calls feed the page:
 * initView ends by opening the progress dialog and requesting the flowers this user received, and
 * the first switch to the dynamic tab requests the user's dynamics. Callbacks write into shared
 * fields (receivedFlowers, dynamicList, dynamicAdapter) that the inner adapters and the tab
 * listener read. Clicks open photo preview, video playback, charm evaluation, a sender's detail
 * page, the received-flowers list or a dynamic's detail, and a dynamic can be deleted from its
 * row.
 */
package com.sytavik.quickthefate.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.Log.Logger;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.dynamic.DynamicDetailActivity;
import com.sytavik.quickthefate.adapter.DynamicAdapter;
import com.sytavik.quickthefate.adapter.ItemClickListener;
import com.sytavik.quickthefate.adapter.photo.AlbumAdapter;
import com.sytavik.quickthefate.model2.CharmEvaluationInfo;
import com.sytavik.quickthefate.model2.DynamicVo;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.DynamicDelRequest;
import com.sytavik.quickthefate.request.DynamicListRequest;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.ReceiveFlowersRequest;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;
import com.sytavik.quickthefate.widget.FastListView;
import com.sytavik.quickthefate.view.GridViewNoScroll;
import com.sytavik.quickthefate.widget.PullToRefreshView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地用户详细信息
 */
public class MyHomePageActivity extends RootActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener, ItemClickListener.ItemClickCallback,
	PullToRefreshView.HeaderRefreshListener, PullToRefreshView.FooterRefreshListener {
	private ImageButton leftButton;
	private TextView titleView, evaluationView;
	private ImageView avatarImage, authImage, onlineImage, voiceImage,
			videoImage, sexImage;
	private CircleImageView iconImage;
	private LinearLayout labelLayout, topicLayout;
	private LinearLayout sortingLayout, dynamicLayout, dataLayout, dynamicContentLayout;
	private RelativeLayout titleLayout;
	private TextView vipView, nicknameView, attributeView, ageView,
			label1View;
	private TextView label2View, label3View, signatureView, idView, onlineTimeView;
	private TextView heightView, hometownView, wealthView, flowersCountView;
	private TextView checkAllView, moreFlowersView, noAllView;
	private TextView dataView, dataText, dynamicView, dynamicText;
	private TextView receivedNoFlowerHint;
	private GridViewNoScroll photoGridView, evaluationGridView, topicGridView;
	private GridView flowersGridView;
	private Resources resources;
	private FlowersAdapter flowersAdapter;
	private CharmEvaluationAdapter evaluationAdapter;
	private AlbumAdapter photoAdapter;
	private TopicAdapter topicAdapter;
	/**
	 * topicInterest holds the user's topic text with one leading comma removed, and topics is its
	 * comma split; topics is only assigned when that text is non-empty, which
	 * TopicAdapter.getCount relies on by checking the same condition first.
	 */
	private String topicInterest = "";
	private String topics[];
	private SimpleDateFormat myFmt = new SimpleDateFormat("HH:mm");
	/**
	 * Captured once when the activity instance is built, as hour:minute such as "14:05"; it is
	 * never refreshed, so the online badge reflects the time the page was created.
	 */
	private String currentTime = myFmt.format(new Date());
	private String price = "1.00";
	/**
	 * Filled once by the received-flowers callback with addAll; FlowersAdapter reads it both to
	 * draw up to eight avatars and to decide what a tap opens.
	 */
	private List<Xluservo> receivedFlowers = new ArrayList<Xluservo>();
	private List<Xluservo> otherFlowers = new ArrayList<Xluservo>();
	/**
	 * Set to null only when the flowers request succeeds; on failure the reference stays.
	 */
	private ReceiveFlowersRequest receiveFlowersRequest;
	private ReceiveFlowersRequest.GetUserListResponse receiveUserResponse;
	
	// 动态模块
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private PullToRefreshView pullRefreshView;
	private FastListView dynamicListView;
	private DynamicAdapter dynamicAdapter;
	/**
	 * Assigned whatever list a successful response carries, including an empty one; the dynamic
	 * tab only calls loadDynamics while this is still null.
	 */
	private List<DynamicVo> dynamicList;
	private DynamicListRequest dynamicListRequest;
	/**
	 * Always 0 as sent: nothing here increments it, and onFooterRefresh does not request another page.
	 */
	private int dynamicPage;
	private DynamicListRequest.DynamicListRespone dynamicListResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_home_page_layout);
		initView();
	}
	
	/**
	 * Fetches the first page of the logged-in user's dynamics (the request's page size, 20; the 1
	 * passed is the flag DYNAMIC_SELF). Nothing happens when AppState.user is null, and an empty or
	 * failed result leaves dynamicList as it was, so the dynamic tab tries again on the next click.
	 */
	private void loadDynamics() {
		if (AppState.user != null) {
			String loginUserId = AppState.user.getUserid();
			dynamicListRequest = new DynamicListRequest(loginUserId, String.valueOf(dynamicPage), 
				String.valueOf(1));
			dynamicListRequest.StartRequest(
				new ResultCallback(QuickTheFateRequestData.URL_BASE + "xluserTrends!queryTrendsPage.do") {
				@Override
				public void onResult(ResponseResult result) {
					if (result != null) {
						if (result.isSuccess() && result.getData() != null)  {
							// Kept in a field as well as unpacked, so the last successful response
							// stays reachable.
							dynamicListResponse = (DynamicListRequest.DynamicListRespone) result.getData();
							dynamicList = dynamicListResponse.getList();
							if (dynamicList != null && !dynamicList.isEmpty()) {
								Logger.debug("morgan", "个人动态：" + dynamicList.size());
								showDynamicList();
							}
						}
					}
				}
			});
 		}
	}
	
	/**
	 * Builds the adapter only the first time there is a non-empty list; once dynamicAdapter
	 * exists, later calls change nothing. It also hides the data tab's marker and content,
	 * matching the state the dynamic tab click has already set.
	 */
	private void showDynamicList() {
		if (dynamicList != null && !dynamicList.isEmpty() && dynamicAdapter == null) {
			dynamicAdapter = new DynamicAdapter(this, dynamicList, this);
			dynamicListView.setAdapter(dynamicAdapter);
			dataView.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Expects AppState.user to be non-null: the title, avatar, labels, photos and topics read it
	 * before or without any null check, while other blocks do check it and fall back to the secret
	 * text.
	 */
	public void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.linear1);
		resources = getResources();
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(AppState.user.getUsername().trim());
		
		avatarImage = (ImageView) findViewById(R.id.tuxiang_image);
		Logger.error("casey_tuxiang", "---" + AppState.user.getHeadimage());
		// The avatar and the circular icon load the same head-image path, prefixed with
		// URL_BASET5, using the shared image options.
		ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_BASET5 + AppState.user.getHeadimage(), avatarImage,
				AppState.getInstance().imageOptions);
		
		iconImage = (CircleImageView) findViewById(R.id.icon_imgview);
		ImageLoader.getInstance().displayImage(
				QuickTheFateRequestData.URL_BASET5 + AppState.user.getHeadimage(), iconImage,
				AppState.getInstance().imageOptions);
		
		authImage = (ImageView) findViewById(R.id.image_authentication_view);
		if (AppState.user != null) {
			AppUtils.setVisibleIfOne(authImage, AppState.user.getHeaderimagestatus());
		} else {
			authImage.setVisibility(View.GONE);
		}
		
		onlineImage = (ImageView) findViewById(R.id.online_view);
		// checkDisplayRule receives the creation-time clock plus the user's service status and
		// start/end times; a true result selects the online_f badge, otherwise online_n.
		if (AppUtils.checkDisplayRule(AppState.user, currentTime, AppState.user.getServicestatus(), 
			AppState.user.getStarttime(), AppState.user.getEndtime())) {
			onlineImage.setImageResource(R.drawable.online_f);
		} else {
			onlineImage.setImageResource(R.drawable.online_n);
		}
		
		voiceImage = (ImageView) findViewById(R.id.voice_view);
		if (AppState.user != null) {
			// The voice mark shows only when the status is exactly "1"; null, empty or any other
			// value hides it. The video block below follows the same rule.
			if (!AppUtils.isNullOrEmpty(AppState.user.getRecordingsstatus())) {
				if (AppState.user.getRecordingsstatus().equals("1")) {
					voiceImage.setVisibility(View.VISIBLE);
				} else {
					voiceImage.setVisibility(View.GONE);
				}
			} else {
				voiceImage.setVisibility(View.GONE);
			}
		} else {
			voiceImage.setVisibility(View.GONE);
		}
				
		videoImage = (ImageView) findViewById(R.id.video_view);
		if (AppState.user != null) {
			if (!AppUtils.isNullOrEmpty(AppState.user.getVideostatus())) {
				if (AppState.user.getVideostatus().equals("1")) {
					videoImage.setVisibility(View.VISIBLE);
				} else {
					videoImage.setVisibility(View.GONE);
				}
			} else {
				videoImage.setVisibility(View.GONE);
			}
		} else {
			videoImage.setVisibility(View.GONE);
		}
		
		// The listener is attached even when the video mark is hidden; a GONE view takes no
		// clicks, so playback is reachable only when the status is "1".
		videoImage.setOnClickListener(this);
		
		nicknameView = (TextView) findViewById(R.id.nickname_view);
		if (AppState.user != null) {
			if (AppState.user.getUsername() != null) {
				nicknameView.setText(AppState.user.getUsername().toString().trim());
			} else {
				nicknameView.setText(R.string.secret_text);
			}
		} else {
			nicknameView.setText(R.string.secret_text);
		}
		
		vipView = (TextView) findViewById(R.id.vip_view);
		if (AppState.user != null) {
			if (AppState.user.getIsvip() != null) {
				// VIP is hidden for "0" or null; any other value, an empty string included, shows
				// it.
				if (AppState.user.getIsvip().equals("0")) {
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
		
		attributeView = (TextView) findViewById(R.id.people_attribute_view);
		if (AppState.user != null) {
			if (AppState.user.getFeelingsstatus() != null) {
				attributeView.setText(AppState.user.getFeelingsstatus().toString().trim());
			} else {
				attributeView.setVisibility(View.GONE);
			}
		} else {
			attributeView.setVisibility(View.GONE);
		}
		
		ageView = (TextView) findViewById(R.id.age_view);
		if (AppState.user != null) {
			if (AppState.user.getBirthday() != null) {
				// The age is followed by the "岁" suffix, so 25 shows as "25岁"; an empty birthday
				// string reaches calculateAge and comes back as 18.
				ageView.setText(calculateAge(AppState.user.getBirthday()) + "岁");
			} else {
				ageView.setText(R.string.secret_text);
			}
		} else {
			ageView.setText(R.string.secret_text);
		}
		
		sexImage = (ImageView) findViewById(R.id.sex_view);
		// "0" selects the male icon and any other non-null value the female icon; with a null user
		// or sex the image stays as the layout sets it.
		if (AppState.user != null && AppState.user.getSex() != null) {
			if (AppState.user.getSex().equals("0")) {
				Drawable image = getResources().getDrawable(R.drawable.male);
				sexImage.setImageDrawable(image);
			} else {
				Drawable image = getResources().getDrawable(R.drawable.female);
				sexImage.setImageDrawable(image);
			}
		}
		
		labelLayout = (LinearLayout) findViewById(R.id.lable_layout);
		label1View = (TextView) findViewById(R.id.lable_view);
		label2View = (TextView) findViewById(R.id.lable1_view);
		label3View = (TextView) findViewById(R.id.lable2_view);
		
		if (!AppUtils.isNullOrEmpty(AppState.user.getSelflabel())) {
			String selfLabels[] = AppState.user.getSelflabel().split(",");
			// split drops trailing empty strings, so a value such as ",," yields an empty array,
			// this check fails and the label views keep their layout defaults.
			if (selfLabels != null && selfLabels.length > 0) {
				if (selfLabels.length == 1) {
					labelLayout.setVisibility(View.VISIBLE);
					label1View.setText(selfLabels[0]);
					label2View.setVisibility(View.INVISIBLE);
					label3View.setVisibility(View.INVISIBLE);
				} else if (selfLabels.length == 2) {
					labelLayout.setVisibility(View.VISIBLE);
					label1View.setText(selfLabels[0]);
					label2View.setText(selfLabels[1]);
					label3View.setVisibility(View.INVISIBLE);
				} else if (selfLabels.length == 3) {
					labelLayout.setVisibility(View.VISIBLE);
					label1View.setText(selfLabels[0]);
					label2View.setText(selfLabels[1]);
					label3View.setText(selfLabels[2]);
				}				
			}	
		} else {
			// INVISIBLE rather than GONE keeps the label row's space in the layout.
			labelLayout.setVisibility(View.INVISIBLE);
			label1View.setVisibility(View.INVISIBLE);
			label2View.setVisibility(View.INVISIBLE);
			label3View.setVisibility(View.INVISIBLE);
		}

		signatureView = (TextView) findViewById(R.id.individuality_signature_view);
		if (AppState.user != null) {
			if (AppState.user.getLatestnews() != null) {
				signatureView.setText(AppState.user.getLatestnews().toString()
						.trim());
			} else {
				signatureView
						.setText(R.string.individuality_signature_hint);
			}
		} else {
			signatureView.setText(R.string.individuality_signature_hint);
		}
		
		idView = (TextView) findViewById(R.id.id_view);
		if (AppState.user != null) {
			if (!AppUtils.isNullOrEmpty(AppState.user.getUsercode())) {
				idView.setText(AppState.user.getUsercode().toString().trim());
			} else {
				idView.setText("");
			}
		} else {
			idView.setText("");
		}
		
		onlineTimeView = (TextView) findViewById(R.id.online_time_view);
		if (AppState.user != null) {
			if (AppState.user.getServicestatus() != null) {				
				// "0" and "1" map to fixed strings; any other status, or "2" with a null start
				// time, falls through differently, and a status outside "0"–"2" leaves the view's
				// text unset.
				if (AppState.user.getServicestatus().equals("0")) {
					onlineTimeView.setText(R.string.service_time_text);
				} else if (AppState.user.getServicestatus().equals("1")) {
					onlineTimeView.setText(R.string.service_time1_text);
				} else if (AppState.user.getServicestatus().equals("2")) {
					// A status of "2" covering the whole day, 00:00 to 23:59, shows the same text
					// as "0"; any other window is shown as a range, for example "09:00-18:00".
					if (AppState.user.getStarttime().equals("00:00") && AppState.user.getEndtime().equals("23:59")) {
						onlineTimeView.setText(R.string.service_time_text);
					} else {
						onlineTimeView.setText(AppState.user.getStarttime() + "-" 
							+ AppState.user.getEndtime());
					}
					
				}
			} else {
				// 默认为9：00-11：00
				onlineTimeView.setText("9:00-11:00");
			}
		} else {
			onlineTimeView.setText("9:00-11:00");
		}	
		
		heightView = (TextView) findViewById(R.id.height_view);
		if (AppState.user != null) {
			if (AppState.user.getSgheight() != null) {
				heightView.setText(AppState.user.getSgheight().toString().trim());
			} else {
				heightView.setText(R.string.secret_text);
			}
		} else {
			heightView.setText(R.string.secret_text);
		}
		
		hometownView = (TextView) findViewById(R.id.hometown_view);
		if (AppState.user != null) {
			if (AppState.user.getHometown() != null) {
				hometownView.setText(AppState.user.getHometown().toString().trim());
			} else {
				hometownView.setText(R.string.secret_text);
			}
		} else {
			hometownView.setText(R.string.secret_text);
		}
		
		wealthView = (TextView) findViewById(R.id.wealth_view);
		if (AppState.user != null) {
			if (AppState.user.getEconomicstatus() != null) {
				wealthView.setText(AppState.user.getEconomicstatus().toString().trim());
			} else {
				wealthView.setText(R.string.secret_text);
			}
		} else {
			wealthView.setText(R.string.secret_text);
		}
		
		flowersCountView = (TextView) findViewById(R.id.number_flowers_view);
		if (AppState.user != null) {
			// Visibility is decided by the flowers total while the bracketed number shows the
			// received-flower total; the flowers callback later sets this view's visibility again
			// from the actual list.
			if (AppState.user.getFlowerstotal() < 1) {
				flowersCountView.setVisibility(View.GONE);
			} else {
				flowersCountView.setVisibility(View.VISIBLE);
				flowersCountView.setText("(" + AppState.user.getReceiveflowertotal() + ")");
			}	
		} else {
			flowersCountView.setVisibility(View.GONE);
		}
		
		moreFlowersView = (TextView)findViewById(R.id.textView1);
		receivedNoFlowerHint = (TextView) findViewById(R.id.received_no_flower_hint_tv);
		
		checkAllView = (TextView) findViewById(R.id.check_all);

    	noAllView = (TextView) findViewById(R.id.no_all);
		// 相册
		photoGridView = (GridViewNoScroll) findViewById(R.id.grid_view);
	    // With no photos the placeholder shows and the grid is GONE, so photoAdapter stays null
	    // and setAdapter below receives null.
	    if (AppState.user.getPhotolist() == null || AppState.user.getPhotolist().size() == 0) {
	    	noAllView.setVisibility(View.VISIBLE);
	    	photoGridView.setVisibility(View.GONE);
		} else {	    	
			// Up to six photos hide the "check all" link; seven or more show it. Both branches
			// build the same adapter over the full list.
			if (AppState.user.getPhotolist().size() <= 6) {
				checkAllView.setVisibility(View.GONE);
				noAllView.setVisibility(View.GONE);
				photoGridView.setVisibility(View.VISIBLE);
				photoAdapter = new AlbumAdapter(this, AppState.user.getPhotolist());
			} else {
				checkAllView.setVisibility(View.VISIBLE);
				photoGridView.setVisibility(View.VISIBLE);
				noAllView.setVisibility(View.GONE);
				photoAdapter = new AlbumAdapter(this, AppState.user.getPhotolist());
			}	    	
		}
		
	    photoGridView.setAdapter(photoAdapter);
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyHomePageActivity.this, PreviewPictureActivity.class);
				// setFlags replaces every flag, including the one addFlags just set, so the intent
				// carries only CLEAR_TOP; the same pair recurs on the other intents here. The
				// tapped index travels as "requestType" alongside the whole photo list.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("requestType", position);
				intent.putExtra("photolist", (Serializable)AppState.user.getPhotolist());
				startActivity(intent);			
			}	
		});
		
		// 魅力评价
		evaluationGridView = (GridViewNoScroll) findViewById(R.id.evaluation_gridView);
		// The charm adapter reads the user's charm list once, when constructed here.
		evaluationAdapter = new CharmEvaluationAdapter(this);
		evaluationGridView.setAdapter(evaluationAdapter);
	
		// 收到的花
		flowersGridView = (GridView) findViewById(R.id.number_flowers_gridview);
		flowersAdapter = new FlowersAdapter(this);
		flowersGridView.setAdapter(flowersAdapter);

		// 兴趣话题
		topicLayout = (LinearLayout) findViewById(R.id.topic_layout);
		topicGridView = (GridViewNoScroll) findViewById(R.id.topic_gridView);	
	    if (!AppUtils.isNullOrEmpty(AppState.user.getTopicinterest())) {
	    	topicInterest = AppState.user.getTopicinterest();
	    	// A value such as ",music,travel" becomes "music,travel" and then two topics; only one
	    	// leading comma is removed.
	    	if (topicInterest.startsWith(",")) {
	    		topicInterest = topicInterest.substring(1);
			}
	    	topics = topicInterest.split(",");
	    	topicLayout.setVisibility(View.VISIBLE);
	    } else {
			topicLayout.setVisibility(View.GONE);
		}
	    
	    // Created whether or not there are topics; its count is then 0 and the topic section is
	    // already GONE.
	    topicAdapter = new TopicAdapter(this);
	    topicGridView.setAdapter(topicAdapter);
	    
	    // 资料动态显示
	    dataView = (TextView) findViewById(R.id.data_view);
	    dataText = (TextView) findViewById(R.id.data_text);
	    dynamicView = (TextView) findViewById(R.id.dynamic_view);
	    dynamicText = (TextView) findViewById(R.id.dynamic_text);
	    
	    sortingLayout = (LinearLayout) findViewById(R.id.sorting_layout);	
		dynamicLayout = (LinearLayout) findViewById(R.id.dynamic_layout);
		dataLayout = (LinearLayout) findViewById(R.id.data_linearlayout);
		dynamicContentLayout = (LinearLayout) findViewById(R.id.dynamic_linearlayout);
		
		pullRefreshView = (PullToRefreshView) findViewById(R.id.dynamic_pull_refresh_view);
		dynamicListView = (FastListView) findViewById(R.id.dynamic_listview);
		dynamicListView.setOnItemClickListener(this);
		
		evaluationView = (TextView) findViewById(R.id.evaluation_view);
		evaluationView.setOnClickListener(this);
		
	    sortingLayout.setOnClickListener(tabClickListener);
		dynamicLayout.setOnClickListener(tabClickListener);	    
	    
		// 1000: show progress dialog
		showDialog(1000);
		// The dialog opened just above is closed by the callback on both its success and failure
		// paths.
		loadReceivedFlowers(AppState.user.getUserid());
	}
	
	private void loadReceivedFlowers(String userId) {
		receiveFlowersRequest = new ReceiveFlowersRequest(userId);
		receiveFlowersRequest.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				// Success needs a successful result whose data is the expected response type;
				// anything else takes the failure path and shows the server message.
				if (result.isSuccess()
				    && result.getData() != null
				    && result.getData() instanceof ReceiveFlowersRequest.GetUserListResponse) {
					receiveFlowersRequest = null;
					receiveUserResponse = (ReceiveFlowersRequest.GetUserListResponse) result.getData();
					// 1001: dismiss progress dialog
					showDialog(1001);
					// For example, 12 senders: all 12 go into receivedFlowers, the grid draws the
					// first 8 and the "more" link is shown; 5 senders draw all 5 and hide it.
					if (receiveUserResponse.getList() != null && receiveUserResponse.getList().size() > 0) {				
						receivedFlowers.addAll(receiveUserResponse.getList());
						flowersAdapter.notifyDataSetChanged();
						if (receiveUserResponse.getList().size() <= 8) {
							// notifyDataSetChanged is called after the list fills, so the grid
							// picks up the new items at once.
							moreFlowersView.setVisibility(View.GONE);
							receivedNoFlowerHint.setVisibility(View.GONE);
							flowersGridView.setVisibility(View.VISIBLE);
							flowersCountView.setVisibility(View.VISIBLE);
						} else {
							moreFlowersView.setVisibility(View.VISIBLE);
							flowersGridView.setVisibility(View.VISIBLE);
							flowersCountView.setVisibility(View.VISIBLE);
							receivedNoFlowerHint.setVisibility(View.GONE);
						}
					} else {
						// An empty or null list hides the grid, count and link and shows the "no
						// flowers" hint instead.
						moreFlowersView.setVisibility(View.GONE);
						flowersGridView.setVisibility(View.GONE);
						flowersCountView.setVisibility(View.GONE);
						receivedNoFlowerHint.setVisibility(View.VISIBLE);
					}
				} else {
					showDialog(1001);
					AppUtils.showCenterToastText(MyHomePageActivity.this, result.getMsg());		
				}
			}
		});
	}
	
	/**
	 * Lists the user's charm labels, one cell per entry, with each label's total beside it.
	 */
	private class CharmEvaluationAdapter extends BaseAdapter {
		private Context context;
		private List<CharmEvaluationInfo> charmList;
		
		public CharmEvaluationAdapter(Context context) {
			this.charmList = AppState.user.getCharmlist();
			this.context = context;
		}
		
		@Override
		public int getCount() {			
			// Requires getCharmlist to have returned a non-null list; the list is the one captured
			// in the constructor.
			return charmList.size();
		}

		@Override
		public Object getItem(int position) {
			return charmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CharmViewHolder holder;
			if (convertView == null) {
				// Inflated with no parent, so the layout's own root parameters are not applied;
				// the explicit full-width, wrap-height parameters set next replace them.
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.charm_evaluation_cell, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				holder = new CharmViewHolder();
				holder.checkText = (TextView) convertView.findViewById(R.id.checkbox);
				holder.messageText = (TextView) convertView.findViewById(R.id.my_message);
				convertView.setTag(holder);
			} else { 
				holder = (CharmViewHolder)convertView.getTag();
			}
			
			holder.position = position;
			holder.checkText.setText(charmList.get(position).getCharmlabel());
			// The total is turned into text by concatenation with an empty string before setText.
			holder.messageText.setText(charmList.get(position).getTotal() + "");
			return convertView;
		}
		
		private class CharmViewHolder {
			public int position;
			public TextView checkText;
			public TextView messageText;
		}
	}
	
	/**
	 * Shows one cell per interest topic, reusing the charm cell layout with its message text
	 * hidden.
	 */
	private class TopicAdapter extends BaseAdapter {
		private Context context;
		
		public TopicAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {			
			// Rechecks the same condition under which initView assigned topics, so topics is only
			// read when it was set.
			return !AppUtils.isNullOrEmpty(AppState.user.getTopicinterest()) ? topics.length : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.charm_evaluation_cell, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				holder = new TopicViewHolder();
				holder.checkText = (TextView) convertView.findViewById(R.id.checkbox);
				holder.messageText = (TextView) convertView.findViewById(R.id.my_message);
				convertView.setTag(holder);
			} else { 
				holder = (TopicViewHolder)convertView.getTag();
			}
			
			holder.position = position;
			// The holder's position is refreshed on every bind, so a recycled cell shows the topic
			// for its current slot.
			holder.checkText.setText(topics[holder.position]);
			holder.messageText.setVisibility(View.GONE);
			return convertView;
		}
		
		private class TopicViewHolder {
			public int position;
			public TextView checkText;
			public TextView messageText;
		}
	}
	
	/**
	 * Draws received-flower sender avatars, capped at eight, and routes taps either to one
	 * sender's detail or to the full list.
	 */
	private class FlowersAdapter extends BaseAdapter {
		private Context context;
		private GetUserRequest.LoginXlUserResponse userResponse;
		private GetUserRequest userRequest;
		private Xluservo selectedUser;
		
		public FlowersAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {	
			// Caps the grid at eight cells: 12 senders give 8, 5 senders give 5.
			int count = receivedFlowers.size() <= 8 ? receivedFlowers.size() : 8;
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a user; click handling reads receivedFlowers
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FlowersViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.received_flowers_cell, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				holder = new FlowersViewHolder();
				holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.icon_imageview);
				convertView.setTag(holder);
			} else { 
				holder = (FlowersViewHolder)convertView.getTag();
			}
			// selectedUser is overwritten on each bind and again when a user fetch returns, so it
			// holds only the latest value.
			selectedUser = receivedFlowers.get(position);
			holder.position = position;
			ImageLoader.getInstance().displayImage(
				QuickTheFateRequestData.URL_BASET5 + selectedUser.getHeadimage(), holder.avatarImage,
				AppState.getInstance().imageOptions);

			convertView.setClickable(true);
			// One shared listener serves every cell; it finds the cell's slot through the holder
			// stored as the view's tag.
			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}
		
		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag is the holder whose position getView updated on the last bind, so a
				// recycled view reports its current slot.
				Object tag = view.getTag();
				if (tag != null) {
					FlowersViewHolder holder = (FlowersViewHolder)tag;
					int position = holder.position;
					Xluservo xluservo = receivedFlowers.get(position);
					// With eight or fewer senders, a tap fetches that sender's full record before
					// opening their page; with more, any tap opens the complete received-flowers
					// list.
					if (receivedFlowers.size() <= 8) {
						showDialog(1000);
						requestUser(AppState.user.getUserid(), xluservo.getUserid());
					} else {
						// 打开收到的花
						openReceivedFlowers(receivedFlowers);
					}
				}
			}
		};
		
		/**
		 * Asks the server for the selected user as seen by the logged-in user; both result paths
		 * close the dialog opened by the click.
		 */
		private void requestUser(String userId, String selectedUserId) {
			userRequest = new GetUserRequest(userId, selectedUserId);
			userRequest.StartRequest(new ResultCallback() {
				
				@Override
				public void onResult(ResponseResult result) {
					if (result.isSuccess()
					    && result.getData() != null
					    && result.getData() instanceof GetUserRequest.LoginXlUserResponse) {
						userRequest = null;
						showDialog(1001);
						userResponse = (GetUserRequest.LoginXlUserResponse) result.getData();
						// The fetched record replaces the list entry's data and is what the detail
						// page receives.
						selectedUser = userResponse.getXluservo();
						openUserDetail(selectedUser);
					} else {
						showDialog(1001);
						AppUtils.showCenterToastText(MyHomePageActivity.this, result.getMsg());
					}
				}
			});
		}
		
		private void openUserDetail(Xluservo user) {
			// Launched through the context handed to the adapter, which is this activity.
			Intent intent = new Intent(context, OtherUserDetailsLayoutActivity.class);	
			intent.putExtra("xluservo", user);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
		
		private void openReceivedFlowers(List<Xluservo> list) {
			Intent intent = new Intent(context,  ReceivedFlowersLayoutActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("xluservos", (Serializable) list);
			// Passes the whole receivedFlowers list, not only the eight shown cells.
			startActivity(intent);
		}
		
		private class FlowersViewHolder {
			public int position;
			public CircleImageView avatarImage;
		}
		
	}

	/**
	 * 计算年龄
	 * 
	 * @param birthdayString
	 *            出生日期 (yyyy-MM-dd)
	 * @return 年龄，无法解析时为18
	 */
	private int calculateAge(String birthdayString) {
		Date now = new Date();
		Date birthday;
		int age = 18;

		if (!StringUtils.isEmpty(birthdayString)) {
			try {
				// DateFormat.parse reads from the start of the text and ignores anything after a
				// valid yyyy-MM-dd prefix; text that does not start with that pattern throws and
				// leaves the age at 18.
				birthday = dateFormat.parse(birthdayString);
				age = AppUtils.getAge(birthday, now);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return age;
	}

	public void goBack() {
		finish();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:// back键
	        goBack();
			// Returns false for the back key after finishing, without handing that key to the
			// superclass.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Routes the three clickable views this activity registered itself on: the back button,
		// the video mark and the charm evaluation link.
		switch (v.getId()) {
		case R.id.left_btn:
			goBack();
			break;
		case R.id.video_view:
			// 打开自我介绍视频
			Intent intent = new Intent();			
			intent.setClass(MyHomePageActivity.this, TheVideoPlayerLayoutActivity.class);
			// type 0 is passed through to TheVideoPlayerLayoutActivity unchanged. The path is the base URL
			// concatenated with the user's video URL.
			intent.putExtra("path", QuickTheFateRequestData.URL_BASET5 + AppState.user.getVideourl());
			intent.putExtra("type", 0);			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.evaluation_view:
			// 打开魅力评价布局
			intent = new Intent(this, CharmEvaluationLayoutActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Switches between the data and dynamic tabs by swapping the red text colour, the marker views
	 * and which content layout is visible.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == sortingLayout) {
				dataView.setVisibility(View.VISIBLE);
				dataText.setTextColor(MyHomePageActivity.this.getResources()
				    .getColor(R.color.red_color));
				dynamicText.setTextColor(MyHomePageActivity.this.getResources()
				    .getColor(R.color.content_text_color));
				dynamicView.setVisibility(View.INVISIBLE);
				dataLayout.setVisibility(View.VISIBLE);
				dynamicContentLayout.setVisibility(View.GONE);
			} else if (v == dynamicLayout) {
		 		dataView.setVisibility(View.INVISIBLE);
				dataText.setTextColor(MyHomePageActivity.this.getResources()
				    .getColor(R.color.content_text_color));
				dynamicText.setTextColor(MyHomePageActivity.this.getResources()
				    .getColor(R.color.red_color));
				dynamicView.setVisibility(View.VISIBLE);
				dataLayout.setVisibility(View.GONE);
				dynamicContentLayout.setVisibility(View.VISIBLE);
				
				// Loads only while dynamicList is null, so after a successful response, even an
				// empty one, later switches to this tab send no request.
				if (dynamicList == null) {
					loadDynamics();	
				}
				
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		Logger.debug("morgan", "上拉加载＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝");
		pullRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Ends the pull-down gesture at once; the list is not reloaded.
		Logger.debug("morgan", "下拉刷新＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝");
		pullRefreshView.onHeaderRefreshComplete();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Before any dynamics have loaded there is no adapter and the click is ignored.
		if (dynamicAdapter != null)  {
			DynamicVo vo = (DynamicVo) dynamicAdapter.getItem(position);
			if (vo != null) {
				Intent intent = new Intent(this, DynamicDetailActivity.class);
				// The detail page receives only the dynamic's trendsid.
				intent.putExtra("trendsid", vo.getTrendsid());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onItemClick2(View v, Object item, final int position) {
		// Handles buttons inside a dynamic row; only the delete button has an action.
		switch (v.getId()) {
		case R.id.dynamic_del_btn:
			if (item != null && item instanceof DynamicVo) {
				final DynamicVo vo = (DynamicVo) item;
				new DynamicDelRequest(vo.getTrendsid()).StartRequest(
					new ResultCallback() {
						@Override
						public void onResult(ResponseResult result) {
							// A status of 0 counts as deleted and removes the row at the position
							// captured when the button was pressed; any other status only shows
							// the failure toast.
							if (result.getStatus() == 0) {
								if (dynamicAdapter != null) {
									dynamicAdapter.removeItem(position);
								}
								AppUtils.showToastIfNotEmpty("删除动态成功！");
							} else {
								AppUtils.showToastIfNotEmpty("删除动态失败！");
							}
						}
				});
		    	
			}
			
			break;
		default:
			break;
		}
	}

}
