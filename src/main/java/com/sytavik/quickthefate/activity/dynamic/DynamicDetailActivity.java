/*
 * Shows one post in full, with its author, photos, text, praise count and comment count, the list
 * of comments and a grid of the users who praised it. onCreate looks up the views, attaches click
 * listeners and calls loadDetail with the "trendsid" extra. Each successful load stores the
 * response, and bindTrendsData rebinds every section from it. Sending a praise or a reply triggers
 * the same reload. A tapped comment sets replyToUserId/replyToUsername, which sendReply passes
 * along and clears after a successful send. Leaving through the back button or system back calls
 * returnResult, which hands the latest praise status and counts back to the caller.
 */
package com.sytavik.quickthefate.activity.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.Log.Logger;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.RootActivity;
import com.sytavik.quickthefate.activity.UserDetailsLayoutActivity;
import com.sytavik.quickthefate.adapter.DynamicCommentAdapter;
import com.sytavik.quickthefate.adapter.DynamicListAdapter;
import com.sytavik.quickthefate.adapter.DynamicReplyAdapter;
import com.sytavik.quickthefate.adapter.ItemClickListener;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.util.ViewUtils;
import com.sytavik.quickthefate.model2.DynamicDetailVo;
import com.sytavik.quickthefate.model2.DynamicReplyVo;
import com.sytavik.quickthefate.request.DynamicDetailRequest;
import com.sytavik.quickthefate.request.DynamicPraiseRequest;
import com.sytavik.quickthefate.request.DynamicReplyRequest;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.widget.CircleImageView;
import com.sytavik.quickthefate.view.GridViewNoScroll;
import com.sytavik.quickthefate.widget.FastListView;
import com.sytavik.quickthefate.widget.PhotoItem;
import com.sytavik.quickthefate.widget.PhotoPanel;
import com.sytavik.quickthefate.widget.PhotoPanelHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
public class DynamicDetailActivity extends RootActivity implements View.OnClickListener,ItemClickListener.ItemClickCallback{

	private boolean pendingFlag = false;
	private boolean stateFlag = false;
	private ImageButton backButton;
	// Copied from getIsClick on every bind: 0 shows the outline thumb and any other value the
	// filled one. It is returned to the caller as "praise_status".
	private int praiseStatus;
	// Both counts are the server's values from the latest load, not local tallies, and are
	// returned as result extras.
	private int praiseCount;
	private int commentCount;
	// Pixel size of the square thumb icon bounds, computed from 23dp in onCreate.
	private int drawableSize;
	private FastListView commentsListView;
	private GridViewNoScroll praiseGridView;
	private LinearLayout tagLayer;
	
	private TextView titleView;
	private ScrollView scrollView;
	// Replaced wholesale on each load: replyList feeds the comment list and bestList the praise
	// grid.
	private List<DynamicReplyVo> replyList;
	private List<DynamicReplyVo> bestList;
	private View commentsLayer;
	private View praiseLayer;
	private CircleImageView avatarView;
	private TextView usernameView;
	private ImageView sexView;
	private TextView feelingsView;
	private TextView ageView;
	private TextView publishTimeView;
	private TextView contentView;
	private TextView showAllView;
	private TextView addressView;
	private TextView praiseCountView;
	private TextView commentCountView;
	private DynamicReplyAdapter praiseAdapter;
	private PhotoPanel photoPanel;
	private View certificationView;
	// Null until the first successful load. The avatar, username, praise and send handlers check
	// it and do nothing before then.
	private DynamicDetailVo trendsVo;
	private Button sendButton;
	private EditText messageEdit;
	// Target of the next reply. An empty string or null sends the reply to the post itself rather
	// than to a commenter.
	private String replyToUserId;
	private String replyToUsername;
	private DynamicCommentAdapter commentsAdapter;
	private DynamicReplyRequest replyRequest;
	
