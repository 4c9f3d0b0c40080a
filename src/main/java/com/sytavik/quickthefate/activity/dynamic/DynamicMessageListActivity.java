/*
 * Shows the logged-in user's DynamicMessageVo messages as a paged list with pull-to-refresh.
 * refresh() resets to page 1, clears the adapter and calls loadData(). The request callback
 * appends the page, stores hasMore and calls stopRefresh(). A footer pull waits one second, then
 * loads the next page only when hasMore is set and no load is running. Tapping a message opens the
 * detail screen for the post it belongs to.
 */
package com.sytavik.quickthefate.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.RootActivity;
import com.sytavik.quickthefate.adapter.DynamicMessageAdapter;
import com.sytavik.quickthefate.model2.DynamicMessageVo;
import com.sytavik.quickthefate.request.DynamicMessageListRequest;
import com.sytavik.quickthefate.request.DynamicMessageListRequest.DynamicMessageListResponse;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.PullToRefreshView;
import com.sytavik.quickthefate.widget.PullToRefreshView.FooterRefreshListener;
import com.sytavik.quickthefate.widget.PullToRefreshView.HeaderRefreshListener;

import java.util.List;

/**
 * 动态消息列表
 */
public class DynamicMessageListActivity extends RootActivity implements
		OnClickListener, OnScrollListener, OnItemClickListener, HeaderRefreshListener, FooterRefreshListener {

	private TextView titleText;
	private ImageButton leftButton;

	private PullToRefreshView refreshView;
	private ListView listView;
	private TextView emptyText;

	/**
	 * Holds only the most recently loaded page; the adapter keeps the accumulated rows.
	 */
	private List<DynamicMessageVo> messages;

	private DynamicMessageAdapter adapter;
	private DynamicMessageListRequest request;
	
	/**
	 * True from the start of a load until stopRefresh(); header and footer pulls check it to avoid
	 * overlapping requests.
	 */
	private boolean loading = false;
	
	/**
	 * One-based page sent to the server: refresh() sets it to 1 and footer loads add 1.
	 */
	private int page;
	
	/**
	 * Taken from the last successful response; false until then, so footer pulls do nothing before
	 * the first page loads.
	 */
	private boolean hasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dynamic_message_list_layout);

		initViews();

		setListeners();

		refresh();
	}

	private void setListeners() {
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * Does nothing without a logged-in user. On failure, page and hasMore keep their current
	 * values and only stopRefresh() runs.
	 */
	private void loadData() {
		if (AppState.user != null) {
			request = new DynamicMessageListRequest(AppState.user.getUserid(), String.valueOf(page));
			request.StartRequest(new ResultCallback() {

				@Override
				public void onResult(ResponseResult result) {
					dismissLoadingDialog();
					if (result.isSuccess() && result.getData() != null
							&& result.getData() instanceof DynamicMessageListResponse) {
						DynamicMessageListResponse response = (DynamicMessageListResponse) result
								.getData();
						// A null or empty list is ignored by updateAdapter().
						messages = response.getList();						
						updateAdapter();
						hasMore = response.isHasMore();
					} 
					
					stopRefresh();
				}
			});
			showLoadingDialog();
		}
	}

	/**
	 * The first non-empty page creates the adapter and sets it on the list; later pages are
	 * appended and the list redrawn.
	 */
	private void updateAdapter() {
		if (messages != null && !messages.isEmpty()) {

			if (adapter == null) {
				adapter = new DynamicMessageAdapter(this, messages);
				listView.setAdapter(adapter);
			} else {
				adapter.appendData(messages);
				adapter.notifyDataSetChanged();
			}
		}

	}

	public void initViews() {
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.titlebar_textview);
		titleText.setText(R.string.dynamic_message_text);

		refreshView = (PullToRefreshView) findViewById(R.id.dynamic_msg_pull_refresh_view);
		listView = (ListView) findViewById(R.id.dynamic_msg_list_listview);
		emptyText = (TextView) findViewById(R.id.no_dynamic_textview);
	}
	
	/**
	 * A pull during a load only closes the header indicator.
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
     * After a 1000 ms delay, starts the next page if possible; otherwise it closes the footer and
     * shows a toast.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    	refreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!loading && hasMore){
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
	 * Clears the adapter before requesting page 1, so the new page replaces the old rows.
	 */
	public void refresh() {
    	loading = true;
    	page = 1;
    	
    	if(adapter != null){
    		adapter.clearData();
    	}
    	
    	loadData();
	}

    /**
     * Closes both indicators because either pull may have started the load.
     */
    private void stopRefresh() {
    	
    	loading = false;
    	
		refreshView.onFooterRefreshComplete();
		refreshView.onHeaderRefreshComplete();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends belongid as the detail screen's trendsid; rows with an empty belongid do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DynamicMessageVo vo = (DynamicMessageVo) adapter.getItem(position);
		
		if(vo != null && !TextUtils.isEmpty(vo.getBelongid())){
			Intent intent = new Intent(this, DynamicDetailActivity.class);
			intent.putExtra("trendsid", vo.getBelongid());
			startActivity(intent);
		}
		
	}

	/**
	 * Resumes ImageLoader when scrolling stops and pauses it during touch scroll or fling;
	 * registered in setListeners().
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			ImageLoader.getInstance().resume();

			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case OnScrollListener.SCROLL_STATE_FLING:// fling 甩
			// 滑动时暂停加载，停止滑动后再加载
			ImageLoader.getInstance().pause();

			break;
		default:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
