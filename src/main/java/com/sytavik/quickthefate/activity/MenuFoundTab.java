/*
 * Shows a paged two-column grid of user cards fetched from the server, with pull-down to reload
 * the first page and pull-up to append the next one. The sort key and the screening filters are
 * fields of the activity, and two popups edit them. After an edit, the code resets pageIndex to 1
 * and calls loadUsers, which builds a GetUserListRequest from whatever those fields hold at that
 * moment. A loading flag keeps list requests from overlapping, and each successful load starts or
 * restarts a location tracker whose fixes are posted back to the server. Tapping a card first
 * fetches that user's full record and only then opens the details screen.
 */
package com.sytavik.quickthefate.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.common.Log.Logger;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.MapLocationSource;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.MapCondition;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.GetUserListRequest;
import com.sytavik.quickthefate.request.GetUserListRequest.GetUserListResponse;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.GetUserRequest.LoginXlUserResponse;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.UpdateUserLocationRequest;
import com.sytavik.quickthefate.request.UpdateUserLocationRequest.UpdateUserLocationParser;
import com.sytavik.quickthefate.request.UpdateUserLocationRequest.UpdateUserLocationResponse;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.PullToRefreshView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the title-bar button, the map icon, the screening popup's confirm
 * and cancel buttons and the three sort entries, and as both refresh listeners of the
 * pull-to-refresh wrapper.
 */
