/*
 * Shows the signed-in user's blacklist and opens a listed user's detail page when a row is tapped.
 * onCreate calls showDialog(1000), builds the views and starts MyBlacklistRequest. The reply fills
 * focusList, which the inner FocusAdapter reads for every row, and switches between the list and
 * an empty-state text. FocusAdapter binds each Focus to a recycled cell and stores the row
 * position in the cell's ViewHolder tag. A tap reads that position back, fetches the full user
 * with GetUserRequest and passes the returned Xluservo to UserDetailsLayoutActivity. Every reply
 * calls showDialog(1001).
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.Focus;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.GetUserRequest.LoginXlUserResponse;
import com.sytavik.quickthefate.request.MyBlacklistRequest;
import com.sytavik.quickthefate.request.MyBlacklistRequest.GetUserListResponse;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的黑名单列表
 * 
 */
public class MyBlacklistActivity extends RootActivity implements View.OnClickListener {

    private ImageButton leftButton;
    private TextView titleView;
    private ListView listView;
    private FocusAdapter adapter;
    private TextView emptyView;
    private MyBlacklistRequest request;

    private List<Focus> focusList = new ArrayList<Focus>();

    private GetUserListResponse listResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_focus_layout);
        showDialog(1000);
        initView();
        // AppState.user must be set before this screen opens.
        loadData(AppState.user.getUserid());
    }

    public void initView() {
        leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.titlebar_textview);
        titleView.setText(R.string.text36);

        // This TextView is the empty-state message, shown instead of listView when the reply has
        // no rows.
        emptyView = (TextView) findViewById(R.id.textview);

        listView = (ListView) findViewById(R.id.dynamic_message_listview);
        // The adapter reads the activity's focusList field, so it can be attached before any data
        // arrives; getCount returns 0 until then.
        adapter = new FocusAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Replies append to focusList without clearing it, so this expects one call per activity, as
     * onCreate makes. The request field is replaced on each call and set to null only on success.
     */
    private void loadData(String userId) {
        request = new MyBlacklistRequest(userId);
        request.StartRequest(new ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (result.isSuccess() && result.getData() != null
                        && result.getData() instanceof GetUserListResponse) {
                    // Setting request to null on success drops the activity's reference to the
                    // finished request.
                    request = null;
                    listResponse = (GetUserListResponse) result.getData();
                    showDialog(1001);
                    // A null list and an empty list both take the else branch, which shows text49
                    // and hides the list.
                    if (listResponse.getList() != null && listResponse.getList().size() > 0) {
                        focusList.addAll(listResponse.getList());
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.text49);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the views keep their current visibility and the message from the
                    // reply is shown in a centred toast.
                    showDialog(1001);
                    AppUtils.showCenterToastText(MyBlacklistActivity.this, result.getMsg());
                }
            }
        });
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Back finishes the activity and returns false; other keys go to the superclass.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                closeActivity();
                break;
        }
    }

    /**
     * Keeps no list of its own; every method reads the activity's focusList. currentFocus,
     * currentXluservo and userResponse are scratch fields overwritten on each bind or reply and
     * hold no per-row state.
     */
    private class FocusAdapter extends BaseAdapter {
        private Focus currentFocus;

        /**
         * Parses birthdays written as year-month-day, such as "1995-03-08". It is used only from
         * getView, which Android calls on the UI thread.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        private Xluservo currentXluservo;
        private LoginXlUserResponse userResponse;

        @Override
        public int getCount() {
            // Returns the list size, or 0 when the list is null or empty.
            return focusList != null && focusList.size() > 0 ? focusList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // An empty string stands in for a Focus only when there are no rows; otherwise the
            // Focus at position is returned.
            return focusList == null || focusList.size() == 0 ? "" : focusList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A cell is inflated only when ListView has none to recycle. Its child views are
            // looked up once and kept in a ViewHolder set as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyBlacklistActivity.this).inflate(
                        R.layout.my_focus_list_cell, null);
                // Inflating with a null parent leaves the root without list layout params, so they
                // are set here: full width, height wrapped to content.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                holder = new ViewHolder();
                holder.headImageView = (CircleImageView) convertView
                        .findViewById(R.id.head_imgeview);
                holder.certificationView = (ImageView) convertView
                        .findViewById(R.id.certification_imageview);
                holder.sexView = (ImageView) convertView.findViewById(R.id.sex_view);
                holder.nameView = (TextView) convertView.findViewById(R.id.username_view);
                // The shared cell layout has a focus-state view, which is hidden on every
                // blacklist row.
                convertView.findViewById(R.id.focus_state).setVisibility(View.GONE);
                holder.ageView = (TextView) convertView.findViewById(R.id.age_view);
                holder.attributeView = (TextView) convertView
                        .findViewById(R.id.people_attribute_view);
                holder.labelLayout = (LinearLayout) convertView.findViewById(R.id.label_layout);
                holder.label1View = (TextView) convertView.findViewById(R.id.lable_view);
                holder.label2View = (TextView) convertView.findViewById(R.id.lable1_view);
                holder.label3View = (TextView) convertView.findViewById(R.id.lable2_view);
                holder.distanceView = (TextView) convertView.findViewById(R.id.distance_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            currentFocus = focusList.get(position);
            // The position is written on every bind, not only on inflate, because a recycled cell
            // may now show another row and itemClickListener reads it back.
            holder.position = position;

            if (currentFocus != null) {
                if (!AppUtils.isNullOrEmpty(currentFocus.getUsername())) {
                    holder.nameView.setText(currentFocus.getUsername().toString().trim());
                } else {
                    holder.nameView.setText(R.string.secret_text);
                }

                // 头像认证
                AppUtils.setVisibleIfOne(holder.certificationView,
                        currentFocus.getHeaderimagestatus());

                // "0" selects the male drawable and any other non-null value the female drawable.
                if (currentFocus.getSex() != null) {
                    if (currentFocus.getSex().equals("0")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.male);
                        holder.sexView.setImageDrawable(drawable);
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.female);
                        holder.sexView.setImageDrawable(drawable);
                    }
                }

				// The raw distance value goes to AppUtils.setDistanceText, which fills the
				// distance view.
				AppUtils.setDistanceText(holder.distanceView, currentFocus.getDistance());
            }

            // 年龄
            if (currentFocus != null) {
                if (!AppUtils.isNullOrEmpty(currentFocus.getBirthday())) {
                    // calculateAge gives a whole number of years, so 28 is shown as "28岁".
                    holder.ageView.setText(calculateAge(currentFocus.getBirthday()) + "岁");
                } else {
                    holder.ageView.setText(R.string.secret_text);
                }
            } else {
                holder.ageView.setText(R.string.secret_text);
            }

            // 状态
            if (currentFocus != null) {
                if (!AppUtils.isNullOrEmpty(currentFocus.getFeelingsstatus())) {
                    // A present status is shown trimmed; a missing or empty one falls back to
                    // secret_text.
                    holder.attributeView.setText(currentFocus.getFeelingsstatus().toString().trim());
                } else {
                    // NullOrEmpty
                    holder.attributeView.setText(R.string.secret_text);
                }
            } else {
                // NullOrEmpty
                holder.attributeView.setText(R.string.secret_text);
            }

            // selflabel is comma-separated: "a,b" shows two label views and makes the third
            // INVISIBLE, which keeps its space. A blank value hides the whole label row.
            if (!AppUtils.isNullOrEmpty(currentFocus.getSelflabel())) {
                holder.labelLayout.setVisibility(View.VISIBLE);
                String[] labels = currentFocus.getSelflabel().split(",");
                if (labels.length == 1) {
                    holder.label1View.setVisibility(View.VISIBLE);
                    holder.label1View.setText(labels[0]);
                    holder.label2View.setVisibility(View.INVISIBLE);
                    holder.label3View.setVisibility(View.INVISIBLE);
                } else if (labels.length == 2) {
                    holder.label1View.setVisibility(View.VISIBLE);
                    holder.label2View.setVisibility(View.VISIBLE);
                    holder.label1View.setText(labels[0]);
                    holder.label2View.setText(labels[1]);
                    holder.label3View.setVisibility(View.INVISIBLE);
                } else if (labels.length == 3) {
                    holder.label1View.setVisibility(View.VISIBLE);
                    holder.label2View.setVisibility(View.VISIBLE);
                    holder.label3View.setVisibility(View.VISIBLE);
                    holder.label1View.setText(labels[0]);
                    holder.label2View.setText(labels[1]);
                    holder.label3View.setText(labels[2]);
                }
            } else {
                holder.labelLayout.setVisibility(View.INVISIBLE);
                holder.label1View.setVisibility(View.GONE);
                holder.label2View.setVisibility(View.GONE);
                holder.label3View.setVisibility(View.GONE);
            }

            // The head-image URL is URL_BASET5 followed by the stored headimage path; ImageLoader
            // loads it in the background into the cached view using the app-wide display options.
            ImageLoader.getInstance()
                    .displayImage(
                            QuickTheFateRequestData.URL_BASET5 + currentFocus.getHeadimage(),
                            holder.headImageView, AppState.getInstance().imageOptions);

            // The cell handles taps with its own listener, and the activity sets no item-click
            // listener on listView.
            convertView.setClickable(true);
            convertView.setOnClickListener(itemClickListener);
            return convertView;
        }

        /**
         * Caches a cell's child views plus the row position last bound to it.
         */
        private class ViewHolder {
            public int position;
            public CircleImageView headImageView;
            public TextView nameView;
            public ImageView sexView;
            public ImageView certificationView;
            public TextView ageView;
            /** 状态 */
            public TextView attributeView;
            public TextView label1View;
            public TextView label2View;
            public TextView label3View;
            public LinearLayout labelLayout;
            public TextView distanceView;
        }

        /**
         * 计算 年龄
         */
        private int calculateAge(String birth) {
            // An empty or unparseable birthday gives 18. Otherwise the age in full years, so
            // someone born 1990-12-31 counts as 34 until 2025-12-31.
            if (!StringUtils.isEmpty(birth)) {
                Date nowDate = new Date();
                try {
                    // SimpleDateFormat is lenient by default, so "1990-13-01" rolls over to
                    // 1991-01-01 instead of failing; only text that does not fit the pattern
                    // reaches the catch.
                    Date birthDate = dateFormat.parse(birth);
                    return AppUtils.getAge(birthDate, nowDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return 18;
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view's tag is the ViewHolder set in getView, so its position names
                // the row that was tapped.
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder != null) {
                    int position = holder.position;
                    Focus focus = focusList.get(position);
                    showDialog(1000);
                    // The Focus row supplies only the target's id, receiveuserid; the full profile
                    // comes from loadUser.
                    loadUser(AppState.user.getUserid(), focus.getReceiveuserid());
                }
            }
        };

        /**
         * Holds the running user request; it is set to null when a reply succeeds.
         */
        private GetUserRequest userRequest;

        /**
         * 查询用户 用户点击列表项进入查询的Xluservo是主要的数据源
         * 
         * @param userid 当前登陆用户ID
         * @param receiveuserid 要查询的用户ID
         */
        private void loadUser(final String userid, final String receiveuserid) {
            // Both the signed-in user's id and the tapped user's id go into the request, and each
            // tap starts a new one.
            userRequest = new GetUserRequest(userid, receiveuserid);
            userRequest.StartRequest(new ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    if (result.isSuccess() && result.getData() != null
                            && result.getData() instanceof LoginXlUserResponse) {
                        // 获取成功
                        userRequest = null;
                        showDialog(1001);
                        userResponse = (LoginXlUserResponse) result.getData();
                        // currentXluservo keeps the last fetched user on the adapter after the
                        // detail page opens.
                        currentXluservo = userResponse.getXluservo();
                        openUserDetail(currentXluservo);
                    } else {
                        showDialog(1001);
                        AppUtils.showCenterToastText(MyBlacklistActivity.this, result.getMsg());
                    }
                }
            });
        }

        /**
         * 打开用户的详细信息页面
         */
        private void openUserDetail(Xluservo xluservo) {
            // With FLAG_ACTIVITY_CLEAR_TOP, an instance of UserDetailsLayoutActivity already in
            // the task is brought forward and the activities above it are closed, rather than a
            // new one being stacked; Xluservo must be Serializable or Parcelable to go into the
            // intent.
            Intent intent = new Intent(MyBlacklistActivity.this, UserDetailsLayoutActivity.class);
            intent.putExtra("xluservo", xluservo);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        };
    }
}
