/*
 * Lists the signed-in user's account records under three tabs. Each tab stands for a record-type
 * code sent to MyPayListRequest. onCreate finds the views, then initData creates chargeDataList,
 * shared with the adapter, and runs the first load. Tab clicks restyle the tabs, store the chosen
 * code in payType and reload; a reply fills the list only if payType still matches the code it was
 * sent for. Tapping a row opens AccountSubItemDetailActivity with that row and the current code.
 * Pull-to-refresh gestures are dismissed after one second without any reload.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.adapter.MyAccountAdapter;
import com.sytavik.quickthefate.request.MyPayListRequest;
import com.sytavik.quickthefate.request.MyPayListRequest.QueryMyPayListResponse;
import com.sytavik.quickthefate.request.MyPayListRequest.QueryMyPayListResponse.ChargeData;
import com.sytavik.quickthefate.widget.PullToRefreshView;

import java.util.LinkedList;
import java.util.List;

/**
 * 我的账户
 * 
 */
public class MyAccountLayoutActivity extends RootActivity implements AdapterView.OnItemClickListener,
        PullToRefreshView.HeaderRefreshListener, PullToRefreshView.FooterRefreshListener {

    /**
     * 标题文本框
     */
    private TextView titleView;

    /**
     * 充值文本框
     */
    private TextView topUpView;

    /**
     * 充值标志线
     */
    private TextView topUpLine;

    /**
     * 消费文本框
     */
    private TextView consumptionView;

    /**
     * 消费标志线
     */
    private TextView consumptionLine;

    /**
     * 收益文本框
     */
    private TextView incomeView;

    /**
     * 收益标志线
     */
    private TextView incomeLine;

    /**
     * 左侧按钮
     */
    private ImageButton leftButton;

    /**
     * 充值布局
     */
    private LinearLayout topUpLayout;

    /**
     * 消费布局
     */
    private LinearLayout consumptionLayout;

    /**
     * 收益布局
     */
    private LinearLayout incomeLayout;

    /**
     * 每一行缴费数据列表
     */
    private List<ChargeData> chargeDataList;

    /**
     * 当前用户ID
     */
    private String userId;

    /**
     * 当前选中标签页要显示的记录类型
     */
    private String payType;

    /**
     * 内容列表
     */
    private ListView listView;

    /**
     * 我的账户适配器
     */
    private MyAccountAdapter adapter;

    /**
     * 上拉刷新View
     */
    private PullToRefreshView pullRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_layout);
        // initView must come first: initData attaches the adapter to listView and loads data, and
        // both need the views found by initView.
        initView();
        initData();
    }

    /**
     * Looks up the title bar, the three tab labels, their indicator lines and their clickable
     * layouts. It then routes tab clicks, header and footer refresh and row clicks to this
     * activity.
     */
    public void initView() {
        leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.titlebar_textview);
        titleView.setText(R.string.my_account_text);

        topUpView = (TextView) findViewById(R.id.top_up_view);
        topUpLine = (TextView) findViewById(R.id.top_up_line);
        consumptionView = (TextView) findViewById(R.id.consumption_view);
        consumptionLine = (TextView) findViewById(R.id.consumption_line);
        incomeView = (TextView) findViewById(R.id.income_view);
        incomeLine = (TextView) findViewById(R.id.income_line);

        topUpLayout = (LinearLayout) findViewById(R.id.top_up_layout);
        consumptionLayout = (LinearLayout) findViewById(R.id.consumption_layout);
        incomeLayout = (LinearLayout) findViewById(R.id.income_layout);
        // Must follow the lookups above, because bindClickListeners dereferences the three layouts
        // and leftButton.
        bindClickListeners();

        pullRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        listView = (ListView) findViewById(R.id.listview);

        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setOnFooterRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 绑定 UI 控件监听器
     */
    private void bindClickListeners() {
        // All four views share one listener, which tells them apart by object identity in onClick.
        topUpLayout.setOnClickListener(tabClickListener);
        consumptionLayout.setOnClickListener(tabClickListener);
        incomeLayout.setOnClickListener(tabClickListener);
        leftButton.setOnClickListener(tabClickListener);
    }

    /**
     * chargeDataList and the adapter share one list instance, so loadData edits it in place and
     * notifies the adapter rather than replacing it. The start code "2" is the same code the
     * topUpLayout branch sets.
     */
    private void initData() {
        chargeDataList = new LinkedList<ChargeData>();
        adapter = new MyAccountAdapter(MyAccountLayoutActivity.this, chargeDataList);
        listView.setAdapter(adapter);
        // AppState.user must already be set when this screen opens; userId is read once and reused
        // for every later request.
        userId = AppState.user.getUserid();
        payType = "2";
        loadData(payType);
    }

    /**
     * 查询我的账户列表
     * 
     * @param type 历史记录的类型
     */
    private void loadData(final String type) {
        // Each call starts a new request with no cancel; a reply whose type is no longer the
        // selected tab is ignored. The rows shown so far are cleared until the new reply arrives.
        chargeDataList.clear();
        adapter.notifyDataSetChanged();
        // The request and the final type parameter both keep the code in force now; a later tab
        // change alters payType but not this captured type.
        MyPayListRequest request = new MyPayListRequest(userId, type);
        request.StartRequest(new ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (!type.equals(payType)) {
                    return;
                }
                // A failed or unexpected reply changes nothing, so the list stays empty from the
                // clear above.
                if (result.isSuccess() && result.getData() != null
                        && result.getData() instanceof QueryMyPayListResponse) {
                    QueryMyPayListResponse response = (QueryMyPayListResponse) result.getData();
                    // A null list leaves the list empty; only a non-null list fills it.
                    if (response.getList() != null) {
                        // Clearing again keeps only one reply's rows: tapping the same tab twice
                        // sends two requests whose replies both match payType, and without this
                        // clear the second would append duplicates.
                        chargeDataList.clear();
                        chargeDataList.addAll(response.getList());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Each tab branch colours its own label red and shows its line, greys and hides the other two,
     * and sets payType: topUpLayout "2", consumptionLayout "3", incomeLayout "1".
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == topUpLayout) {
                topUpLine.setVisibility(View.VISIBLE);
                topUpView.setTextColor(getResources().getColor(R.color.red_color));
                consumptionView.setTextColor(getResources().getColor(R.color.content_text_color));
                consumptionLine.setVisibility(View.INVISIBLE);
                incomeView.setTextColor(getResources().getColor(R.color.content_text_color));
                incomeLine.setVisibility(View.INVISIBLE);
                payType = "2";
            } else if (v == consumptionLayout) {
                topUpLine.setVisibility(View.INVISIBLE);
                topUpView.setTextColor(getResources().getColor(R.color.content_text_color));
                consumptionView.setTextColor(getResources().getColor(R.color.red_color));
                consumptionLine.setVisibility(View.VISIBLE);
                incomeView.setTextColor(getResources().getColor(R.color.content_text_color));
                incomeLine.setVisibility(View.INVISIBLE);
                payType = "3";
            } else if (v == incomeLayout) {
                topUpLine.setVisibility(View.INVISIBLE);
                topUpView.setTextColor(getResources().getColor(R.color.content_text_color));
                consumptionView.setTextColor(getResources().getColor(R.color.content_text_color));
                consumptionLine.setVisibility(View.INVISIBLE);
                incomeLine.setVisibility(View.VISIBLE);
                incomeView.setTextColor(getResources().getColor(R.color.red_color));
                payType = "1";
            }
            loadData(payType);

            // leftButton matches none of the tab branches, so payType keeps its value and this
            // check finishes the screen.
            if (v == leftButton) {
                closeActivity();
            }
        }
    };

    public void closeActivity() {
        finish();
    }

    /**
     * Back finishes the activity itself and returns false; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Fetches nothing; postDelayed only dismisses the footer indicator 1000 ms later on the UI
     * thread.
     */
    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        pullRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Same as onFooterRefresh but for the header: the list is not reloaded.
     */
    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        pullRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    /**
     * position indexes chargeDataList directly, which lines up with the rows because the adapter
     * renders that same list; ChargeData must be Serializable or Parcelable for putExtra to take
     * it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AccountSubItemDetailActivity.class);
        intent.putExtra("ChargeData", chargeDataList.get(position));
        // The detail screen gets the current tab code under "type" along with the row.
        intent.putExtra("type", payType);
        startActivity(intent);
    }
}
