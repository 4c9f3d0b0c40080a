/*
 * Shows the signed-in user's profile summary from the shared AppState.user and routes taps on its
 * rows to sub-screens. onCreate builds the views once from the cached user object. Every onResume
 * then fetches the user again with GetUserRequest and repaints the balance, avatar, nickname, sex,
 * online hours, certification mark and VIP mark. Each successful fetch here replaces AppState.user
 * and persists it as JSON under the "xluservo" preference key, so other screens read the latest
 * copy. Taps on the personal information and home page rows also refetch before opening their
 * screens, while the other rows open their activity directly.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.json.GsonProvider;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.store.PreferenceStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.GetUserRequest.LoginXlUserResponse;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;

/**
 * 个人中心
 */
public class MenuPersonalCenterTab extends RootActivity implements OnClickListener {
	
	// title text
	private TextView titleTextView;
		// 个人信息
		private LinearLayout personalInformationLayout;
			// 头像
			private CircleImageView iconImageView;
				// 余额
				private TextView balanceTextView;
			// 基本信息
			// 昵称
			private TextView nicknameTextView;
			// 性别
			private ImageView sexImageView;
			// vip专享
			private TextView vipTextView;
			// 自认证标记
			private ImageView certificationImageView;
		// 在线设置
		private LinearLayout onlineSettingLayout;
			// 描述文字
			private TextView onlineSettingTextView;
		