	private Handler handler = new Handler();
	private Runnable scrollRunnable;
	// Set only by a successful send, and consumed and reset by scrollRunnable after the following
	// reload.
	private boolean scrollPending = false;
	// Trimmed message text captured by the send click and read by sendReply when it builds the
	// request.
	private String replyText;
	private DynamicDetailRequest.DynamicDetailResponse detailResponse;
	private DynamicDetailRequest detailRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dynamic_details_layout);

		drawableSize = AppUtils.dpToPx(23);
		
		// Must run before loadDetail, because the bind step writes into the views found here.
		findViews();

		initListeners();

		loadDetail();
	}

	private void initListeners() {
		// The two count views double as buttons: the comment count toggles the comment list and
		// the praise count sends a praise.
		this.findViewById(R.id.dynamic_list_item_comments_count).setOnClickListener(this);
		this.findViewById(R.id.dynamic_list_zan_count).setOnClickListener(this);
		this.findViewById(R.id.btn_send).setOnClickListener(this);
	}

	private void loadDetail() {
		
		// The launching intent must carry extras with "trendsid"; getExtras() returns null when
		// there are none.
		String trendsid = getIntent().getExtras().getString("trendsid");
		
		showLoadingDialog();
		
		detailRequest = new DynamicDetailRequest(trendsid, AppState.getUserId());
		
		detailRequest.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				
				// Dismissed on every callback, so a failed load also clears the dialog while
				// leaving the previous content on screen.
				dismissLoadingDialog();
				
				if(result != null && result.isSuccess() && result.getData() instanceof DynamicDetailRequest.DynamicDetailResponse && result != null)
				{
					detailResponse = (DynamicDetailRequest.DynamicDetailResponse) result.getData();
					
					//绑定数据
					bindTrendsData();
					
					// Built once and reused by every reload, so repeated posts run the same
					// instance.
					if(scrollRunnable == null)
					{
						scrollRunnable = new Runnable() {
							public void run() {
								
								// Only a reload that follows a sent reply scrolls to the bottom to
								// reveal the new comment. The initial load and praise reloads keep
								// the current position.
								if(scrollPending )
								{
									scrollPending = false;
									scrollView.fullScroll(ScrollView.FOCUS_DOWN);
								}
							}
						};
					}
					
					// Posting runs the scroll on a later main-thread turn, after the rebinding
					// calls above have returned.
					handler.post(scrollRunnable);
				}
			}

		});
	}

	private void bindTrendsData() {
		
		if (detailResponse != null) {
			
			trendsVo = detailResponse.getTrendsvo();

			if (trendsVo != null) {
			
				String headimage = trendsVo.getHeadimage();
				
				if (!TextUtils.isEmpty(headimage)) {
					
					// The stored head image is a relative path joined to the picture base URL.
					ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_PIC + headimage, avatarView);
				}
				
				// 认证标识
				AppUtils.setVisibleIfOne(certificationView, trendsVo.getHeaderimagestatus());
				
				String username = trendsVo.getUsername();
				if (!TextUtils.isEmpty(username)) {
					usernameView.setText(username);
					AppUtils.setVisibilityIfChanged(usernameView, View.VISIBLE);
				}
				else
				{
					AppUtils.setVisibilityIfChanged(usernameView, View.GONE);
				}
				
				// 0 shows the male icon and 1 the female one. Any other value leaves whatever icon
				// the view already had.
				switch(trendsVo.getSex())
				{
				case 0:
					sexView.setImageResource(R.drawable.male);
					break;
					
				case 1:
					sexView.setImageResource(R.drawable.female);
					break;
				}
				
				String feelings = trendsVo.getFeelingsstatus();
				// Empty feelings or age keep the previous text. A non-empty age gets the suffix,
				// so "25" displays as "25岁".
				if(!TextUtils.isEmpty(feelings))
				{
					feelingsView.setText(feelings);
				}
				
				String age = trendsVo.getAge();
				if(!TextUtils.isEmpty(age))
				{
					ageView.setText(age + "岁");
				}
				
				//个人标签
				DynamicListAdapter.showTags(this, trendsVo.getSex(), trendsVo.getSelflabel(), tagLayer);
				
				// Relative time is built from the creation time plus the server's offset. An empty
				// result hides the time view instead of showing blank text.
				String publishTime = AppUtils.formatTimeAgoParsed(trendsVo.getCreatetime(), trendsVo.getTimeoffset());
				
				if (TextUtils.isEmpty(publishTime)) {
					AppUtils.setVisibilityIfChanged(publishTimeView, View.GONE);
				}
				else
				{
					AppUtils.setVisibilityIfChanged(publishTimeView, View.VISIBLE);
					publishTimeView.setText(publishTime);
				}
				
				bindPhotos();
				
				String content = trendsVo.getContent();
				if (TextUtils.isEmpty(content)) {
					AppUtils.setVisibilityIfChanged(contentView, View.GONE);
				}
				else
				{
					AppUtils.setVisibilityIfChanged(contentView, View.VISIBLE);
					contentView.setText(content);
					// Up to 200 lines are allowed, so the detail screen shows the whole post text.
					contentView.setMaxLines(200);
				}
				
				String local = trendsVo.getTrendslocal();
				if (!TextUtils.isEmpty(local)) {
					addressView.setVisibility(View.VISIBLE);
					addressView.setText(local);
				}
				else
				{
					addressView.setVisibility(View.GONE);
				}
				
				// Count and status are overwritten from the server on every load, which also
				// replaces the filled icon praise() sets early.
				praiseCount = trendsVo.getBesttotal();
				praiseStatus = trendsVo.getIsClick();
				praiseCountView.setText(String.valueOf(praiseCount));
				
				// 点赞状态
				if (trendsVo.getIsClick() == 0 ) 
				{
					Drawable drawable = AppUtils.getDrawableById(R.drawable.thumb_up_n);
					// setCompoundDrawables draws using the drawable's bounds, so bounds must be
					// set or the icon has no size.
					drawable.setBounds(0, 0, drawableSize, drawableSize);
					praiseCountView.setCompoundDrawables(drawable, null, null, null);
				}
				else
				{
					Drawable drawable = AppUtils.getDrawableById(R.drawable.thumb_up_f);
					drawable.setBounds(0, 0, drawableSize, drawableSize);
					praiseCountView.setCompoundDrawables(drawable, null, null, null);
				}
				
				commentCount = trendsVo.getTrendstotal();
				commentCountView.setText(String.valueOf(commentCount));
				
				// Comments are bound before praises. Each section hides its own layer when its
				// list is null or empty.
				replyList = trendsVo.getReplieslist();
				
				bindComments();
				
				bestList = trendsVo.getBestlist();
				bindPraiseAdapter();
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		
		// The result must be set before super finishes the activity, otherwise the caller would
		// not receive it.
		returnResult();
		
		super.onBackPressed();
	}



	private void returnResult() {
		
		Intent intent = new Intent();
		// The caller reads these three extras to refresh its own copy of the post without
		// reloading.
		intent.putExtra("praise_status", praiseStatus);
		intent.putExtra("praise_count", praiseCount);
		intent.putExtra("comment_count", commentCount);
		setResult(RESULT_OK, intent);
	}


	private void bindPhotos() {

		// Comma-separated relative image paths. An empty value hides the whole photo panel.
		final String imageUrls = trendsVo.getImageurls();
		
		if (!TextUtils.isEmpty(imageUrls)) {
			
			AppUtils.setVisibilityIfChanged(photoPanel, View.VISIBLE);
			photoPanel.setPhotoPanelType(PhotoPanelHelper.PanelType.PANEL_FOR_FLOW);
			photoPanel.setImageBgColor(AppUtils
					.getDefaultPanelColor(R.color.default_panel_image_color));
			ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
			// Each path becomes one item: the first argument is the prefixed path, the second is
			// the same string with "_snapshot" removed. For example, "a_snapshot.jpg" gives
			// URL_PIC+"a_snapshot.jpg" and URL_PIC+"a.jpg".
			String[] urls = imageUrls.split(",");
			for (int i = 0; i < urls.length; i++) {
				String fullUrl = QuickTheFateRequestData.URL_PIC +urls[i];
				String thumbUrl = fullUrl.replace("_snapshot", "");
				list.add(new PhotoItem(fullUrl, thumbUrl));
			}
			photoPanel.setThumbData(list);
			photoPanel.setOnPhotoPanelListener(new PhotoPanel.OnPhotoPanelListener() {

						@Override
						public void onItemClick(PhotoItem data, int position) {

							// 显示大图
							PreviewNetImageActivity.start(DynamicDetailActivity.this, buildPhotoData(imageUrls), position);
						}
					});
		} 
		else {
			AppUtils.setVisibilityIfChanged(photoPanel, View.GONE);
		}
	}

	// 显示大图
	private PhotoPanel.ImagePreviewData buildPhotoData(String imageUrls) {
		
		// Returns null for an empty string. The length check also matters because "," splits to an
		// empty array, since trailing empty strings are dropped. Each source uses the prefixed
		// path for both URLs, with no "_snapshot" stripping.
		PhotoPanel.ImagePreviewData data = null;
		if (!TextUtils.isEmpty(imageUrls)) {
			String[] urls = imageUrls.split(",");
			if(urls.length > 0){
				List<PhotoPanel.ImageSource> list = new ArrayList<PhotoPanel.ImageSource>();
				for (int i = 0; i < urls.length; i++) {
					list.add(new PhotoPanel.ImageSource(QuickTheFateRequestData.URL_PIC
							+ urls[i], QuickTheFateRequestData.URL_PIC
							+ urls[i]));
				}
				data = new PhotoPanel.ImagePreviewData(list);
			}
		}
		return data;
	}


	// 绑定数据
	private void bindComments() {
		
		// A null or empty reply list hides the comments layer but keeps any existing adapter.
		if(replyList != null && !replyList.isEmpty()){
			bindCommentAdapter();
			AppUtils.setVisibilityIfChanged(commentsLayer, View.VISIBLE);
		}
		else
		{
			AppUtils.setVisibilityIfChanged(commentsLayer, View.GONE);
		}
	}


	// 绑定回复数据
	private void bindCommentAdapter() {
		// The adapter is created once; later reloads swap the data and notify. The list height is
		// adjusted to all rows each time.
		if (commentsAdapter == null) {
			// The activity is also passed as the ItemClickCallback, so taps inside a comment row
			// arrive at onItemClick2.
			commentsAdapter = new DynamicCommentAdapter(this, replyList,this);
			commentsListView.setAdapter(commentsAdapter);
			ViewUtils.adjustListViewHeight(commentsListView);
		} else {
			commentsAdapter.setReplies(replyList);
			commentsAdapter.notifyDataSetChanged();
			ViewUtils.adjustListViewHeight(commentsListView);
		}
	}


	// 绑定点赞数据
	private void bindPraiseAdapter() {
		
		if(bestList != null && !bestList.isEmpty())
		{
			// The praise adapter is created once. Later loads swap in the new list and notify it.
			if (praiseAdapter == null) {
				praiseAdapter = new DynamicReplyAdapter(this, bestList);
				praiseGridView.setAdapter(praiseAdapter);
			} else {
				praiseAdapter.replaceData(bestList);
				praiseAdapter.notifyDataSetChanged();
			}
			
			AppUtils.setVisibilityIfChanged(praiseLayer, View.VISIBLE);
		}
		else
		{
			AppUtils.setVisibilityIfChanged(praiseLayer, View.GONE);
		}
	}

	// 加载控件
	private void findViews() {

		backButton = (ImageButton) findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.dynamic_detail_text);
		
		scrollView = (ScrollView) findViewById(R.id.dynamic_detail_scrollview);
		
		avatarView = (CircleImageView) findViewById(R.id.dynamic_list_item_avatar);
		avatarView.setOnClickListener(this);
		certificationView = findViewById(R.id.certification_imageview);
		
		usernameView = (TextView) findViewById(R.id.dynamic_list_item_username);
		usernameView.setOnClickListener(this);
		
		sexView = (ImageView) findViewById(R.id.dynamic_user_sex);
		feelingsView = (TextView) findViewById(R.id.dynamic_user_ganqing);
		ageView = (TextView) findViewById(R.id.dynamic_user_age);

		publishTimeView = (TextView) findViewById(R.id.dynamic_publish_time);
		contentView = (TextView) findViewById(R.id.dynamic_content);
		showAllView = (TextView) findViewById(R.id.show_all);

		photoPanel = (PhotoPanel) findViewById(R.id.photo_panel);
		tagLayer = (LinearLayout) findViewById(R.id.dynamic_tag_layer);
		addressView = (TextView) findViewById(R.id.dynamic_list_item_address);
		praiseCountView = (TextView) findViewById(R.id.dynamic_list_zan_count);
		commentCountView = (TextView) findViewById(R.id.dynamic_list_item_comments_count);
		commentsLayer = findViewById(R.id.dynamic_detail_comments_layer);
		praiseLayer = findViewById(R.id.dynamic_detail_priase_layer);
		
		commentsListView = (FastListView) findViewById(R.id.dynamic_detail_comments_listview);
		commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Row positions include header views, so the header count is subtracted to index
				// the adapter's data.
				DynamicReplyVo replyVo = (DynamicReplyVo) commentsAdapter.getItem(position - commentsListView.getHeaderViewsCount());
				if(replyVo != null)
				{
					// Tapping your own comment clears the reply target, so the next message
					// replies to the post. Any other comment sets the hint and target to its
					// author.
					if(replyVo.getUserid().equals(AppState.getUserId()))
					{
						messageEdit.setHint("");
						replyToUserId = "";
						replyToUsername = "";
					}
					else
					{
						messageEdit.setHint("回复" + replyVo.getUsername() + ":");
						
						replyToUserId = replyVo.getUserid();
						replyToUsername = replyVo.getUsername();
					}
					
					messageEdit.setFocusable(true);
					// Focus and the keyboard are raised so the user can type the reply right away.
					AppUtils.showKeyboard(messageEdit);
				}
			}});
		
		sendButton = (Button)findViewById(R.id.btn_send);
		messageEdit = (EditText)findViewById(R.id.et_sendmessage);
		
		praiseGridView = (GridViewNoScroll) findViewById(R.id.dynamic_detail_gridview);
		praiseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(praiseAdapter != null)
				{
					DynamicReplyVo replyVO = (DynamicReplyVo) praiseAdapter.getItem(position);
					if(replyVO != null)
					{
						// Opens the profile of the user shown in the tapped grid cell.
						openUserDetail(AppState.getInstance().user.getUserid(), replyVO.getUserid());
					}
				}
			}});
		
		setDialogDefaultCancelable();
	}

	private void openUserDetail(final String userid , final String othersid)
	{
		Logger.error("sam_uid", "userid == " + userid + ", othersid = " + othersid);
		
		GetUserRequest request = new GetUserRequest(userid, othersid);
		request.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				
				// On success, the fetched user is passed as "xluservo" and CLEAR_TOP reuses an
				// existing profile screen in the task. On failure, the server's message is shown
				// in a centred toast.
				if(result.isSuccess() && result.getData() != null && result.getData()instanceof GetUserRequest.LoginXlUserResponse)
				{
					showDialog(1001);
					
					GetUserRequest.LoginXlUserResponse response = (GetUserRequest.LoginXlUserResponse) result.getData();
					Intent intent = new Intent(DynamicDetailActivity.this, UserDetailsLayoutActivity.class);
					intent.putExtra("xluservo", response.getXluservo());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					DynamicDetailActivity.this.startActivity(intent);
				}
				else
				{
					showDialog(1001);
					AppUtils.showCenterToastText(DynamicDetailActivity.this, result.getMsg());
				}
			}
			});
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.left_btn:
				returnResult();
				finish();
				break;
			case R.id.btn_send://发送评论内容
				// Text is trimmed first, so a message of only spaces counts as empty and is
				// rejected.
				replyText = ((EditText) this.findViewById(R.id.et_sendmessage)).getText().toString().trim();
				if(!TextUtils.isEmpty(replyText))
				{
					sendReply();
				}else
				{
					Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.dynamic_list_item_avatar:
			case R.id.dynamic_list_item_username:
				// Clicks before the first successful load are ignored because trendsVo is still
				// null.
				if(trendsVo != null)
					openUserDetail(AppState.getUserId(), trendsVo.getUserid());
				break;
			case R.id.dynamic_list_item_comments_count:
				toggleComments();
				break;
			case R.id.dynamic_list_zan_count:
				praise();
				break;
		}
	}

	private void praise() {
		
		if(trendsVo != null)
		{
			showLoadingDialog();

			// The praise is sent as the current user toward the post's author and id.
			DynamicPraiseRequest request = new DynamicPraiseRequest(
					AppState.user.getUserid(), AppState.user.getUsername(), trendsVo
							.getUserid(), trendsVo.getUsername(), trendsVo
							.getTrendsid());
			request.StartRequest(new ResultCallback() 
			{
	
				@Override
				public void onResult(ResponseResult result) {
					
					dismissLoadingDialog();
					
					// Success here means status 0, not isSuccess. The filled icon is set at once,
					// then the reload brings the real count, status and praise grid.
					if(result != null && result.getStatus() == 0)
					{
						praiseCountView.setCompoundDrawables(getResources().getDrawable(R.drawable.thumb_up_f),null,null,null);
						loadDetail();
					}
				}
	
			});
		}
	}
	
	//发送评论内容
	private void sendReply() {
		// Does nothing when no user is logged in or the post has not loaded, so the typed text
		// stays in the box.
		if(AppState.user != null && trendsVo != null){
			replyRequest = new DynamicReplyRequest(AppState.user.getUserid(), 
					AppState.user.getUsername(), replyText, trendsVo.getTrendsid(),
					replyToUserId, replyToUsername);
			replyRequest.StartRequest(new ResultCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if(result.isSuccess()){
						Toast.makeText(DynamicDetailActivity.this, "评论成功", Toast.LENGTH_LONG).show();
						messageEdit.setText("");
						
						//重新加载
						scrollPending = true;
						loadDetail();
						
						// The target is cleared only on success. After a failure the hint and
						// target stay, so the user can resend.
						replyToUserId = "";
						replyToUsername = "";
						//隐藏回复hint提示信息
						messageEdit.setHint("");
					}else
					{
						Toast.makeText(DynamicDetailActivity.this, "评论失败", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	private void toggleComments() {
		
		// This only flips visibility, so it can show the layer even when bindComments hid it for
		// having no comments.
		if(commentsLayer.getVisibility() == View.VISIBLE)
		{
			commentsLayer.setVisibility(View.GONE);
		}
		else
			commentsLayer.setVisibility(View.VISIBLE);
	}

	public static Bitmap sharedBitmap;

	@Override
	public void onItemClick2(View view, Object targetObject,int layer) {
		// Callback from the comment adapter: the layer argument is ignored and the profile of the
		// tapped reply's author is opened.
		if (targetObject != null && targetObject instanceof DynamicReplyVo) {
			DynamicReplyVo replyVO = (DynamicReplyVo) targetObject;
			openUserDetail(AppState.getUserId(), replyVO.getUserid());
		}
	}
}
