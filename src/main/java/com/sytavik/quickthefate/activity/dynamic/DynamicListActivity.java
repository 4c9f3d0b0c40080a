/*
 * Shows the logged-in user's feed of DynamicVo posts as a paged list with pull-to-refresh.
 * refresh() resets to page 1, clears the adapter and calls loadData(), whose callback appends the
 * page through updateAdapter() and then calls stopRefresh(). A footer pull loads the next page
 * after a one-second delay, but only when hasMore is set and no load is running. The loading, page
 * and hasMore fields are shared by the pull listeners and the request callback. Opening the
 * detail, publish or user screens uses request codes 105, 104 and 106; their OK results either
 * patch the clicked row or reload the feed.
 */
package com.sytavik.quickthefate.activity.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.Log.Logger;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.RootActivity;
import com.sytavik.quickthefate.activity.UserDetailsLayoutActivity;
import com.sytavik.quickthefate.adapter.DynamicListAdapter;
import com.sytavik.quickthefate.adapter.ItemClickListener.ItemClickCallback;
import com.sytavik.quickthefate.model2.DynamicVo;
import com.sytavik.quickthefate.request.DynamicListRequest;
import com.sytavik.quickthefate.request.DynamicListRequest.DynamicListRespone;
import com.sytavik.quickthefate.request.DynamicPraiseRequest;
import com.sytavik.quickthefate.request.DynamicPraiseRequest.DynamicPriaseResponse;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.PullToRefreshView;
import com.sytavik.quickthefate.widget.PullToRefreshView.FooterRefreshListener;
import com.sytavik.quickthefate.widget.PullToRefreshView.HeaderRefreshListener;

import java.util.List;

/**
 * 动态界面
 */
