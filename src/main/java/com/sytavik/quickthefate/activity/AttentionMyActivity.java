/*
 * Shows the users returned by AttentionMyRequest for the logged-in user, and opens a user's
 * details when a row is tapped. initViews calls showDialog(1000) and starts the request; the
 * callback calls showDialog(1001), appends any results to userList and switches between the list
 * and an empty-message view. FocusAdapter binds each Xluservo into a recycled row: name, badge,
 * sex, distance, age, feelings status and up to three labels. A row tap fetches that user's full
 * record with GetUserRequest and starts UserDetailsLayoutActivity with it.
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

import com.common.Log.Logger;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.AttentionMyRequest;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我关注的Activity
 *
 */
public class AttentionMyActivity extends RootActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private ListView listView;
    private TextView emptyView;
    private FocusAdapter adapter;
    private AttentionMyRequest focusRequest;

    /**
     * The last successful list response; its items are copied into userList.
     */
    private AttentionMyRequest.GetUserListResponse userListResponse;
    /**
     * Backs FocusAdapter; results are only appended to it, never replaced.
     */
    private List<Xluservo> userList = new ArrayList<Xluservo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_focus_layout);
        initViews();
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        // The callback uses adapter, emptyView and listView, which are assigned later in this
        // method, so it must not run before initViews returns.
        showDialog(1000);
        // Requires AppState.user to be set before this screen opens.
        loadFocusList(AppState.user.getUserid());

        backButton = (ImageButton) findViewById(R.id.left_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.titlebar_textview);
        titleView.setText(R.string.attention_my_text);
        emptyView = (TextView) findViewById(R.id.textview);

        listView = (ListView) findViewById(R.id.dynamic_message_listview);
        adapter = new FocusAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 请求关注列表数据
     */
    private void loadFocusList(String userID) {
        focusRequest = new AttentionMyRequest(userID);
        focusRequest.StartRequest(new ResultCallback() {

            @Override
            public void onResult(ResponseResult response) {

                // Success needs a non-null payload of the expected response type; anything else
                // shows the server message as a toast. focusRequest is cleared only on success.
                if (response.isSuccess() && response.getData() != null
                        && response.getData() instanceof AttentionMyRequest.GetUserListResponse) {
                    focusRequest = null;
                    userListResponse = (AttentionMyRequest.GetUserListResponse) response.getData();
                    showDialog(1001);
                    // A null or empty list shows text47 in place of the list.
                    if (userListResponse.getList() != null && userListResponse.getList().size() > 0) {
                        userList.addAll(userListResponse.getList());
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.text47);
                        listView.setVisibility(View.GONE);
                    }

                } else {
                    showDialog(1001);
                    AppUtils.showCenterToastText(AttentionMyActivity.this, response.getMsg());
                }

            }
        });
    }

    public void goBack() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and returns false without calling super, so the
        // default back handling is skipped.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 返回键的值为4
                goBack();
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is registered with this listener.
        switch (v.getId()) {
            case R.id.left_btn:
                goBack();
                break;
        }
    }

    /**
     * 关注列表适配器
     *
     */
    private class FocusAdapter extends BaseAdapter {

        /**
         * The request field and currentUser are shared by getView and the row-click request
         * callback, and each one overwrites currentUser.
         */
        private GetUserRequest userRequest; //获取用户数据请求
        private Xluservo currentUser;
        private GetUserRequest.LoginXlUserResponse userResponse;
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public int getCount() {
            // Returns 0 both for a null list and for an empty one.
            if (userList != null && userList.size() > 0) {
                return userList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (userList == null || userList.size() == 0) {
                return "";
            } else {
                return userList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellHolder holder;
            // Rows are recycled; the holder caches child views in the tag so the lookups run once
            // per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(AttentionMyActivity.this).inflate(
                        R.layout.my_focus_list_cell, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                holder = new CellHolder();
                holder.headImage = (CircleImageView) convertView
                        .findViewById(R.id.head_imgeview);
                holder.certificationView = (ImageView) convertView
                        .findViewById(R.id.certification_imageview);
                holder.sexView = (ImageView) convertView
                        .findViewById(R.id.sex_view);
                holder.usernameView = (TextView) convertView
                        .findViewById(R.id.username_view);
                holder.focusStateView = (ImageView) convertView
                        .findViewById(R.id.focus_state);
                // Set once at inflation, so every row shows the same focus icon.
                holder.focusStateView.setImageResource(R.drawable.focus2);
                holder.ageView = (TextView) convertView.findViewById(R.id.age_view);
                holder.attributeView = (TextView) convertView.findViewById(R.id.people_attribute_view);

                holder.labelLayout = (LinearLayout) convertView
                        .findViewById(R.id.label_layout);
                holder.labelView = (TextView) convertView
                        .findViewById(R.id.lable_view);
                holder.label1View = (TextView) convertView
                        .findViewById(R.id.lable1_view);
                holder.label2View = (TextView) convertView
                        .findViewById(R.id.lable2_view);
                holder.distanceView = (TextView) convertView.findViewById(R.id.distance_view);

                convertView.setTag(holder);
            } else {
                holder = (CellHolder) convertView.getTag();
            }
            currentUser = userList.get(position);
            // The row click listener reads this position back to pick the user from userList.
            holder.position = position;
            //用户名或昵称
            if (currentUser != null) {
                // A null username shows secret_text instead.
                if (currentUser.getUsername() != null) {
                    holder.usernameView.setText(currentUser.getUsername().toString().trim());
                } else {
                    holder.usernameView.setText(R.string.secret_text);
                }
                //用户认证
                AppUtils.setVisibleIfOne(holder.certificationView,
                        currentUser.getHeaderimagestatus());
                // "0" shows the male icon and any other non-null value the female one; a null sex
                // leaves the icon unchanged.
                if (currentUser.getSex() != null) {
                    if (currentUser.getSex().equals("0")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.male);
                        holder.sexView.setImageDrawable(drawable);
                    } else {
                        Drawable drawable = getResources()
                                .getDrawable(R.drawable.female);
                        holder.sexView.setImageDrawable(drawable);
                    }
                }

                AppUtils.setDistanceText(holder.distanceView, currentUser.getDistance());
            }


            if (currentUser != null) {
                // 用户年龄
                if (currentUser.getBirthday() != null) {
                    // calculateAge yields 18 for an empty or unparseable birthday, so such rows
                    // show "18岁".
                    holder.ageView.setText(calculateAge(currentUser.getBirthday()) + "岁");
                } else {
                    holder.ageView.setText(R.string.secret_text);
                }
            } else {
                holder.ageView.setText(R.string.secret_text);
            }

            if (currentUser != null) {
                //用户感情状态
                if (!AppUtils.isNullOrEmpty(currentUser.getFeelingsstatus())) {
                    holder.attributeView.setText(currentUser
                            .getFeelingsstatus().toString().trim());
                } else {
                    holder.attributeView.setText(R.string.secret_text);
                }
            } else {
                holder.attributeView.setText(R.string.secret_text);
            }

            // 标签
            if (currentUser.getSelflabel() != null) {
                // Splitting on commas keeps empty parts in the middle: "a,,b" gives three parts
                // and a blank second label. An empty string gives one empty part, so one blank
                // label is shown.
                String[] str = currentUser.getSelflabel().split(",");
                for (int i = 0; i < str.length; i++) {
                    // Each label part is written to the debug log.
                    Logger.debugCaller(str[i]);
                }

                // Only one to three labels are shown; with more than three, the first three are
                // shown.
                holder.labelLayout.setVisibility(View.VISIBLE);
                holder.labelView.setVisibility(View.VISIBLE);
                if (str.length == 1) {
                    holder.labelView.setText(str[0]);
                    holder.label1View.setVisibility(View.GONE);
                    holder.label2View.setVisibility(View.GONE);
                } else if (str.length == 2) {
                    holder.labelView.setText(str[0]);
                    holder.label1View.setText(str[1]);
                    holder.label1View.setVisibility(View.VISIBLE);
                    holder.label2View.setVisibility(View.GONE);
                } else if (str.length >= 3) {
                    holder.labelView.setText(str[0]);
                    holder.label1View.setText(str[1]);
                    holder.label2View.setText(str[2]);
                    holder.label1View.setVisibility(View.VISIBLE);
                    holder.label2View.setVisibility(View.VISIBLE);
                }

            } else {
                // Views hidden here are made visible again in the other branch when a recycled
                // cell shows labels.
                holder.labelLayout.setVisibility(View.INVISIBLE);
                holder.labelView.setVisibility(View.GONE);
                holder.label1View.setVisibility(View.GONE);
                holder.label2View.setVisibility(View.GONE);
            }

            // The image URL is URL_BASET5 followed by the user's head image value, loaded with the
            // shared options from AppState.
            ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_BASET5 + currentUser.getHeadimage(), holder.headImage, AppState.getInstance().imageOptions);

            convertView.setClickable(true);
            // Every row shares this listener, which finds its row through the holder in the tag.
            convertView.setOnClickListener(unfollowListener);
            return convertView;
        }

        /**
         * 计算年龄
         */
        private int calculateAge(String date) {
            // An empty date returns 18. Otherwise the text is parsed as yyyy-MM-dd from its start,
            // so "1990-05-12 08:00" also parses, and AppUtils.getAge compares the result with now.
            // A parse failure is logged and also returns 18.
            if (StringUtils.isEmpty(date)) {
                return 18;
            } else {
                Date currentTime = new Date();
                Date birthday;
                try {
                    birthday = dateFormat.parse(date);
                    return AppUtils.getAge(birthday, currentTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return 18;
        }

        private class CellHolder {

            public int position;
            public CircleImageView headImage; // 头像
            public TextView usernameView;
            public ImageView sexView; // 性别
            public ImageView focusStateView;// 关注状态
            public ImageView certificationView;// 用户认证
            public TextView ageView; // 年龄
            public TextView attributeView; // 情感状态
            public TextView labelView; //标签
            public TextView label1View;
            public TextView label2View;
            public LinearLayout labelLayout;
            public TextView distanceView; // 距离
        }

        // 点击查看用户详情
        private View.OnClickListener unfollowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a holder tag are ignored; otherwise the tapped user is looked up by
                // position.
                CellHolder holder = (CellHolder) v.getTag();
                if (holder != null) {
                    int position = holder.position;
                    Xluservo user = userList.get(position);
                    showDialog(1000);
                    // Sends the logged-in user's id with the tapped user's id; the dialog calls
                    // mirror those around the list request.
                    requestUser(AppState.user.getUserid(), user.getUserid());
                }

            }
        };

        /**
         * 请求用户数据
         */
        private void requestUser(String userid, String otherUserId) {
            userRequest = new GetUserRequest(userid, otherUserId);
            userRequest.StartRequest(new ResultCallback() {
                @Override
                public void onResult(ResponseResult response) {
                    if (response.isSuccess() && response.getData() != null
                            && response.getData() instanceof GetUserRequest.LoginXlUserResponse) {
                        userRequest = null;
                        showDialog(1001);
                        userResponse = (GetUserRequest.LoginXlUserResponse) response.getData();
                        // Replaces currentUser with the fetched record before opening details; the
                        // next getView overwrites it again.
                        currentUser = userResponse.getXluservo();

                        openUserDetails(currentUser);
                    } else {
                        showDialog(1001);
                        AppUtils.showCenterToastText(AttentionMyActivity.this, response.getMsg());
                    }

                }
            });

        }

        /**
         * The user travels as the "xluservo" extra. setFlags replaces the flag added just above,
         * so the intent ends with only FLAG_ACTIVITY_CLEAR_TOP.
         */
        private void openUserDetails(final Xluservo user) {
            Intent intent = new Intent(AttentionMyActivity.this, UserDetailsLayoutActivity.class);
            intent.putExtra("xluservo", user);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