public class MenuFoundTab extends RootActivity implements
		OnClickListener, PullToRefreshView.HeaderRefreshListener, PullToRefreshView.FooterRefreshListener {
	
	private GridView userGrid;
	private PullToRefreshView refreshView;

	/**
	 * Pixel side of each card's square head area; it stays 0 until the first successful load
	 * measures the grid, and that value is then reused for every card.
	 */
	private int itemWidth;
	private UserCardAdapter userAdapter;
	private LabelAdapter labelAdapter;
	
	private View screeningView;
	private PopupWindow screeningPopup;
	private LinearLayout screeningLayout;
	private CheckBox onlineCheckBox;
	private CheckBox verifyImageCheckBox;
	private RadioGroup sexRadioGroup;
	private RadioButton menRadio;
	private RadioButton womenRadio;
	private RadioButton noLimitRadio;
	private EditText startAgeEdit;
	private EditText endAgeEdit;
	private RadioGroup statusRadioGroup;
	private RadioButton singleRadio;
	private RadioButton loveRadio;
	private RadioButton gayRadio;
	private RadioButton marriedRadio;
	private RadioButton divorceRadio;
	private RadioButton secretRadio;
	private GridView labelGrid;
	
	private ImageButton leftButton;		// 左侧按钮.
	
	private TextView emptyTipView;

	/**
	 * Tag of the last checked sex button, "0", "1" or "2"; only the sex group listener writes it,
	 * while sexFilter is the value actually sent with requests.
	 */
	private String sexSelection = "0";
	/**
	 * Tag "0" to "5" of the highlighted relationship button, or empty when none is highlighted;
	 * setupStatusButtons reads it to repaint the highlight each time the popup is rebuilt.
	 */
	private String statusSelection = "";

	/**
	 * These filter fields go unchanged into both GetUserListRequest and the MapCondition handed to
	 * the map screen; a null or empty value means no filter for that criterion, and the check
	 * boxes write either "1" or an empty string.
	 */
	public String onlineFilter;			// 是否在线
	public String verifyImageFilter;	// 是否认证用户
	public String sexFilter;			// 性别
	public String startAgeFilter;		// 起始年龄
	public String endAgeFilter;			// 结束年龄
	public String relationFilter;		// 情感状态
	/**
	 * Comma-joined names of the ticked labels, rebuilt by getSelectedLabels only when the
	 * screening popup is confirmed.
	 */
	public String labelFilter;			// 标签筛选.
	
	private Resources resources;
	/**
	 * labelNames and labelChecked are parallel arrays: labelChecked[i] says whether labelNames[i]
	 * is ticked, so every reassignment of labelNames in this class is followed by a new
	 * labelChecked of the same length.
	 */
	private String[] labelNames;
	private boolean[] labelChecked;
	private LayoutInflater menuInflater;
	private LayoutInflater popupInflater;
	/**
	 * One-based page number sent with each request; a new query resets it to 1, and a failed load
	 * of a later page steps it back.
	 */
	private int pageIndex = 1;	// 当前页码.
	/**
	 * Kept as a string because the request constructor takes every argument as a string.
	 */
	private static final String PAGE_SIZE = "20";	// 页面尺寸.
	
	/**
	 * Backing list of UserCardAdapter: a page-1 result replaces its content and later pages append
	 * to it.
	 */
	private List<Xluservo> userList = new ArrayList<Xluservo>();	//列表结果集合
		
	private GetUserListRequest userListRequest;
	private GetUserListResponse userListResponse;	// 用户列表返回结果
		
	private TextView titleView;			// 主页面标题.
	
	/**
	 * Copied from the last successful response; onFooterRefresh only asks for another page while
	 * it is true.
	 */
	private boolean hasMore;	// 是否还有更多
    private LinearLayout sortingLayout;		// 排序条件布局.
    private ImageView sortingArrow;	// 排序三角图标.
    private ImageView screeningArrow;	// 筛选三角图标.
    /**
     * Server sort key; the sorting popup sets it to "updatedate", "distance" or "createdate".
     */
    private String sortField = "updatedate";	// 默认按动态时间排序.
    private PopupWindow sortingPopup;			// 排序弹出框.
    private TextView lastDynamicTimeView,distanceView,registeredView;	// 动态时间，距离，注册时间.
    private TextView cancelButton,sureButton;		// 取消,确认.
    /**
     * Created lazily after the first successful list load, stopped in onPause and deactivated in
     * onDestroy; it stays null until then, so both lifecycle methods check it.
     */
    private MapLocationSource locationTracker;		// 地图定位.
	/**
	 * Views and default filters are set up before the first loadUsers because the request reads
	 * sexFilter and the callback touches the grid, the refresh view and the empty tip.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_found_tab);
		initViews();
		loadUsers();
	}
	
	public void initViews()
	{
		// Uses dialog id 1000, the same id that loadUsers shows and dismisses around every list
		// request.
		onCreateDialog(1000);
		
		pageIndex = 1;
		
		menuInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		popupInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		leftButton = (ImageButton) findViewById(R.id.left1_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.found_text);
		refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

		userGrid = (GridView) findViewById(R.id.gridview);
		userAdapter = new UserCardAdapter();
		userGrid.setAdapter(userAdapter);

		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		sortingArrow = (ImageView) findViewById(R.id.sorting_view);
		screeningArrow = (ImageView) findViewById(R.id.screening_view);
		sortingLayout = (LinearLayout) findViewById(R.id.sorting_layout);
		sortingLayout.setOnClickListener(sortTabClickListener);
		screeningLayout = (LinearLayout) findViewById(R.id.screening_layout);
		screeningLayout.setOnClickListener(sortTabClickListener);
		findViewById(R.id.positioning_imageview).setOnClickListener(this);
		
		resources = getResources();
		
		// 男性用户默认筛选女性，反之亦然。
		if("0".equals(AppState.user.getSex()))
		{
			// Example: a user whose sex is "0" starts with sexFilter "1" and the label catalog
			// screeninglable_W; any other value, including null, takes the else branch and gets
			// sexFilter "0" with screeninglable_M.
			sexFilter = "1";
			labelNames = resources.getStringArray(R.array.screeninglable_W);
		}else
		{
			sexFilter = "0";
			labelNames = resources.getStringArray(R.array.screeninglable_M);
		}
		
		// If the resource array is missing, labelChecked stays null, and getSelectedLabels treats
		// that as no ticked labels.
		if (labelNames != null) {
			labelChecked = new boolean[labelNames.length];
		}
		emptyTipView = (TextView) findViewById(R.id.main_tips_noresult);
	}
	
    /**
     * Points the arrow of the tapped tab up and the other one down, then builds and shows the
     * matching popup directly below the tapped tab.
     */
    private View.OnClickListener sortTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == sortingLayout) {
            	sortingArrow.setImageResource(R.drawable.triangle_up);
            	screeningArrow.setImageResource(R.drawable.triangle_down);
                showSortingPopup(sortingLayout);
            } else if (v == screeningLayout) {
            	sortingArrow.setImageResource(R.drawable.triangle_down);
            	screeningArrow.setImageResource(R.drawable.triangle_up);
                showScreeningPopup(screeningLayout);
            }
        }

    };
    
    /**
     * Dispatches by view id rather than by field identity because the popup views are inflated
     * again, and registered with this listener again, every time a popup opens.
     */
    @Override
    public void onClick(View v) {
		switch (v.getId()) 
		{
			// 点击确定.
			case R.id.btn_myinfo_sure:
				// While a list request is running, a confirm tap is ignored and the popup stays
				// open. Otherwise the labels and age boxes are read from the popup before it is
				// dismissed, and page 1 is loaded with the new filters.
				if (!loading) {
					pageIndex = 1;
	                labelFilter = getSelectedLabels();
	                startAgeFilter = startAgeEdit.getText().toString().trim();
	                endAgeFilter = endAgeEdit.getText().toString().trim();
	                screeningPopup.dismiss();
					loadUsers();
				}
				break;
			case R.id.btn_myinfo_cancel:
				// The result of getSelectedLabels is discarded, so labelFilter and both age
				// filters keep their last confirmed values; the check boxes and the sex and
				// relationship buttons write their fields as soon as they are touched, so those
				// changes remain in effect for the next load.
				getSelectedLabels();
				screeningPopup.dismiss();
				break;
				
			case R.id.positioning_imageview:
				// 进入地图
				Intent intent = new Intent(this,MapActivity.class);
				// MapCondition carries the seven current filter values to MapActivity under the
				// key "condition"; the sort key and page number are not part of it.
				intent.putExtra("condition", new MapCondition(onlineFilter, verifyImageFilter, sexFilter, startAgeFilter, endAgeFilter, relationFilter, labelFilter));
				startActivity(intent);
				break;
			case R.id.last_dynamic_time_view:
				// The sorting popup is dismissed on every tap, but the new sort key is only stored
				// and loaded when no list request is running; during a request the tap changes
				// nothing.
				sortingPopup.dismiss();
				if (!loading) {
					pageIndex = 1;
					sortField = "updatedate";
					loadUsers();
				}	
		        break;
			case R.id.sdistance_lable_view:
				sortingPopup.dismiss();
				if (!loading) {
					pageIndex = 1;
					sortField = "distance";
					loadUsers();
				}	
		        break;
			case R.id.registered_lable_view:
				sortingPopup.dismiss();
				if (!loading) {
					pageIndex = 1;
					sortField = "createdate";
					loadUsers();
				}	
		        break;
		    case R.id.left1_btn:
		    	// Leaves this tab for SearchLayoutActivity through AppUtils.startActivityClearTop.
		    	AppUtils.startActivityClearTop(this, SearchLayoutActivity.class);
		        break;
		}
	}

    /**
     * Joins the ticked label names with commas and removes the final comma. Example: labelNames
     * [A, B, C] with labelChecked [true, false, true] builds "A,C," and returns "A,C". It returns
     * an empty string when nothing is ticked or labelChecked is null.
     */
    private String getSelectedLabels() {
        StringBuffer sb = new StringBuffer();
        if (labelChecked != null) {
            for (int i = 0; i < labelChecked.length; i++) {

                if (labelChecked[i]) {
                   sb.append(labelNames[i]).append(",");
                }
            }
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

	/**
	 * The reload runs 100 ms later on the refresh view's message queue. When idle it empties the
	 * adapter at once and requests page 1. When a request is already running it only redraws the
	 * grid, and that request's callback ends the header animation.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		Logger.log("morgan", "刷新用户列表：-------------------");
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 未在请求中则重新加载第一页
				if (!loading) {
					pageIndex = 1;
					if (userAdapter != null) {
						userAdapter.clearUsers();
					}
					loadUsers();
				} 
				else {
					// 请求进行中只刷新列表
					userAdapter.notifyDataSetChanged();
				}
			}
		}, 100);
	}

	/**
	 * After a 1000 ms delay it requests the next page only if no request is running and the last
	 * response reported more data. Otherwise it ends the footer animation itself and shows a
	 * centered toast, so the footer does not keep spinning.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!loading && hasMore) {
					// The page number is raised before the request is sent; the failure branch of
					// loadUsers lowers it again.
					pageIndex++;
					loadUsers();
				} else {
					refreshView.onFooterRefreshComplete();
					AppUtils.showCenterToastText(MenuFoundTab.this, "没有更多了.");
				}
			}
		}, 1000);
	}
	
	/**
	 * True from the moment loadUsers sends a request until its callback runs; the refresh, sort
	 * and filter handlers check it so that only one list request is in flight.
	 */
	private boolean loading = false;
	/**
	 * Builds the request from the current page, sort and filter fields, so callers must set those
	 * fields before calling. It does not check loading itself; each caller decides whether a new
	 * request may start.
	 */
	private void loadUsers()
	{
		userListRequest = new GetUserListRequest( String.valueOf(pageIndex)
											, PAGE_SIZE
					                        , AppState.user.getUserid()
					                        , sortField
					                        , onlineFilter
					                        , verifyImageFilter
					                        , sexFilter
					                        , startAgeFilter
					                        , endAgeFilter
					                        , relationFilter
					                        , labelFilter);
		loading = true;
		// The progress dialog uses id 1000, and the callback dismisses the same id.
		showDialogSafely(1000);
		userListRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// The dialog and the loading flag are cleared before the result is examined, so
				// both are reset on success and on failure alike.
				dismissDialogSafely(1000);
				loading = false;
				Logger.log("robin_find", "---------onRequestComplete");
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof GetUserListResponse) {
					// Card width is half the grid width minus 3 pixels and is computed only once.
					// If the grid has not been measured yet, the display width is used instead.
					// Example: a measured width of 1080 gives 1080 / 2 - 3 = 537.
					if(itemWidth == 0)
					{
						int width = userGrid.getMeasuredWidth();
						if(width == 0)
						{
							itemWidth = getWindowManager().getDefaultDisplay().getWidth() / 2 - 3;
						}else
						{
							itemWidth = userGrid.getMeasuredWidth() / 2 - 3;
						}
					}
					
					Logger.log("robin_find", "---------1");
					userListRequest = null;
					userListResponse = (GetUserListResponse) result.getData();
					// A hasSendFlower value of 0 also opens SendingFlowersRemindActivity; the list
					// below is still filled from the same response.
					if(userListResponse.getHasSendFlower() == 0)
					{
						AppUtils.startActivityClearTop(MenuFoundTab.this, SendingFlowersRemindActivity.class);
					}
					hasMore = userListResponse.isHasMore();
			    	// Both the header and the footer animation are ended, whichever gesture
			    	// started the load.
			    	refreshView.onHeaderRefreshComplete();
					refreshView.onFooterRefreshComplete();
					// A page-1 result replaces the list and later pages append to it, so a header
					// refresh, a new sort and a filter change all start from an empty list.
					if (pageIndex == 1) {
						userList.clear();
					}
					if (userListResponse.getList() != null) {
						Logger.log("robin_find", "---------2");
						userList.addAll(userListResponse.getList());
						userAdapter.notifyDataSetChanged();
					}
					// The empty tip follows the adapter count after the merge, so an empty later
					// page leaves it hidden as long as earlier pages had users.
					if(userAdapter.getCount() == 0)
					{
						emptyTipView.setVisibility(View.VISIBLE);
					}else {
						emptyTipView.setVisibility(View.GONE);
					}
					
					// The tracker is built after the first successful load and restarted after
					// each later one, so the server receives a fresh position after every list
					// load.
					if(locationTracker == null)
					{
						initLocation();
					}
					else {
						locationTracker.restartLocating();
					}
				} else {
					Logger.log("robin_find", "---------3");
					// A failed later page steps the number back so the next pull-up requests the
					// same page again, while page 1 stays at 1. Example: a pull-up raises the page
					// to 3, the request fails, and it returns to 2.
					if (pageIndex > 1) {
						pageIndex--;
					}
					AppUtils.showCenterToastText(MenuFoundTab.this,
							result.getMsg());
					refreshView.onHeaderRefreshComplete();
					refreshView.onFooterRefreshComplete();
					emptyTipView.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}

	/**
	 * 弹出筛选条件.
	 * 	
	 * @param v
	 */
	private void showScreeningPopup(View v) {
		// The popup and all its controls are inflated again on every opening, so each control is
		// set from the filter fields rather than keeping its own state between openings.
		screeningView = popupInflater.inflate(R.layout.pop_found_screening_layout, null);
		screeningPopup = new PopupWindow(screeningView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		screeningPopup.setFocusable(true);
		screeningPopup.setTouchable(true);
		screeningPopup.setOutsideTouchable(true);
		// A non-null background drawable is set together with outside-touchable so that touches
		// outside the popup can dismiss it.
		screeningPopup.setBackgroundDrawable(new BitmapDrawable());

		// 按返回键关闭popup
        LinearLayout ll_popup = (LinearLayout) screeningView.findViewById(R.id.layout1);
		ll_popup.setFocusable(true);
		ll_popup.setFocusableInTouchMode(true);
		// After dismissing on the back key, the listener returns false, which leaves the key event
		// unconsumed.
		ll_popup.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					screeningPopup.dismiss();
					break;
				default:
					break;
				}
				return false;
			}
		});

		screeningPopup.showAsDropDown(v);
		screeningPopup.showAsDropDown(v);
		// 显示popup动画
		screeningPopup.setAnimationStyle(R.style.popupAnimation1);
		screeningPopup.update();

		onlineCheckBox = (CheckBox)screeningView.findViewById(R.id.whether_online_checkbox);
		// The box starts ticked only when the field holds exactly "1"; its listener writes the
		// field at once, before any confirm.
		onlineCheckBox.setChecked("1".equals(onlineFilter));
		onlineCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					onlineFilter = "1";
				}else
				{
					onlineFilter = "";
				}
			}
		});
		verifyImageCheckBox = (CheckBox)screeningView.findViewById(R.id.whether_verify_theimage_checkbox);
		verifyImageCheckBox.setChecked("1".equals(verifyImageFilter));
		verifyImageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					verifyImageFilter = "1";
				}else
				{
					verifyImageFilter = "";
				}
			}
		});
		
		sexRadioGroup = (RadioGroup)screeningView.findViewById(R.id.radiogroupsex);
		menRadio = (RadioButton)screeningView.findViewById(R.id.men_btn);
		// The tags hold the code each button stands for; the sex group listener reads the tag of
		// whichever button is checked.
		menRadio.setTag("0");
		womenRadio = (RadioButton)screeningView.findViewById(R.id.women_btn);
		womenRadio.setTag("1");
		noLimitRadio = (RadioButton)screeningView.findViewById(R.id.no_limit_btn);
		noLimitRadio.setTag("2");

		setupSexButtons();
		startAgeEdit = (EditText)screeningView.findViewById(R.id.start_age_view);
		// The age boxes show the last confirmed values; their text is copied back into the fields
		// only when the popup is confirmed.
		startAgeEdit.setText(startAgeFilter);
		
		endAgeEdit = (EditText)screeningView.findViewById(R.id.end_age_view);
		endAgeEdit.setText(endAgeFilter);
		statusRadioGroup = (RadioGroup)screeningView.findViewById(R.id.radiogroup);
		singleRadio = (RadioButton)screeningView.findViewById(R.id.single_btn);
		// Tags "0" to "5" identify the six relationship buttons; setupStatusButtons maps each tag
		// to the relationFilter string for that button.
		singleRadio.setTag("0");
		loveRadio = (RadioButton)screeningView.findViewById(R.id.love_btn);
		loveRadio.setTag("1");
		gayRadio = (RadioButton)screeningView.findViewById(R.id.gay_btn);
		gayRadio.setTag("2");
		marriedRadio = (RadioButton)screeningView.findViewById(R.id.married_btn);
		marriedRadio.setTag("3");
		divorceRadio = (RadioButton)screeningView.findViewById(R.id.divorce_btn);
		divorceRadio.setTag("4");
		secretRadio = (RadioButton)screeningView.findViewById(R.id.secret_btn);
		secretRadio.setTag("5");
		setupStatusButtons();
		
		labelGrid = (GridView)screeningView.findViewById(R.id.gridview);
		labelAdapter = new LabelAdapter();
		labelGrid.setAdapter(labelAdapter);
		// Allows at most three ticked labels. It counts the true entries of labelChecked, and a
		// tap that would add a fourth shows a toast and changes nothing, while unticking is always
		// allowed. Example: with three labels ticked, tapping a ticked one drops the count to two,
		// and tapping an unticked one is refused.
		labelGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int checkedCount = 0;
				for(int i = 0; i < labelChecked.length; i++)
				{
					if(labelChecked[i])
					{
						checkedCount++;
					}
				}
				
				if(checkedCount >= 3 && labelChecked[position] == false)
				{
					Toast.makeText(MenuFoundTab.this, "最多只能选3个标签.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				labelChecked[position] = !labelChecked[position];
				// Only the tapped cell's background is repainted, without notifying the adapter;
				// it uses the same two drawables that LabelAdapter.getView chooses from, so a
				// later redraw looks the same.
				TextView checkBox = (TextView) view.findViewById(R.id.checkbox);
				if(checkBox != null)
				{
					if(labelChecked[position])
					{
				    	checkBox.setBackgroundResource(R.drawable.gender_f);
					}else
					{
						checkBox.setBackgroundResource(R.drawable.gender_n);
					}
				}
			}
		});

		// Cancel and confirm are routed through the activity's onClick by their ids.
		cancelButton = (TextView)screeningView.findViewById(R.id.btn_myinfo_cancel);
		cancelButton.setOnClickListener(this);
		
		sureButton = (TextView)screeningView.findViewById(R.id.btn_myinfo_sure);
		sureButton.setOnClickListener(this);
	}

	/**
	 * Makes the six relationship buttons a toggle group with at most one highlighted, and paints
	 * the highlight stored in statusSelection. Tapping the highlighted choice again clears both
	 * relationFilter and statusSelection. Example: when relationFilter already holds the string
	 * for singleRadio, tapping singleRadio empties it and leaves every button plain; tapping
	 * loveRadio afterwards sets statusSelection to "1" and relationFilter to that button's string.
	 */
	private void setupStatusButtons()
	{
		
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				statusSelection = (String)v.getTag();
				// All six backgrounds are reset first, so at most the tapped button ends up
				// highlighted.
				singleRadio.setBackgroundResource(R.drawable.gender_n);
				loveRadio.setBackgroundResource(R.drawable.gender_n);
				gayRadio.setBackgroundResource(R.drawable.gender_n);
				marriedRadio.setBackgroundResource(R.drawable.gender_n);
				divorceRadio.setBackgroundResource(R.drawable.gender_n);
				secretRadio.setBackgroundResource(R.drawable.gender_n);
				if(statusSelection.equals("0"))
				{
					singleRadio.setBackgroundResource(R.drawable.gender_f);
					if("单身".equals(relationFilter))
					{
						singleRadio.setBackgroundResource(R.drawable.gender_n);
						relationFilter = "";
						statusSelection = "";
					}else
					{
						relationFilter = "单身";
					}
				}else if(statusSelection.equals("1"))
				{
					loveRadio.setBackgroundResource(R.drawable.gender_f);
					if("恋爱".equals(relationFilter))
					{
						loveRadio.setBackgroundResource(R.drawable.gender_n);
						relationFilter = "";
						statusSelection = "";
					}else
					{
						relationFilter = "恋爱";
					}
				}else if(statusSelection.equals("2"))
				{
					gayRadio.setBackgroundResource(R.drawable.gender_f);
					if("同性".equals(relationFilter))
					{
						gayRadio.setBackgroundResource(R.drawable.gender_n);
						relationFilter = "";
						statusSelection = "";
					}else
					{
						relationFilter = "同性";
					}
				}
				else if(statusSelection.equals("3"))
				{
					marriedRadio.setBackgroundResource(R.drawable.gender_f);
					if("已婚".equals(relationFilter))
					{
						marriedRadio.setBackgroundResource(R.drawable.gender_n);
						relationFilter = "";
						statusSelection = "";
					}else
					{
						relationFilter = "已婚";
					}
				}else if(statusSelection.equals("4"))
				{
					divorceRadio.setBackgroundResource(R.drawable.gender_f);
					if("离异".equals(relationFilter))
					{
						divorceRadio.setBackgroundResource(R.drawable.gender_n);
						relationFilter = "";
						statusSelection = "";
					}else
					{
						relationFilter = "离异";
					}
				}else if(statusSelection.equals("5"))
				{
					secretRadio.setBackgroundResource(R.drawable.gender_f);
					if("未知".equals(relationFilter))
					{
						secretRadio.setBackgroundResource(R.drawable.gender_n);
						relationFilter = "";
						statusSelection = "";
					}else
					{
						relationFilter = "未知";
					}
				}
			}
		};
		singleRadio.setOnClickListener(clickListener);
		loveRadio.setOnClickListener(clickListener);
		gayRadio.setOnClickListener(clickListener);
		marriedRadio.setOnClickListener(clickListener);
		divorceRadio.setOnClickListener(clickListener);
		secretRadio.setOnClickListener(clickListener);
		// Initial paint when the popup opens: the buttons are new each time, but statusSelection
		// is a field and keeps the last choice between openings.
		singleRadio.setBackgroundResource(R.drawable.gender_n);
		loveRadio.setBackgroundResource(R.drawable.gender_n);
		gayRadio.setBackgroundResource(R.drawable.gender_n);
		marriedRadio.setBackgroundResource(R.drawable.gender_n);
		divorceRadio.setBackgroundResource(R.drawable.gender_n);
		secretRadio.setBackgroundResource(R.drawable.gender_n);
		if("0".equals(statusSelection))
		{
			singleRadio.setBackgroundResource(R.drawable.gender_f);
		} else if("1".equals(statusSelection))
		{
			loveRadio.setBackgroundResource(R.drawable.gender_f);
		}else if("2".equals(statusSelection))
		{
			gayRadio.setBackgroundResource(R.drawable.gender_f);
		}else if("3".equals(statusSelection))
		{
			marriedRadio.setBackgroundResource(R.drawable.gender_f);
		}else if("4".equals(statusSelection))
		{
			divorceRadio.setBackgroundResource(R.drawable.gender_f);
		}else if("5".equals(statusSelection))
		{
			secretRadio.setBackgroundResource(R.drawable.gender_f);
		}
	}

	/**
	 * Makes each sex choice update sexFilter, the three button backgrounds and the label catalog,
	 * then applies the same painting and catalog loading once for the current sexFilter. The
	 * catalog depends on sexFilter: "0" uses screeninglable_M, "1" uses screeninglable_W, and any
	 * other value uses both arrays joined, the M array first.
	 */
	private void setupSexButtons()
	{
		RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The choice is read from the checked button's tag rather than from checkedId, so
				// it is always one of the three tag strings.
				RadioButton rb =(RadioButton)screeningView.findViewById(group.getCheckedRadioButtonId());
				sexSelection = (String)rb.getTag();
				if(sexSelection.equals("0"))
				{
					menRadio.setBackgroundResource(R.drawable.gender_f);
					womenRadio.setBackgroundResource(R.drawable.gender_n);
					noLimitRadio.setBackgroundResource(R.drawable.gender_n);
					sexFilter = "0";
				} else if(sexSelection.equals("1")){
					menRadio.setBackgroundResource(R.drawable.gender_n);
					womenRadio.setBackgroundResource(R.drawable.gender_f);
					noLimitRadio.setBackgroundResource(R.drawable.gender_n);
					sexFilter = "1";
				} else if(sexSelection.equals("2"))
				{
					menRadio.setBackgroundResource(R.drawable.gender_n);
					womenRadio.setBackgroundResource(R.drawable.gender_n);
					noLimitRadio.setBackgroundResource(R.drawable.gender_f);
					// The no-limit choice sends an empty sexFilter, which makes the catalog below
					// fall into the joined branch.
					sexFilter = "";
				}
				if("0".equals(sexFilter))
				{
					labelNames = resources.getStringArray(R.array.screeninglable_M);
				}else if("1".equals(sexFilter)){
					labelNames = resources.getStringArray(R.array.screeninglable_W);
				}else
				{
					List<String> jointArray = new ArrayList<String>();
					Collections.addAll(jointArray, resources.getStringArray(R.array.screeninglable_M));
					Collections.addAll(jointArray, resources.getStringArray(R.array.screeninglable_W));
					labelNames = jointArray.toArray(new String[jointArray.size()]);
				}
				
				// labelChecked is rebuilt for the new catalog and re-ticked from labelFilter by
				// exact name match; names not present in the new catalog are not ticked. Example:
				// labelFilter "A,B" with a catalog that holds only B ticks B alone, and
				// labelFilter itself changes only on confirm.
				if (labelNames != null) {
					labelChecked = new boolean[labelNames.length];
					if(!TextUtils.isEmpty(labelFilter))
					{
						String[] checked = labelFilter.split(",");
						
						for(String str:checked)
						{
							for(int i = 0; i < labelNames.length; i++)
							{
								if(str.equals(labelNames[i]))
								{
									labelChecked[i] = true;
									break;
								}
							}
						}
					}
				}
				// On the first opening labelAdapter is still null at this point, because
				// showScreeningPopup creates it after calling setupSexButtons.
				if(labelAdapter != null)
				{
					labelAdapter.notifyDataSetChanged();
				}
			}
		};
		
        sexRadioGroup.setOnCheckedChangeListener(changeListener);
		
		// Initial highlight for the current sexFilter; an empty sexFilter matches none of these
		// branches, so the buttons keep the backgrounds from their layout.
		if("0".equals(sexFilter))
		{
			menRadio.setBackgroundResource(R.drawable.gender_f);
			womenRadio.setBackgroundResource(R.drawable.gender_n);
			noLimitRadio.setBackgroundResource(R.drawable.gender_n);
		} else if("1".equals(sexFilter)){
			menRadio.setBackgroundResource(R.drawable.gender_n);
			womenRadio.setBackgroundResource(R.drawable.gender_f);
			noLimitRadio.setBackgroundResource(R.drawable.gender_n);
		} else if("2".equals(sexFilter))
		{
			menRadio.setBackgroundResource(R.drawable.gender_n);
			womenRadio.setBackgroundResource(R.drawable.gender_n);
			noLimitRadio.setBackgroundResource(R.drawable.gender_f);
		}	
		
		// The catalog is loaded now as well, so the label grid created after this method already
		// sees arrays matching the current sex filter.
		if("0".equals(sexFilter))
		{
			labelNames = resources.getStringArray(R.array.screeninglable_M);
		}else if("1".equals(sexFilter)){
			labelNames = resources.getStringArray(R.array.screeninglable_W);
		}else
		{
			List<String> jointArray = new ArrayList<String>();
			Collections.addAll(jointArray, resources.getStringArray(R.array.screeninglable_M));
			Collections.addAll(jointArray, resources.getStringArray(R.array.screeninglable_W));
			labelNames = jointArray.toArray(new String[jointArray.size()]);
		}
		
		if (labelNames != null) {
			labelChecked = new boolean[labelNames.length];
			if(!TextUtils.isEmpty(labelFilter))
			{
				String[] checked = labelFilter.split(",");
				
				for(String str:checked)
				{
					for(int i = 0; i < labelNames.length; i++)
					{
						if(str.equals(labelNames[i]))
						{
							labelChecked[i] = true;
							break;
						}
					}
				}
			}
		}
		
		if(labelAdapter != null)
		{
			labelAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds the sort popup on each opening and colors the entry matching sortField with
	 * pop_found_select; all three entries route back through onClick by their ids.
	 */
	private void showSortingPopup(View v) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View sortingView = inflater.inflate(R.layout.pop_found_sorting_layout, null);
		sortingPopup = new PopupWindow(sortingView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		sortingPopup.setFocusable(true);
		sortingPopup.setTouchable(true);
		sortingPopup.setOutsideTouchable(true);
		sortingPopup.setBackgroundDrawable(new BitmapDrawable());

		// 按返回键关闭popup
        LinearLayout ll_popup = (LinearLayout) sortingView.findViewById(R.id.linearlayout_blank_personhead);
		ll_popup.setFocusable(true);
		ll_popup.setFocusableInTouchMode(true);
		ll_popup.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					sortingPopup.dismiss();
					break;
				default:
					break;
				}
				return false;
			}
		});

		sortingPopup.showAsDropDown(v);
		// 显示popup动画
		sortingPopup.setAnimationStyle(R.style.popupAnimation1);
		sortingPopup.update();

        lastDynamicTimeView = (TextView) sortingView.findViewById(R.id.last_dynamic_time_view);
        distanceView = (TextView) sortingView.findViewById(R.id.sdistance_lable_view);
        registeredView = (TextView) sortingView.findViewById(R.id.registered_lable_view);
        lastDynamicTimeView.setOnClickListener(this);
        distanceView.setOnClickListener(this);
        registeredView.setOnClickListener(this);
        
        if("updatedate".equals(sortField))
        {
        	lastDynamicTimeView.setTextColor(getResources().getColor(R.color.pop_found_select));
        }
        else if("distance".equals(sortField))
        {
        	distanceView.setTextColor(getResources().getColor(R.color.pop_found_select));
        }
        else if("createdate".equals(sortField))
        {
        	registeredView.setTextColor(getResources().getColor(R.color.pop_found_select));
        }
	}	
	
	/**
	 * Opens MapActivity without any filter condition, and only when called with the positioning
	 * image's id.
	 */
	public void onMap(View v)
	{
		Logger.log("发现页面的地图icon被点击了..............");
		if(v.getId() == R.id.positioning_imageview)
		{
			Intent intent = new Intent(this,MapActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Stops location updates while the tab is in the background; the next successful list load
	 * restarts them.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		if(locationTracker != null)
		{
			locationTracker.stopLocating();
		}
	}
	/**
	 * Releases the location tracker, if one was ever created, when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(locationTracker != null)
		{
			locationTracker.deactivate();
		}
	}
	
	/**
	 * Creates a MapView that is never added to the layout, only to get a map object for
	 * MapLocationSource. Each successful fix, error code 0, is sent to the server as decimal
	 * strings for the logged-in user, and failed fixes are only logged.
	 */
	private void initLocation()
	{
		MapView mapLayout = new MapView(MenuFoundTab.this);
		locationTracker = new MapLocationSource(this, mapLayout.getMap()) {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null
						&& amapLocation.getErrorCode() == 0) {
					// Coordinates become strings by concatenation with an empty string; for
					// example, 31.2 becomes "31.2".
					String lat = amapLocation.getLatitude() + "";
					String lng = amapLocation.getLongitude() + "";
					Logger.log("定位成功，lat："+ lat + " lng"+ lng);
					//位置发生变化则更新用户位置
					Xluservo user = AppState.getInstance().user;
					// No update is sent when there is no user or the user id is empty.
					if(user != null && !TextUtils.isEmpty(user.getUserid()))
					{
						updateUserLocation(AppState.getInstance().user.getUserid(), lat, lng);
					}
				} else {
					Logger.log("定位失败");
				}
			}
		};
	}
	
	/**
	 * The result is not returned to the caller: success only logs the server's message, and
	 * failure is ignored.
	 */
	private void updateUserLocation(String userid, String lat,
			String lng) {
		UpdateUserLocationRequest request = new UpdateUserLocationRequest(userid,
				lat, lng);
		request.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof UpdateUserLocationResponse) {
					String msg = ((UpdateUserLocationResponse)(result.getData())).getMsg();
					Logger.log(msg);
				}
			}
		});
	}
	
	/**
	 * Renders userList as cards. It also holds the card click handler and the follow-up request
	 * that loads a user's full record before the details screen opens.
	 */
	private class UserCardAdapter extends BaseAdapter {
		/**
		 * Parses birthdays in year-month-day form for getAgeFromBirthday.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public int getCount() {
			return userList == null ? 0 : userList.size();
		}
		
		/**
		 * Empties the shared userList and notifies in every case, so the grid is blank right away
		 * even if the list was already empty.
		 */
		public void clearUsers()
		{
			if(userList != null && !userList.isEmpty())
			{
				userList.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position) == null ? null : userList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled cell through its holder and then sets every widget again, because a
		 * recycled cell still shows the previous user's values.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserCardHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MenuFoundTab.this)
						.inflate(R.layout.menu_found_tab_cell, null);
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT));

				holder = new UserCardHolder();
				holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.headimgage_layout);
				holder.headImage = (ImageView) convertView.findViewById(R.id.image_view);
				holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_view);
				holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voice_view);
				holder.authIcon = (ImageView) convertView.findViewById(R.id.image_authentication_view);
				holder.onlineIcon = (ImageView) convertView.findViewById(R.id.online_view);
				holder.vipIcon = (ImageView) convertView.findViewById(R.id.image_vip_view);
				holder.sexIcon = (ImageView) convertView.findViewById(R.id.sex_view);
				holder.ageText = (TextView)convertView.findViewById(R.id.age_view);
                holder.attributeText = (TextView)convertView.findViewById(R.id.people_attribute_view);
				holder.timeText = (TextView)convertView.findViewById(R.id.time_view);
				holder.labelLayout = (LinearLayout)convertView.findViewById(R.id.label_layout);
				holder.labelText1 = (TextView)convertView.findViewById(R.id.lable_view);
				holder.labelText2 = (TextView)convertView.findViewById(R.id.lable1_view);
				holder.labelText3 = (TextView)convertView.findViewById(R.id.lable2_view);
				holder.distanceText = (TextView)convertView.findViewById(R.id.distance_view);
				convertView.setTag(holder);
			} else {
				holder = (UserCardHolder) convertView.getTag();
			}
			// currentUser is an adapter field shared with requestUserDetails, which also
			// overwrites it when a detail response arrives.
			currentUser = userList.get(position);
			holder.position = position;
			// The head area is a square of side itemWidth, which loadUsers computes before it
			// notifies the adapter.
			LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
			holder.headLayout.setLayoutParams(headLayoutParams);
			// The image URL is the base URL constant followed by the user's headimage path;
			// ImageLoader loads it asynchronously into the recycled view with the app-wide display
			// options.
			ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_BASET5+currentUser.getHeadimage(), holder.headImage, AppState
					.getInstance().imageOptions);
			AppUtils.setVisibleIfOne(holder.authIcon, currentUser.getHeaderimagestatus());
			
			if(currentUser!=null){
				// The VIP icon shows for any non-null value other than "0", while the video and
				// voice icons below show only for exactly "1"; a null value hides each of them.
				if (currentUser.getIsvip()!=null) {
					if(currentUser.getIsvip().equals("0")){
						holder.vipIcon.setVisibility(View.GONE);
					}else{
						holder.vipIcon.setVisibility(View.VISIBLE);
					}
				}else{
					holder.vipIcon.setVisibility(View.GONE);
				}
			}else{
				holder.vipIcon.setVisibility(View.GONE);
			}
			
			if(currentUser!=null){
				if (currentUser.getVideostatus()!=null) {
					if(currentUser.getVideostatus().equals("1")){
						holder.videoIcon.setVisibility(View.VISIBLE);
					}else{
						holder.videoIcon.setVisibility(View.GONE);
					}
				}else{
					holder.videoIcon.setVisibility(View.GONE);
				}
			}else{
				holder.videoIcon.setVisibility(View.GONE);
			}
			
			if(currentUser!=null){
				if (currentUser.getRecordingsstatus()!=null) {
					if(currentUser.getRecordingsstatus().equals("1")){
						holder.voiceIcon.setVisibility(View.VISIBLE);
					}else{
						holder.voiceIcon.setVisibility(View.GONE);
					}
				}else{
					holder.voiceIcon.setVisibility(View.GONE);
				}
			}else{
				holder.voiceIcon.setVisibility(View.GONE);
			}
			
			// Only "1" counts as online; null or any other value shows the offline icon.
			if("1".equals(currentUser.getIsonline()))
			{
				holder.onlineIcon.setImageResource(R.drawable.online_f);
			}else {
				holder.onlineIcon.setImageResource(R.drawable.online_n);
			}
			
			if(currentUser != null && currentUser.getSex() != null)
			{
				// Sex "0" gives the male icon and blue label chips, and any other non-null value
				// gives the female icon and red chips; a null sex leaves the recycled cell's
				// previous look unchanged.
				if (currentUser.getSex().equals("0")) {
					Drawable drawable1 = getResources().getDrawable(R.drawable.male);
					holder.sexIcon.setImageDrawable(drawable1);
	                holder.labelText1.setBackgroundResource(R.drawable.lable_bg_blue);
	                holder.labelText1.setTextColor(getResources().getColor(R.color.blue_color));
	                holder.labelText2.setBackgroundResource(R.drawable.lable_bg_blue);
	                holder.labelText2.setTextColor(getResources().getColor(R.color.blue_color));
	                holder.labelText3.setBackgroundResource(R.drawable.lable_bg_blue);
	                holder.labelText3.setTextColor(getResources().getColor(R.color.blue_color));
				}else{
					Drawable drawable1 = getResources().getDrawable(R.drawable.female);
					holder.sexIcon.setImageDrawable(drawable1);
	                holder.labelText1.setBackgroundResource(R.drawable.lable_bg_red);
	                holder.labelText1.setTextColor(getResources().getColor(R.color.red_color));
	                holder.labelText2.setBackgroundResource(R.drawable.lable_bg_red);
	                holder.labelText2.setTextColor(getResources().getColor(R.color.red_color));
	                holder.labelText3.setBackgroundResource(R.drawable.lable_bg_red);
	                holder.labelText3.setTextColor(getResources().getColor(R.color.red_color));
				}
			}
			
			// The age text uses the age field unless it is empty or the word "null" in any letter
			// case, then an age computed from the birthday, then secret_text. Example: age "null"
			// with birthday "1990-05-01" shows the years computed by getAgeFromBirthday.
			if(currentUser != null)
			{
				// 用户年龄
				if(!TextUtils.isEmpty(currentUser.getAge()) 
					&& !"null".equalsIgnoreCase(currentUser.getAge())) {
					holder.ageText.setText(currentUser.getAge()+"岁");
				} else if (currentUser.getBirthday() != null) {
					int age = getAgeFromBirthday(currentUser.getBirthday());
					holder.ageText.setText(age+"岁");
				} else {
					holder.ageText.setText(R.string.secret_text);
				}	
			} 
			else {
				holder.ageText.setText(R.string.secret_text);
			}
			
			// A null relationship status shows secret_text; any other value is shown trimmed.
			if(currentUser != null)
			{
				if (currentUser.getFeelingsstatus()!=null) {
		           	holder.attributeText.setText(currentUser.getFeelingsstatus().trim());
				}else{
		           	holder.attributeText.setText(R.string.secret_text);
				}
			} 
			else {
				holder.attributeText.setText(R.string.secret_text);
			}
			
			// The self labels are split on commas, and one to three labels fill that many chips;
			// unused chips are set INVISIBLE rather than GONE, so the row keeps its height and the
			// chip positions stay fixed.
			if(!AppUtils.isNullOrEmpty(currentUser.getSelflabel()))
			{
				String[] labels = currentUser.getSelflabel().split(",");
				if (labels != null && labels.length > 0) {
					holder.labelLayout.setVisibility(View.VISIBLE);
					if(labels.length == 1)
					{
						holder.labelText1.setVisibility(View.VISIBLE);
						holder.labelText1.setText(labels[0]);
						holder.labelText2.setVisibility(View.INVISIBLE);
						holder.labelText3.setVisibility(View.INVISIBLE);
					}
					else if(labels.length == 2)
					{
						holder.labelText1.setVisibility(View.VISIBLE);
						holder.labelText2.setVisibility(View.VISIBLE);
						holder.labelText1.setText(labels[0]);
						holder.labelText2.setText(labels[1]);
						holder.labelText3.setVisibility(View.INVISIBLE);
					}
					else if(labels.length == 3)
					{
						holder.labelText1.setVisibility(View.VISIBLE);
						holder.labelText2.setVisibility(View.VISIBLE);
						holder.labelText3.setVisibility(View.VISIBLE);
						holder.labelText1.setText(labels[0]);
						holder.labelText2.setText(labels[1]);
						holder.labelText3.setText(labels[2]);
					}
				} else {
					holder.labelLayout.setVisibility(View.INVISIBLE);
					holder.labelText1.setVisibility(View.INVISIBLE);
					holder.labelText2.setVisibility(View.INVISIBLE);
					holder.labelText3.setVisibility(View.INVISIBLE);
				}
			} 
			else {
				holder.labelLayout.setVisibility(View.INVISIBLE);
				holder.labelText1.setVisibility(View.INVISIBLE);
				holder.labelText2.setVisibility(View.INVISIBLE);
				holder.labelText3.setVisibility(View.INVISIBLE);
			}
			
			// The shared cardClickListener finds the user through the holder stored as the cell's
			// tag, which is why holder.position is refreshed on every bind.
			convertView.setClickable(true);
			convertView.setOnClickListener(cardClickListener);
			AppUtils.setDistanceText(holder.distanceText, currentUser.getDistance());
			// The time text is a relative age of updatedate from AppUtils.formatTimeAgo, so every
			// user in the list needs a non-null updatedate.
			holder.timeText.setText(AppUtils.formatTimeAgo(currentUser.getUpdatedate().getTime()));
			return convertView;
		}
		
		private Xluservo currentUser;
		private GetUserRequest userRequest;
		private LoginXlUserResponse userResponse;
		
		/**
		 * Takes the user at the tapped cell's bound position, shows dialog 1000 and requests that
		 * user's full record; the details screen opens only from the response.
		 */
		private View.OnClickListener cardClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCardHolder holder = (UserCardHolder) v.getTag();
				if(holder != null)
				{
					int position = holder.position;
					Xluservo model = userList.get(position);
					showDialog(1000);
					requestUserDetails(AppState.user.getUserid(), model.getUserid());
				}
			}
		};
		
		/**
		 * Returns 18 when the birthday is empty or does not parse as year-month-day; otherwise it
		 * returns AppUtils.getAge of that date measured against the current time.
		 */
		private int getAgeFromBirthday(String birthday) {
			if(!StringUtils.isEmpty(birthday))
			{
				Date now = new Date();
				Date bDate = null;
				int age = 18;
				try {
					bDate = dateFormat.parse(birthday);
					age = AppUtils.getAge(bDate, now);
					return age;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return 18;
		}

		/**
		 * Passes the user under the key "xluservo"; setFlags after addFlags leaves
		 * FLAG_ACTIVITY_CLEAR_TOP as the only flag on the intent.
		 */
		private void openUserDetails(Xluservo model) {
			Intent intent = new Intent(MenuFoundTab.this,
					UserDetailsLayoutActivity.class);
			intent.putExtra("xluservo", model);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		/**
		 * Calls showDialog(1001) on both outcomes. On success the fetched record replaces
		 * currentUser and is passed to openUserDetails; on failure the server message is shown as
		 * a centered toast.
		 */
		private void requestUserDetails(String uid, String othersid)
		{
			Logger.print("robin_uid", "userid == " + uid + ", othersid = " + othersid);
			userRequest = new GetUserRequest(uid, othersid);
			userRequest.StartRequest(new ResultCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof LoginXlUserResponse) {
						userRequest = null;
						showDialog(1001);
						userResponse = (LoginXlUserResponse) result.getData();
						currentUser = userResponse.getXluservo();
						openUserDetails(currentUser);
					} else {
						showDialog(1001);
						AppUtils.showCenterToastText(MenuFoundTab.this, result.getMsg());
					}
				}
			});
		}

		/**
		 * Caches a cell's views together with the position of the user bound to it, which
		 * cardClickListener reads back.
		 */
		private class UserCardHolder {
			public int position;
			public RelativeLayout headLayout;
			public ImageView headImage, videoIcon, voiceIcon, onlineIcon, vipIcon, authIcon, sexIcon;
			public TextView ageText,  attributeText, timeText, labelText1,labelText2,labelText3;
            public LinearLayout labelLayout;
			public TextView distanceText;
		}
	}
	
	/**
	 * Shows labelNames as selectable chips whose backgrounds follow labelChecked. It reads the
	 * activity's arrays on every call, so replacing both arrays and calling notifyDataSetChanged
	 * switches the catalog; getCount requires labelNames to be non-null.
	 */
	private class LabelAdapter extends BaseAdapter {
		private Boolean selected = false;
		@Override
		public int getCount() {
			return labelNames.length;
		}

		@Override
		public Object getItem(int position) {

			return labelNames[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LabelHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MenuFoundTab.this.getBaseContext())
						.inflate(R.layout.screening_lable_cell, null);
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT));

				holder = new LabelHolder();
				holder.labelText = (TextView) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (LabelHolder) convertView.getTag();
			}
			holder.position = position;
			holder.labelText.setText(labelNames[holder.position]);
			// The chip's tag holds its position as an Integer.
			holder.labelText.setTag(position);
			
			// The background is set from labelChecked on every bind, with the same drawables the
			// grid click handler uses, so a recycled chip never keeps the previous label's tick.
			if(labelChecked[position])
			{
		    	holder.labelText.setBackgroundResource(R.drawable.gender_f);
			}else
			{
				holder.labelText.setBackgroundResource(R.drawable.gender_n);
			}
			return convertView;
		}

		private class LabelHolder {
			public int position;
			public TextView labelText;
		}
	}
}