public class DynamicListActivity extends RootActivity implements View.OnClickListener,
        OnScrollListener, OnItemClickListener, ItemClickCallback,
        HeaderRefreshListener, FooterRefreshListener {

    private TextView titleText;
    private ImageButton leftButton;
    private ImageButton rightButton;

    private PullToRefreshView refreshView;
    private ListView listView;

    private DynamicListAdapter adapter;
    private DynamicListRequest request;

    /**
     * Last successful page response, replaced on each successful load.
     */
    private DynamicListRequest.DynamicListRespone response;
    /**
     * Holds only the most recently loaded page; the adapter accumulates the pages.
     */
    private List<DynamicVo> dynamicList;
    
    /**
     * Set when refresh() or a footer load starts and cleared in stopRefresh(), so header and
     * footer pulls skip while a request is in flight.
     */
    private boolean loading = false;
    
    /**
     * Copied from the last successful response and false until one arrives, so footer pulls do
     * nothing before the first page loads.
     */
    private boolean hasMore;

    /**
     * One-based page number: refresh() sets it to 1 and each footer load adds 1.
     */
    private int page;
    
    /**
     * Row opened in the detail screen, read back when result 105 arrives so the right item is
     * updated.
     */
    private int clickedPosition;

    // 评论布局
    private RelativeLayout commentLayout;
    private Button sendButton;
    private EditText commentEdit;
    
    
    /**
     * initViews() must run before setListeners(), which attaches listeners to the views it finds;
     * refresh() then requests page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_list_layout);

        initViews();
        setListeners();
        refresh();
    }
    
    private void setListeners() {
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        listView.setOnItemClickListener(this);
        
        sendButton.setOnClickListener(this);
        
    }

    /**
     * Sends no request when AppState.user is null; in that case stopRefresh() is not reached and
     * loading keeps the value the caller set.
     */
    private void loadData() {
        if (AppState.user != null) {
            showLoadingDialog();
            request = new DynamicListRequest(AppState.user.getUserid(),
                    String.valueOf(page), String.valueOf(0));

            request.StartRequest(new ResultCallback() {

                @Override
                public void onResult(ResponseResult result) {
                    dismissLoadingDialog();
                    // A successful empty page leaves the adapter untouched but still updates
                    // hasMore.
                    if (result.isSuccess() && result.getData() != null
                            && result.getData() instanceof DynamicListRespone) {
                        response = (DynamicListRespone) result.getData();
                        if (response != null) {
                            dynamicList = response.getList();
                            if (dynamicList != null
                                    && !dynamicList.isEmpty()) {
                                updateAdapter();
                            }
                            hasMore = response.isHasMore();
                        }
                    } else if (page > 1) {
                        page--;
                    }
                    
                    // Runs for every outcome, so the indicators close and loading is cleared
                    // whether the load succeeded or failed.
                    stopRefresh();
                }

            });
            
        }
    }
    
    /**
     * Ends both the header and the footer indicator, because either pull may have started the
     * load.
     */
    private void stopRefresh() {
    	
    	loading = false;
    	
		refreshView.onFooterRefreshComplete();
		refreshView.onHeaderRefreshComplete();
	}
    

    /**
     * The first non-empty page creates the adapter and attaches it to the list; later pages are
     * appended. After refresh() clears the adapter, page 1 is appended to empty data, which
     * replaces the old rows.
     */
    private void updateAdapter() {
    	if(dynamicList != null && !dynamicList.isEmpty()){
    		
    		if (adapter == null) {
    			Logger.debugCaller("动态列表：" + dynamicList.size());
    			adapter = new DynamicListAdapter(this, dynamicList, this);
    			listView.setAdapter(adapter);
    			adapter.setListView(listView);
    		} else {
    			adapter.appendData(dynamicList);
    			adapter.notifyDataSetChanged();
    		}
    	}
    }

    public void initViews() {
        leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.titlebar_textview);
        titleText.setText(R.string.dynamic_text);

        rightButton = (ImageButton) findViewById(R.id.right6_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        
        refreshView = (PullToRefreshView) findViewById(R.id.dynamic_list_layout_pull_refresh_view);
        listView = (ListView) findViewById(R.id.dynamic_list_layout_listview);
        
        
        commentLayout = (RelativeLayout) findViewById(R.id.dynamic_list_re_layer);
        sendButton = (Button) findViewById(R.id.dynamic_list_btn_send);
        commentEdit = (EditText) findViewById(R.id.dynamic_list_et_comment);
        
        
        setDialogDefaultCancelable();
    }

    public void goBack() {
        finish();
    }
    
    
    /**
     * Back finishes the activity and returns false; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            goBack();
            break;

        case R.id.right6_btn:
        	
            // Request code 104: an OK result reloads the feed from page 1.
            startActivityForResult(new Intent(this, DynamicPublishActivity.class), 104);
            break;

        default:
            break;
        }
    }
    
    
    
    /**
     * Only RESULT_OK is handled. For 105 the extras fall back to the row's current values, so a
     * missing extra counts as unchanged. Example: a row with besttotal 3 gets praise_count 4, so
     * it takes the new status and counts and the list redraws. If neither count changed, the
     * status is not written.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(resultCode == Activity.RESULT_OK){
    		switch (requestCode) {
			case 105:
				
				if(adapter != null){
					DynamicVo vo = (DynamicVo) adapter.getItem(clickedPosition);
					
					int praiseCount = vo.getBesttotal();
					int commentCount = vo.getTrendstotal();
					
					int status = data.getIntExtra("praise_status", vo.getIsClick());
					
					int newPraiseCount = data.getIntExtra("praise_count", praiseCount);
			    	int newCommentCount = data.getIntExtra("comment_count", commentCount);
			    	
					if(newPraiseCount != praiseCount || newCommentCount != commentCount){
						
						vo.setIsClick(status);
						vo.setBesttotal(newPraiseCount);
						vo.setTrendstotal(newCommentCount);
						
						adapter.notifyDataSetChanged();
						
					}
				}
				break;
			// Codes 104 (publish) and 106 (user detail) both reload from page 1.
			case 104:
				refresh();
				break;
			case 106:
				refresh();
				break;
			default:
				break;
			}
    	}

    }
    
    /**
     * A header pull during a load only closes the header indicator, so page and the adapter data
     * stay as they are.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
    	if(!loading){
    		refresh();
    	} else {
    		refreshView.onHeaderRefreshComplete();
    	}
    	
    }
    
    /**
     * After a 1000 ms delay, loads the next page if hasMore is set and no load is running;
     * otherwise it closes the footer and shows a toast.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    	refreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!loading && hasMore){
					// Set before loadData() so another footer or header pull skips until
					// stopRefresh().
					loading = true;
					page++;
					loadData();
				} else {
					refreshView.onFooterRefreshComplete();
					AppUtils.showToastIfNotEmpty("数据已全部加载");
				}
				
			}
		}, 1000);
    }
    
    
    /**
     * Clears the adapter data before the request, so the incoming page 1 replaces the list instead
     * of adding to it.
     */
    public void refresh() {
    	loading = true;
    	page = 1;
    	
    	if(adapter != null){
    		adapter.clearData();
    	}
    	
    	loadData();
	}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if(adapter != null){
        	DynamicVo vo = (DynamicVo) adapter.getItem(position);
        	
        	if(vo != null){
        		Intent intent = new Intent(this, DynamicDetailActivity.class);
        		intent.putExtra("trendsid", vo.getTrendsid());
        		startActivityForResult(intent, 105);
        		// Stored for the result handler of request 105.
        		clickedPosition = position;
        	}
        }
    }

    
    /**
     * Sends a praise toggle with both users' ids and names plus the trendsid. On success with
     * status 0, the row is re-read from the adapter by position, and its count changes only if the
     * server's isClick differs. Example: isClick 0, besttotal 5, response isClick 1 → isClick 1,
     * besttotal 6; any other new status subtracts 1. The server message is shown only on status 0.
     */
    private void praise(final DynamicVo vo, final int position) {
    	if(vo != null){
    		showLoadingDialog();
    		DynamicPraiseRequest request = new DynamicPraiseRequest(AppState.user.getUserid(), AppState.user.getUsername(), vo.getUserid(), vo.getUsername(), vo.getTrendsid());
    		request.StartRequest(new ResultCallback() {
				
				@Override
				public void onResult(ResponseResult result) {
					dismissLoadingDialog();
					if(result.isSuccess() && result.getData() != null && result.getData() instanceof DynamicPriaseResponse){
						DynamicPriaseResponse response = (DynamicPriaseResponse) result.getData();
						if(result.getStatus() == 0){
							// 更新适配器
							if(adapter != null){
								
								int status = response.getIsClick();
								DynamicVo vo = (DynamicVo) adapter.getItem(position);
								if(status != vo.getIsClick()){
									vo.setIsClick(status);
									
									int praiseCount = vo.getBesttotal();
									if(status == 1){
										praiseCount++;
									} else {
										praiseCount--;
									}
									vo.setBesttotal(praiseCount);
									
									adapter.notifyDataSetChanged();
								}
								
								
							}
							AppUtils.showToastIfNotEmpty(result.getMsg());
						}
					}
				}
			});
    	}
	}
    
    

	/**
	 * Pauses ImageLoader when the list is idle and resumes it during touch scroll or fling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			//当不滚动时
			ImageLoader.getInstance().pause();
			break;
		case OnScrollListener.SCROLL_STATE_FLING://fling 甩  滚动状态
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			ImageLoader.getInstance().resume();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	/**
	 * Fetches the tapped user. On success it opens UserDetailsLayoutActivity with the xluservo
	 * extra and FLAG_ACTIVITY_CLEAR_TOP under code 106, so returning OK reloads the feed; on
	 * failure it shows the server message in a centred toast.
	 */
	private void openUserDetail(String loginuserid, String userid) {

		GetUserRequest request = new GetUserRequest(loginuserid, userid);
		showLoadingDialog();
		request.StartRequest(new com.common.request.ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof GetUserRequest.LoginXlUserResponse) {
					GetUserRequest.LoginXlUserResponse response = (GetUserRequest.LoginXlUserResponse) result
							.getData();
					Intent intent = new Intent(DynamicListActivity.this, UserDetailsLayoutActivity.class);
					
					intent.putExtra("xluservo", response.getXluservo());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 106);
					
				} else {
					AppUtils.showCenterToastText(DynamicListActivity.this, result.getMsg());
				}
			}
		});
	}
	
	
	/**
	 * Callback from the adapter for taps on row subviews: the avatar or username opens the post
	 * author's profile, and the like count sends a praise. obj is type-checked before the cast.
	 */
	@Override
	public void onItemClick2(View view, Object obj, int position) {
		
		switch (view.getId()) {
		case R.id.dynamic_list_item_avatar:
		case R.id.dynamic_list_item_username:
			if(obj != null && obj instanceof DynamicVo){
				openUserDetail(AppState.getUserId(), ((DynamicVo)obj).getUserid());
			}
			break;
		case R.id.dynamic_list_zan_count:
			if(obj != null && obj instanceof DynamicVo){
				praise((DynamicVo)obj, position);
			}
			break;
		default:
			break;
		}
	}
	
	
}