		// 我的相册						我的主页								我的账户
		private LinearLayout myPhotoAlbumLayout, myHomePageLayout, myAccountLayout;
		// 充值											分享							设置
		private LinearLayout topUpLayout,shareLayout,settingLayout;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_personal_center_tab);
		
		// setContentView must run first because every findViewById in initViews looks up views in
		// this layout.
		initViews();
	}
	
	/**
	 * Binds each view, paints it from AppState.user as cached at creation time, and registers this
	 * activity as click listener for the tappable rows. refreshUserInfo repaints the same views
	 * later with fetched data.
	 */
	public void initViews() {
		titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.personal_information_text);
		
		// 个人信息
		personalInformationLayout = (LinearLayout) findViewById(R.id.personal_information_layout);
		personalInformationLayout.setOnClickListener(this);
				// 余额
				balanceTextView = (TextView) findViewById(R.id.balance_text);
				// Balance is set only when both the user and the amount exist; otherwise the
				// layout's default text stays. The amount's trimmed toString is the single format
				// argument of string text3.
				if(AppState.user != null && AppState.user.getAmount() != null) {
					balanceTextView.setText(AppUtils.formatHtmlString(MenuPersonalCenterTab.this, R.string.text3, new Object[]{AppState.user.getAmount().toString().trim()}));
				}
			// 基本信息
				// 昵称
				nicknameTextView = (TextView) findViewById(R.id.nickname_textview);
				// With no user or no username, the secret_text placeholder is shown instead of a
				// nickname.
				if(AppState.user != null) {
					if(AppState.user.getUsername() != null) {
						nicknameTextView.setText(AppState.user.getUsername().trim());
					} else {
						nicknameTextView.setText(R.string.secret_text);
					}
				} else {
					nicknameTextView.setText(R.string.secret_text);
				}
				// 性别
				sexImageView = (ImageView) findViewById(R.id.sex_view);
				if(AppState.user != null && AppState.user.getSex() != null) {
					// Sex "0" shows the male icon, and any other non-null value, including an
					// empty string, shows the female icon. A null sex leaves the icon unchanged.
					if(AppState.user.getSex().equals("0")) {
						Drawable drawable = this.getResources().getDrawable(R.drawable.male);
						sexImageView.setImageDrawable(drawable);
					} else {
						Drawable drawable = this.getResources().getDrawable(R.drawable.female);
						sexImageView.setImageDrawable(drawable);
					}
				}
				// vip专享
				vipTextView = (TextView) findViewById(R.id.vip_view);
				if(AppState.user != null) {
					if(AppState.user.getIsvip() != null) {
						// The VIP mark is hidden for "0", an empty string, null or no user, and
						// shown for any other value such as "1". INVISIBLE rather than GONE keeps
						// its space in the row.
						if(AppState.user.getIsvip().equals("0") || AppState.user.getIsvip().length() == 0) {
							vipTextView.setVisibility(View.INVISIBLE);
						} else {
							vipTextView.setVisibility(View.VISIBLE);
						}
					} else {
						vipTextView.setVisibility(View.INVISIBLE);
					}
				} else {
					vipTextView.setVisibility(View.INVISIBLE);
				}
				// 自认证标记
				certificationImageView = (ImageView) findViewById(R.id.certification_imageview);
				if(AppState.user != null) {
					// AppUtils.setVisibleIfOne decides the certification mark from the header
					// image status; without a user the mark is GONE.
					AppUtils.setVisibleIfOne(certificationImageView, AppState.user.getHeaderimagestatus());
				} else {
					certificationImageView.setVisibility(View.GONE);
				}
		// 在线设置
		onlineSettingTextView = (TextView) findViewById(R.id.online_setting_text);
		if(AppState.user != null) {
			if(AppState.user.getServicestatus() != null) {
				// Service status selects the online-hours text: "0" shows a resource string, "1" a
				// fixed always-offline label, and "2" the user's own start-end range. Any other
				// non-null value leaves the text untouched, and a null status or no user shows the
				// default 7:00-24:00.
				if (AppState.user.getServicestatus().equals("0")) {
					onlineSettingTextView.setText(R.string.service_time_text);
				} else if (AppState.user.getServicestatus().equals("1")) {
					onlineSettingTextView.setText("始终不在线");
				} else if (AppState.user.getServicestatus().equals("2")) {
					try {
						// Colons are stripped so the times compare as integers. For example, start
						// "22:00" gives 2200 and end "06:00" gives 600; since 600 < 2200 the end
						// gets the next-day marker, giving "22:00-次日06:00". A null or non-numeric
						// time throws, and the catch shows the plain start-end text.
						onlineSettingTextView.setText(AppState.user.getStarttime()+"-"+
								(Integer.valueOf(AppState.user.getEndtime().replace(":", "")) < Integer.valueOf(AppState.user.getStarttime().replace(":", "")) ? "次日" : "")+
								AppState.user.getEndtime());				
					} catch (Exception e) {
						e.printStackTrace();
						onlineSettingTextView.setText(AppState.user.getStarttime() + "-" + AppState.user.getEndtime());
					}
				}
			} else {
				onlineSettingTextView.setText("7:00-24:00");
			}
		} else {
			onlineSettingTextView.setText("7:00-24:00");
		}
		// 头像
		iconImageView = (CircleImageView) findViewById(R.id.icon_imageview);
		// The avatar URL is base path URL_BASET5 followed by the user's head image path. Universal
		// Image Loader loads it asynchronously with the app-wide display options.
		ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_BASET5 + AppState.user.getHeadimage(), iconImageView, AppState.getInstance().imageOptions);

		// 我的相册
		myPhotoAlbumLayout = (LinearLayout) findViewById(R.id.my_photo_album_layout);
		// Every row shares this activity as its listener, and onClick dispatches on the view id.
		myPhotoAlbumLayout.setOnClickListener(this);
		// 我的主页
		myHomePageLayout = (LinearLayout) findViewById(R.id.my_home_page_layout);
		myHomePageLayout.setOnClickListener(this);
		// 我的账户
		myAccountLayout = (LinearLayout) findViewById(R.id.my_account_layout);
		myAccountLayout.setOnClickListener(this);
		// 充值
		topUpLayout = (LinearLayout) findViewById(R.id.top_up_layout);
		topUpLayout.setOnClickListener(this);
		
		// 在线设置
		onlineSettingLayout = (LinearLayout) findViewById(R.id.online_setting_layout);
		onlineSettingLayout.setOnClickListener(this);
		// 分享
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		shareLayout.setOnClickListener(this);
		// 设置
		settingLayout = (LinearLayout) findViewById(R.id.setting_layout);
		settingLayout.setOnClickListener(this);
	}
	
	/**
	 * Refetches the current user's own record, passing the user id as both requester and target,
	 * and repaints every profile field in the callback. On failure, or on a response of another
	 * type, nothing is repainted and the views keep their earlier values.
	 */
	private void refreshUserInfo() {
		GetUserRequest getUserRequest = new GetUserRequest(AppState.user.getUserid(), AppState.user.getUserid());
		getUserRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess()) {
					if (result.getData() != null && result.getData() instanceof LoginXlUserResponse) {
						LoginXlUserResponse response = (LoginXlUserResponse) result.getData();
						// The fetched user replaces the shared AppState.user before it is
						// persisted, so the repaint below and later reads anywhere in the app use
						// the new data.
						AppState.user = response.getXluservo();
						// 存储该用户信息
						String json = GsonProvider.getGson().toJson(response.getXluservo());
						PreferenceStore.getInstance().putString("xluservo", json);
						
						if(AppState.user != null) {
							if(AppState.user.getAmount() != null) {
								// Uses the same text3 format as initViews, but is formatted with
								// getBaseContext() rather than the activity.
								balanceTextView.setText(AppUtils.formatHtmlString(getBaseContext(), R.string.text3, new Object[]{AppState.user.getAmount().toString().trim()}));
							}
							ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_BASET5 + AppState.user.getHeadimage(), iconImageView, AppState.getInstance().imageOptions);
							if(AppState.user != null) {
								if(!AppUtils.isNullOrEmpty(AppState.user.getUsername())) {
									nicknameTextView.setText(AppState.user.getUsername().trim());
								} else {
									nicknameTextView.setText(R.string.secret_text);
								}
							} else {
								nicknameTextView.setText(R.string.secret_text);
							}
							// Unlike initViews, an empty sex string is skipped here, so the icon
							// keeps its previous image.
							if(!AppUtils.isNullOrEmpty(AppState.user.getSex())) {
								if(AppState.user.getSex().equals("0")) {
									Drawable drawable = MenuPersonalCenterTab.this.getResources().getDrawable(R.drawable.male);
									sexImageView.setImageDrawable(drawable);
								} else {
									Drawable drawable = MenuPersonalCenterTab.this.getResources().getDrawable(R.drawable.female);
									sexImageView.setImageDrawable(drawable);
								}
							}
							if(AppState.user.getServicestatus() != null) {
								if (AppState.user.getServicestatus().equals("0")) {
									onlineSettingTextView.setText(R.string.service_time_text);
								} else if (AppState.user.getServicestatus().equals("1")) {
									onlineSettingTextView.setText("始终不在线");
								} else if (AppState.user.getServicestatus().equals("2")) {
									try {
										onlineSettingTextView.setText(AppState.user.getStarttime()+"-"+
												(Integer.valueOf(AppState.user.getEndtime().replace(":", "")) < Integer.valueOf(AppState.user.getStarttime().replace(":", "")) ? "次日" : "")+
												AppState.user.getEndtime());				
									} catch (Exception e) {
										e.printStackTrace();
										onlineSettingTextView.setText(AppState.user.getStarttime() + "-" + AppState.user.getEndtime());
									}
								}
							} else {
								onlineSettingTextView.setText("7:00-24:00");
							}
							if(AppState.user.getHeaderimagestatus() != null) {
								// The certification mark shows only for status "1"; null or any
								// other value hides it with GONE. This check is written inline
								// here rather than through AppUtils.setVisibleIfOne.
								if(AppState.user.getHeaderimagestatus().equals("1") && AppState.user.getHeaderimagestatus().length() > 0) {
									certificationImageView.setVisibility(View.VISIBLE);
								} else {
									certificationImageView.setVisibility(View.GONE);
								}
							} else {
								certificationImageView.setVisibility(View.GONE);
							}
							if(AppState.user.getIsvip() != null) {
								if(AppState.user.getIsvip().equals("0") || AppState.user.getIsvip().length() == 0) {
									vipTextView.setVisibility(View.INVISIBLE);
								} else {
									vipTextView.setVisibility(View.VISIBLE);
								}
							} else {
								vipTextView.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate and after returning from any opened
		// sub-screen, so the latest server data is shown each time the tab becomes visible.
		refreshUserInfo();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_information_layout:
			// Fetches fresh user data before opening the personal information screen. That screen
			// opens only if the fetch succeeds with a LoginXlUserResponse.
			GetUserRequest getUserRequest = new GetUserRequest(AppState.user.getUserid(), AppState.user.getUserid());
			getUserRequest.StartRequest(new ResultCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dismissLoadingDialog();
					if (result.isSuccess()) {
						if (result.getData() != null && result.getData() instanceof LoginXlUserResponse) {
							LoginXlUserResponse response = (LoginXlUserResponse) result.getData();
							AppState.user = response.getXluservo();
							// 存储该用户信息
							String json = GsonProvider.getGson().toJson(response.getXluservo());
							PreferenceStore.getInstance().putString("xluservo", json);
							AppUtils.startActivityClearTop(MenuPersonalCenterTab.this, PersonalInformationLayoutActivity.class);
						}
					}
				}
			});
			break;
		// 我的相册
		case R.id.my_photo_album_layout:
			AppUtils.startActivityClearTop(this, MyPhotoAlbumActivity.class);
			break;
		// 我的主页
		case R.id.my_home_page_layout:
			// Passes the own id as both requester and target, so the details screen receives this
			// user's own record.
			loadUserAndOpenDetails(AppState.user.getUserid(), AppState.user.getUserid());
			break;
		// 我的账户
		case R.id.my_account_layout:
			AppUtils.startActivityClearTop(this, MyAccountLayoutActivity.class);
			break;
		case R.id.top_up_layout: // 充值
			AppUtils.startActivityClearTop(this, PayorderOneLayoutActivity.class);
			break;
		case R.id.online_setting_layout:
			AppUtils.startActivityClearTop(this, TimeSettingActivity.class);
			break;
		// 分享
		case R.id.share_layout:
			AppUtils.startActivityClearTop(this, ShareLayoutActivity.class);
			break;
		// 设置
		case R.id.setting_layout: 
			AppUtils.startActivityClearTop(this, SettingActivity.class);
			break;
		}
	}
	
	/**
	 * Starts the fetch and then shows the loading dialog. The callback dismisses the dialog on any
	 * outcome but opens the details screen only on success.
	 */
	private void loadUserAndOpenDetails(String userId, String targetUserId) {
		// 根据ID到服务器上加载该用户信息并显示该用户详细信息
		GetUserRequest request = new GetUserRequest(userId, targetUserId);
		request.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess()) {
					if (result.getData() != null && result.getData() instanceof LoginXlUserResponse) {
						LoginXlUserResponse response = (LoginXlUserResponse) result.getData();
						AppState.user = response.getXluservo();
						// 存储该用户信息
						String json = GsonProvider.getGson().toJson(response.getXluservo());
						PreferenceStore.getInstance().putString("xluservo", json);
						startUserDetails();
					}
				}
			}
		});
		showLoadingDialog();
	}
	
	private void startUserDetails() {
		Intent intent = new Intent(this, UserDetailsLayoutActivity.class);
		// Passes the just-stored AppState.user plus self=true, which marks it as the viewer's own
		// profile for the details screen.
		intent.putExtra("xluservo", AppState.user);
		intent.putExtra("self", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// setFlags replaces all flags, so CLEAR_TOP ends up as the only flag, the same one
		// addFlags set just above.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
