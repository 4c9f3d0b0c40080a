/*
 * Lists system messages in pages of PAGE_SIZE, with pull-to-refresh. loadMessages is the only
 * loader: page 1 replaces the list, later pages append, and the callback records the page reached
 * and whether the server reports more. The loading flag stops header and footer pulls from
 * starting a second request while one is running, and a refused pull is closed at once so the
 * widget does not keep spinning. The adapter reads the shared messages list directly, so each
 * change to it must be followed by notifyDataSetChanged.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.Xluservo4ReceiveSysMsg;
import com.sytavik.quickthefate.request.GetSysMsgRequest;
import com.sytavik.quickthefate.request.GetSysMsgRequest.XlUser4SysMsgResponse;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息：下拉刷新，上拉加载下一页
 */
public class SystemMessageActivity extends RootActivity implements OnClickListener,
		PullToRefreshView.HeaderRefreshListener, PullToRefreshView.FooterRefreshListener {

	private static final int PAGE_SIZE = 20;

	private PullToRefreshView refreshView;
	private TextView emptyView;
	/**
	 * Created at field init, before onCreate, so initViews can attach it at once; it reads
	 * messages from the outer class.
	 */
	private MessageAdapter adapter = new MessageAdapter();
	private List<Xluservo4ReceiveSysMsg> messages = new ArrayList<Xluservo4ReceiveSysMsg>();

	/**
	 * Last page loaded successfully; a failed request leaves it unchanged, so the next footer pull
	 * asks for the same next page again.
	 */
	private int page = 1;
	/**
	 * Starts false, so a footer pull before the first response loads nothing.
	 */
	private boolean hasMore;
	/**
	 * Set before each request and cleared in its callback whatever the result.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message_layout);

		initViews();
		showLoadingDialog();
		loadMessages(1);
	}

	public void initViews() {
		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.system_message_text);

		emptyView = (TextView) findViewById(R.id.no_sysmsg_textview);
		refreshView = (PullToRefreshView) findViewById(R.id.sysmsg_list_layout_pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
	}

	private void loadMessages(final int pageNo) {
		loading = true;
		GetSysMsgRequest request = new GetSysMsgRequest(pageNo, PAGE_SIZE, AppState.user.getUserid());
		request.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// Both completes are called whichever pull started the request, so either spinner
				// stops.
				loading = false;
				dismissLoadingDialog();
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
				if (result.isSuccess() && result.getData() instanceof XlUser4SysMsgResponse) {
					XlUser4SysMsgResponse response = (XlUser4SysMsgResponse) result.getData();
					// Set only on success; e.g. at page 2, a failed request for page 3 leaves page
					// at 2.
					page = pageNo;
					hasMore = response.isHasMore();
					// Page 1 means refresh, so old items are dropped; this happens only once the
					// response is in, so the old list stays visible while a refresh runs.
					if (pageNo == 1) {
						messages.clear();
					}
					// A null list counts as empty; hasMore and the empty view are still updated.
					if (response.getList() != null) {
						messages.addAll(response.getList());
					}
					adapter.notifyDataSetChanged();
					// The empty view changes only after a successful load; on failure it keeps its
					// previous state.
					emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					AppUtils.showCenterToastText(SystemMessageActivity.this, result.getMsg());
				}
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (loading) {
			refreshView.onHeaderRefreshComplete();
		} else {
			loadMessages(1);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Refused while a request is running or after the last response said there is no more.
		if (loading || !hasMore) {
			refreshView.onFooterRefreshComplete();
		} else {
			loadMessages(page + 1);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	/**
	 * Reuses cell views through convertView; each call sets both text fields, so no text from an
	 * earlier row remains.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id; ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SystemMessageActivity.this).inflate(R.layout.message_cell, parent, false);
			}
			Xluservo4ReceiveSysMsg message = messages.get(position);
			((TextView) convertView.findViewById(R.id.time_textview)).setText(message.getCreatetime());
			((TextView) convertView.findViewById(R.id.message_content_textview)).setText(message.getContent());
			return convertView;
		}
	}
}
