/*
 * Shows and edits the signed-in user's profile: onResume fills each row from the shared
 * AppState.user, and taps open a picker dialog, a birthday dialog, a photo popup or another
 * activity. Height, emotional state, economy state, birthday and head image changes each go to the
 * server as a single key and value through sendUserItemUpdate. On success that method writes the
 * value into AppState.user and saves the whole object as JSON in PreferenceStore. Values picked in
 * child activities come back through onActivityResult by request code and only touch the views
 * here. A head image is taken by camera or picked from the gallery, cropped in CropActivity, then
 * compressed and uploaded on a worker thread, after which uploadHandler sends picPath as the new
 * headimage value.
 */
package com.sytavik.quickthefate.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.Log.Logger;
import com.common.json.GsonProvider;
import com.common.store.PreferenceStore;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.dialog.GenderDialog;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the click listener for every row, the back button and the three photo popup buttons;
 * onClick dispatches on view id.
 */
public class PersonalInformationLayoutActivity extends RootActivity
		implements OnClickListener {
	private ImageButton leftButton;
	private TextView titleTextView;

	private LinearLayout acordingLayout;
	private RelativeLayout nicknameLayout;
	private LinearLayout independentLabelsLayout;
	private LinearLayout interestTopicLayout;
	private LinearLayout birthdayLayout;
	private LinearLayout suozaiCityLayout;
	private LinearLayout hometownLayout;
	private LinearLayout heightLayout;
	private LinearLayout economyStateLayout;
	private LinearLayout emotionalStateLayout;
	private LinearLayout recordingLayout;
	private LinearLayout videoAuthLayout;
	private LinearLayout imageAuthLayout;
	private LinearLayout signatureLayout;

	private ImageView acordingImageView;
	private TextView nicknameTextView;
	private TextView labelsView;
	private TextView topicView;
	private TextView birthdayView;
	private TextView suozaiCityView;
	private TextView hometownView;
	private TextView heightView;
	private TextView economyView;
	private TextView emotionalView;
	private TextView recordingView;
	private TextView videoAuthView;
	private TextView imageAuthView;
	private TextView signatureView;

	/**
	 * Rebuilt by showPhotoPopup on each avatar tap, so the popup buttons always dismiss the
	 * instance shown last.
	 */
	private PopupWindow popupWindow;
	private Button takePhotoButton;
	private Button sendFromLocalButton;
	private Button cancelPhotoButton;
	private String tempPhotoPath;

	/**
	 * Request code of the most recently launched child activity; onClick sets 0 to 5 just before
	 * startActivityForResult, while onActivityResult switches on its own parameter rather than
	 * this field.
	 */
	private int requestCode;
	/**
	 * Current signature text, taken from signatureView just before the editor opens; it is empty
	 * when the view shows only its hint, because getText does not include the hint.
	 */
	private String individualityText = "";
	private GenderDialog heightDialog;// 身高
	private GenderDialog emotionalDialog;// 情绪状态
	private GenderDialog economyDialog;// 经济状态
	/**
	 * Option texts in resource order; a dialog's selected index points into the matching list, and
	 * onClick finds the preselected index by comparing the row's current text with these entries.
	 */
	private List<String> heightOptions;
	private List<String> emotionalOptions;
	private List<String> economyOptions;

	private Resources resources;

	/**
	 * Labels from R.array.modify_information, read by position in getFieldLabel; that method reads
	 * up to index 18, so the array needs at least 19 entries.
	 */
	private String[] modifyInfoNames;

	/**
	 * Keeps the request in flight reachable until its callback runs; only a successful response
	 * clears it, and each new call to sendUserItemUpdate overwrites it. Being static, it is shared
	 * by every instance of this activity.
	 */
	private static UpdateUserItemRequest pendingUpdateRequest;

	// 上传头像
	final String picName = UUID.randomUUID() + ".jpg";
	/**
	 * picName is fixed once per activity instance, so every upload from the same screen reuses one
	 * name, and the headimage value stored on the server is /picDir/ followed by that name.
	 */
	final String picPath = "/picDir/" + picName;
	/**
	 * Built on the thread that constructs the activity, so handleMessage runs there; this lets the
	 * upload callback pass its result back before dialog 1000 is shown and the headimage request
	 * is started. Only what == 1 is handled.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only picPath is sent on as the new head image value; the upload response body is
				// not used.
				// 1000 opens the progress dialog, and 1001 (in sendUserItemUpdate) closes it.
				// Every path that shows 1000 is expected to reach 1001 through the request
				// callback.
				showDialog(1000);
				sendUserItemUpdate(AppState.user.getUserid(), "headimage",
						picPath);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// tempPhotoPath is restored before anything else, so a camera result (request code 10)
		// that arrives after the activity was recreated still finds its file. initOptionLists must
		// finish before any picker row is tapped, because onClick reads the lists and dialogs it
		// builds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information_layout);
		if (savedInstanceState != null) {
			tempPhotoPath = savedInstanceState.getString("tempPhotoPath");
		}
		initViews();
		initOptionLists();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempPhotoPath", tempPhotoPath);
	}

	/**
	 * Binds the title bar and every row and registers this activity as click listener on the
	 * clickable ones; the text rows are filled later in onResume. The head image is read from
	 * AppState.user here, so the user must already be set when the activity is created.
	 */
	public void initViews() {
		resources = this.getResources();
		modifyInfoNames = resources
				.getStringArray(R.array.modify_information);
		leftButton = (ImageButton) this.findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleTextView = (TextView) this.findViewById(R.id.titlebar_textview);
		titleTextView.setText("个人信息");

		acordingLayout = (LinearLayout) this
				.findViewById(R.id.acording_layout);
		acordingLayout.setOnClickListener(this);
		nicknameLayout = (RelativeLayout) this
				.findViewById(R.id.nickname_layout);
		nicknameLayout.setOnClickListener(this);
		nicknameTextView = (TextView) this.findViewById(R.id.nickname_text);
		labelsView = (TextView) this
				.findViewById(R.id.independent_labels_view);
		topicView = (TextView) this
				.findViewById(R.id.interest_the_subject_view);

		birthdayView = (TextView) this.findViewById(R.id.birthday_view);

		suozaiCityView = (TextView) this.findViewById(R.id.suozai_city_view);
		hometownView = (TextView) this.findViewById(R.id.hometown_view);
		heightView = (TextView) this.findViewById(R.id.height_view);
		economyView = (TextView) this
				.findViewById(R.id.economy_state_view);
		emotionalView = (TextView) this
				.findViewById(R.id.emotional_state_view);
		recordingView = (TextView) this
				.findViewById(R.id.the_recording_view);
		videoAuthView = (TextView) this
				.findViewById(R.id.video_authentication_view);
		imageAuthView = (TextView) this
				.findViewById(R.id.image_authentication_view);
		signatureView = (TextView) this
				.findViewById(R.id.individuality_signature_view);

		acordingImageView = (ImageView) this
				.findViewById(R.id.acording_imageview);
		// The avatar URL is URL_BASET5 followed by the stored headimage value, e.g.
		// /picDir/<uuid>.jpg after an upload; updateLocalUserField reloads it the same way.
		ImageLoader
				.getInstance()
				.displayImage(
						QuickTheFateRequestData.URL_BASET5
								+ AppState.user.getHeadimage(),
						acordingImageView, AppState.getInstance().imageOptions);

		independentLabelsLayout = (LinearLayout) this
				.findViewById(R.id.independent_labels_layout);
		independentLabelsLayout.setOnClickListener(this);
		interestTopicLayout = (LinearLayout) this
				.findViewById(R.id.interest_the_subject_layout);
		interestTopicLayout.setOnClickListener(this);
		birthdayLayout = (LinearLayout) this
				.findViewById(R.id.birthday_layout);
		birthdayLayout.setOnClickListener(this);
		suozaiCityLayout = (LinearLayout) this
				.findViewById(R.id.suozai_city_layout);
		suozaiCityLayout.setOnClickListener(this);
		hometownLayout = (LinearLayout) this
				.findViewById(R.id.hometown_layout);
		hometownLayout.setOnClickListener(this);
		heightLayout = (LinearLayout) this.findViewById(R.id.height_layout);
		heightLayout.setOnClickListener(this);
		economyStateLayout = (LinearLayout) this
				.findViewById(R.id.economy_state_layout);
		economyStateLayout.setOnClickListener(this);
		emotionalStateLayout = (LinearLayout) this
				.findViewById(R.id.emotional_state_layout);
		emotionalStateLayout.setOnClickListener(this);
		recordingLayout = (LinearLayout) this
				.findViewById(R.id.the_recording_layout);
		recordingLayout.setOnClickListener(this);
		videoAuthLayout = (LinearLayout) this
				.findViewById(R.id.video_authentication_layout);
		videoAuthLayout.setOnClickListener(this);
		imageAuthLayout = (LinearLayout) this
				.findViewById(R.id.image_authentication_layout);
		imageAuthLayout.setOnClickListener(this);
		signatureLayout = (LinearLayout) this
				.findViewById(R.id.individuality_signature_layout);
		signatureLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, including after child activities finish, so it
		// brings every row back in line with AppState.user. A text row shows its trimmed value, or
		// the not_choose_text string when the value is empty.
		super.onResume();
		if (AppState.user != null) {
			// 昵称
			if (!TextUtils.isEmpty(AppState.user.getUsername())) {
				nicknameTextView.setText(AppState.user.getUsername().trim());
			} else {
				nicknameTextView.setText(R.string.not_choose_text);
			}
			
			// 独立标签
			if (!TextUtils.isEmpty(AppState.user.getSelflabel())) {
				labelsView.setText(AppState.user.getSelflabel().trim());
			} else {
				labelsView.setText(R.string.not_choose_text);
			}
			
			// 关注话题
			if (!TextUtils.isEmpty(AppState.user.getTopicinterest())) {
				String text = AppState.user.getTopicinterest().trim();
				// Stored topics may start with a comma; only one leading comma is removed, e.g.
				// ",music,film" shows as "music,film". onActivityResult case 3 strips it the same
				// way.
				if (text.startsWith(",")) {
					text = text.substring(1);
				}
				topicView.setText(text);
			} else {
				topicView.setText(R.string.not_choose_text);
			}
			
			// 生日
			if (!TextUtils.isEmpty(AppState.user.getBirthday())) {
				birthdayView.setText(AppState.user.getBirthday());
			} else {
				// This fallback date matches the 1995-01-01 default that the birthday dialog opens
				// on.
				birthdayView.setText("1995-01-01");
			}
			
			// 所在城市
			if (!TextUtils.isEmpty(AppState.user.getArea())) {
				suozaiCityView.setText(AppState.user.getArea().trim());
			} else {
				suozaiCityView.setText(R.string.not_choose_text);
			}
			
			// 家乡城市
			if (!TextUtils.isEmpty(AppState.user.getHometown())) {
				hometownView.setText(AppState.user.getHometown().trim());
			} else {
				hometownView.setText(R.string.not_choose_text);
			}
			
			// 身高
			if (!TextUtils.isEmpty(AppState.user.getSgheight())) {
				// Reverses the height picker's mapping: 0 shows as unknown, the sentinels 149 and
				// 196 show as <150cm and >195cm, and any other value gets a cm suffix, e.g. 170
				// shows as 170cm.
				if("0".equals(AppState.user.getSgheight())){
					heightView.setText("未知");
				}else if("149".equals(AppState.user.getSgheight())){
					heightView.setText("<150cm");
				}else if("196".equals(AppState.user.getSgheight())){
					heightView.setText(">195cm");
				}else{
					heightView.setText(AppState.user.getSgheight() + "cm");
				}
			} else {
				heightView.setText(R.string.not_choose_text);
			}
			
			// 经济状态
			if (!TextUtils.isEmpty(AppState.user.getEconomicstatus())) {
				economyView.setText(AppState.user.getEconomicstatus().trim());
			} else {
				economyView.setText(R.string.not_choose_text);
			}
			
			// 情感状态
			if (!TextUtils.isEmpty(AppState.user.getFeelingsstatus())) {
				emotionalView.setText(AppState.user.getFeelingsstatus().trim());
			} else {
				emotionalView.setText(R.string.not_choose_text);
			}
			
			// 声音认证
			if ("1".equals(AppState.user.getRecordingsstatus())) {
				recordingView.setText("已认证");
			} else if ("2".equals(AppState.user.getRecordingsstatus())) {
				recordingView.setText("已添加,被拒绝");
			} else {
				if (TextUtils.isEmpty(AppState.user.getRecordingsurl())) {
					recordingView.setText("未添加");
				} else {
					recordingView.setText("已添加,待审核");
				}
			}

			// 视频认证
			if ("1".equals(AppState.user.getVideostatus())) {
				videoAuthView.setText("已认证");
			} else if ("2".equals(AppState.user.getVideostatus())) {
				videoAuthView.setText("已添加,被拒绝");
			} else {
				if (TextUtils.isEmpty(AppState.user.getVideourl())) {
					videoAuthView.setText("未添加");
				} else {
					videoAuthView.setText("已添加,待审核");
				}
			}

			// 图片认证
			if ("1".equals(AppState.user.getHeaderimagestatus())) {
				imageAuthView.setText("已认证");
			} else if ("2".equals(AppState.user.getHeaderimagestatus())) {
				imageAuthView.setText("已添加,被拒绝");
			} else {
				if (TextUtils.isEmpty(AppState.user.getHeadimageurl())) {
					imageAuthView.setText("未添加");
				} else {
					imageAuthView.setText("已添加,待审核");
				}
			}

			//最新动态
			if (!TextUtils.isEmpty(AppState.user.getLatestnews())) {
				signatureView.setText(AppState.user.getLatestnews().trim());
			} else {
				// setHint leaves any existing text in place, so the hint shows only while the view
				// has no text.
				signatureView
						.setHint(R.string.individuality1_signature_hint);
			}
		} else {
			// With no user every row shows its empty state; the recording row uses the not-added
			// text while the video and image rows use the not-verified text.
			nicknameTextView.setText(R.string.not_choose_text);
			labelsView.setText(R.string.not_choose_text);
			topicView.setText(R.string.not_choose_text);
			birthdayView.setText(R.string.not_choose_text);
			suozaiCityView.setText(R.string.not_choose_text);
			hometownView.setText(R.string.not_choose_text);
			heightView.setText(R.string.not_choose_text);
			economyView.setText(R.string.not_choose_text);
			emotionalView.setText(R.string.not_choose_text);
			recordingView.setText("未添加");
			videoAuthView.setText("未认证");
			imageAuthView.setText("未认证");
			signatureView
					.setHint(R.string.individuality1_signature_hint);
		}
	}

	/**
	 * Copies a confirmed server change into AppState.user and saves the whole user as JSON under
	 * the xluservo preference key. Only sgheight, feelingsstatus, economicstatus, headimage and
	 * birthday are copied; any other key leaves the object unchanged but still rewrites the stored
	 * JSON.
	 */
	private void updateLocalUserField(String updateField, String value) {
		if (updateField.equals("sgheight")) {
			AppState.user.setSgheight(value);
		} else if (updateField.equals("feelingsstatus")) {
			AppState.user.setFeelingsstatus(value);
		} else if (updateField.equals("economicstatus")) {
			AppState.user.setEconomicstatus(value);
		} else if (updateField.equals("headimage")) {
			// For headimage the avatar is also reloaded from the server URL, replacing the local
			// bitmap shown right after cropping.
			AppState.user.setHeadimage(value);
			ImageLoader
					.getInstance()
					.displayImage(
							QuickTheFateRequestData.URL_BASET5
									+ AppState.user.getHeadimage(),
							acordingImageView,
							AppState.getInstance().imageOptions);
		}else if (updateField.equals("birthday")) {
			AppState.user.setBirthday(value);
		}

		String json = GsonProvider.getGson().toJson(AppState.user);
		PreferenceStore.getInstance().put("xluservo", json);
	}

	/**
	 * Sends one key and value for the user, and shows dialog 1001 whichever way the response goes,
	 * so callers show 1000 first. On success the local user is updated and saved; on failure it is
	 * not, and a row the caller already changed keeps its new text until onResume reads
	 * AppState.user again. The toast names the field through getFieldLabel.
	 */
	private void sendUserItemUpdate(final String userid, final String key,
			final String value) {
		pendingUpdateRequest = new UpdateUserItemRequest(userid, key, value);
		Logger.error("kevin_update", "userid = " + userid + ", key = " + key + ", value = " + value);
		pendingUpdateRequest.StartRequest(new ResultCallback() {
			public void onResult(ResponseResult responseData) {
				if (responseData.isSuccess()) {
					showDialog(1001);
					pendingUpdateRequest = null;
					Toast.makeText(PersonalInformationLayoutActivity.this,
							"修改" + getFieldLabel(key) + "成功",
							Toast.LENGTH_SHORT).show();
					// 更新用户数据：
					updateLocalUserField(key, value);
				} else {
					showDialog(1001);
					Toast.makeText(PersonalInformationLayoutActivity.this,
							"修改" + getFieldLabel(key) + "失败",
							Toast.LENGTH_SHORT).show();
				}
				Logger.error("kevin_update", "onRequestComplete");
			}
		});
	}

	/**
	 * Maps an update key to its display name by position in modifyInfoNames, e.g. sgheight gives
	 * entry 6 and the keys a to e give entries 2, 3, 9, 10 and 11. birthday uses a fixed text, and
	 * any other key returns null, which string concatenation in the toast prints as the text null.
	 */
	private String getFieldLabel(final String key) {
		String result = null;
		if (key.equals("headimage")) {// 头像
			result = modifyInfoNames[0];
		} else if (key.equals("username")) {// 昵称
			result = modifyInfoNames[1];
		} else if (key.equals("a")) {// 独立标签
			result = modifyInfoNames[2];
		} else if (key.equals("b")) {// 关注话题
			result = modifyInfoNames[3];
		} else if (key.equals("area")) {// 所在地
			result = modifyInfoNames[4];
		} else if (key.equals("hometown")) {// 家乡
			result = modifyInfoNames[5];
		} else if (key.equals("sgheight")) {// 身高
			result = modifyInfoNames[6];
		} else if (key.equals("economicstatus")) {// 经济状态
			result = modifyInfoNames[7];
		} else if (key.equals("feelingsstatus")) {// 情绪状态
			result = modifyInfoNames[8];
		} else if (key.equals("c")) {// 声音认证
			result = modifyInfoNames[9];
		} else if (key.equals("d")) {// 图片认证
			result = modifyInfoNames[10];
		} else if (key.equals("e")) {// 视频认证
			result = modifyInfoNames[11];
		} else if (key.equals("latestnews")) {// 内心独白
			result = modifyInfoNames[12];
		} else if (key.equals("servicestatus")) {// 在线状态
			result = modifyInfoNames[13];
		} else if (key.equals("selflabel")) {// 个性标签
			result = modifyInfoNames[14];
		} else if (key.equals("topicinterest")) {// 感兴趣话题
			result = modifyInfoNames[15];
		} else if (key.equals("password")) {
			result = modifyInfoNames[16];
		} else if (key.equals("paypassword")) {
			result = modifyInfoNames[17];
		} else if (key.equals("isharass")) {
			result = modifyInfoNames[18];
		} else if (key.equals("birthday")) {// 出生日期
			result = "出生日期";
		} 
		return result;
	}

	public void exitPage() {
		this.finish();
	}

	/**
	 * Copies the height, emotional state and economy state arrays into lists in resource order,
	 * then builds the picker dialogs; the lists must exist first because each dialog is
	 * constructed with one of them.
	 */
	public void initOptionLists() {
		String[] heightList = getResources().getStringArray(R.array.height);
		String[] emotionalStateList = getResources().getStringArray(
				R.array.emotional_state);
		String[] economyStateList = getResources().getStringArray(
				R.array.economy_state);
		heightOptions = new ArrayList<String>();
		emotionalOptions = new ArrayList<String>();
		economyOptions = new ArrayList<String>();
		for (String string : heightList) {
			heightOptions.add(string);
		}
		for (String string : emotionalStateList) {
			emotionalOptions.add(string);
		}
		for (String string : economyStateList) {
			economyOptions.add(string);
		}
		initPickerDialogs(null);
	}

	/**
	 * Builds one dialog per option list. Each button listener takes the dialog's selected index,
	 * which must lie in 0 to size - 1 of its list, shows that option in its row, opens dialog 1000
	 * and sends the value as a single-field update.
	 */
	public void initPickerDialogs(boolean[] checkItems) {
		heightDialog = new GenderDialog(this, heightOptions);
		heightDialog.setTitle(getResources().getString(
				R.string.select_height_text));
		heightDialog
				.setOnButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int index = heightDialog.getSelectedIndex();
						if (heightOptions != null) {
							String[] selVals = heightOptions
									.toArray(new String[heightOptions.size()]);
							heightView.setText(selVals[index]);
							showDialog(1000);
							String height = selVals[index];
							// The server keeps height as a plain number: <150cm becomes 149,
							// >195cm becomes 196, and other options lose their cm, e.g. 170cm is
							// sent as 170; an option without cm is sent as it is.
							if("<150cm".equals(height)){
								height = "149";
							}else if(">195cm".equals(height)){
								height = "196";
							}else{
								height = height.replace("cm", "");
							}
							sendUserItemUpdate(AppState.user.getUserid(),
									"sgheight", height);
						} else {
							heightView.setText(R.string.not_choose_text);
						}
					}
				});

		emotionalDialog = new GenderDialog(this, emotionalOptions);
		emotionalDialog.setTitle(getResources().getString(
				R.string.select_emotional_text));
		emotionalDialog
				.setOnButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int index = emotionalDialog.getSelectedIndex();
						if (emotionalOptions != null) {
							String[] selVals = emotionalOptions
									.toArray(new String[emotionalOptions.size()]);
							// Emotional and economy options are sent exactly as displayed, so
							// onResume can show the stored value without any mapping.
							emotionalView.setText(selVals[index]);
							showDialog(1000);
							sendUserItemUpdate(AppState.user.getUserid(),
									"feelingsstatus", selVals[index]);
						} else {
							emotionalView.setText(R.string.not_choose_text);
						}
					}
				});
		economyDialog = new GenderDialog(this, economyOptions);
		economyDialog.setTitle(getResources().getString(
				R.string.selec_economy_text));
		economyDialog
				.setOnButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int index = economyDialog.getSelectedIndex();
						if (economyOptions != null) {
							String[] selVals = economyOptions
									.toArray(new String[economyOptions.size()]);
							economyView.setText(selVals[index]);
							showDialog(1000);
							sendUserItemUpdate(AppState.user.getUserid(),
									"economicstatus", selVals[index]);
						} else {
							economyView.setText(R.string.not_choose_text);
						}
					}
				});
	}

	/**
	 * Runs compression and upload on a new thread so the UI thread is not blocked. The bitmap is
	 * written as JPEG at a quality chosen by BitmapUtils.findJpegQuality for the limit 300 * 1000,
	 * into quickthefate_temp under external storage, named by the current milliseconds followed by
	 * png with no dot.
	 */
	private void uploadHeadBitmap(final Bitmap bitmap) {
		Logger.debug("dennis", "点击动态按钮：");
		new Thread() {
			public void run() {
				String pngPath = "";
				try {
					int quality = BitmapUtils.findJpegQuality(bitmap, 300 * 1000);
					pngPath = Environment.getExternalStorageDirectory()
							+ "/quickthefate_temp/" + System.currentTimeMillis()
							+ "png";
					BitmapUtils.saveAsJpeg(bitmap, quality, pngPath);
				} catch (Exception e) {
					e.printStackTrace();
				}

				RequestParams params = new RequestParams();
				// picName here and picPath sent afterwards share the same UUID name, which ties
				// the uploaded file to the stored headimage value.
				params.addQueryStringParameter("picName", picName);
				params.addBodyParameter("filelist", new File(pngPath));
				HttpUtils http = new HttpUtils();
				// configSoTimeout sets the read timeout, so both the read and the connect limit
				// are 30 seconds.
				http.configSoTimeout(30 * 1000);
				http.configTimeout(30 * 1000);// 设置连接超时时间,30秒
				http.send(HttpMethod.POST, QuickTheFateRequestData.URL_BASET5
						+ "/" + QuickTheFateRequestData.URL_UPLOAD, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// uploadHandler reads only what == 1; the message is handled on
								// the handler's thread, where the headimage update is started.
								Message msg = new Message();
								msg.what = 1;
								msg.obj = responseInfo.result;
								uploadHandler.sendMessage(msg);
							}

							@Override
							public void onFailure(HttpException error, String failmsg) {
								// The failure path shows a toast and closes dialog 1000, opened
								// before the upload.
								showDialog(1001);
								Toast.makeText(PersonalInformationLayoutActivity.this,
										"图片上传失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onStart() {
							}

						});
			}
		}.start();
	}

	/**
	 * Back finishes the activity through exitPage; every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a new full-screen popup with take-photo, gallery and cancel buttons on each call,
	 * replacing the previous popupWindow reference; the buttons route back to onClick, which
	 * dismisses the popup before acting.
	 */
	private void showPhotoPopup(View v) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popwindow_personhead, null);
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// An empty background drawable is set so the focusable popup reacts to touches outside its
		// content.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout blankLinearLayout = (LinearLayout) view
				.findViewById(R.id.linearlayout_blank_personhead);
		// The blank area takes focus so its key listener receives back presses and closes the
		// popup; returning false leaves the key event unconsumed.
		blankLinearLayout.setFocusable(true);
		blankLinearLayout.setFocusableInTouchMode(true);
		blankLinearLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					popupWindow.dismiss();
					break;
				}
				return false;
			}
		});
		popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, 0);
		popupWindow.setAnimationStyle(R.style.popupAnimation);// 添加动画
		popupWindow.update();
		takePhotoButton = (Button) view
				.findViewById(R.id.btn_takephoto_personinfo);
		sendFromLocalButton = (Button) view
				.findViewById(R.id.btn_sendfromlocal_personinfo);
		cancelPhotoButton = (Button) view
				.findViewById(R.id.btn_cancel_personinfo);
		takePhotoButton.setOnClickListener(this);
		sendFromLocalButton.setOnClickListener(this);
		cancelPhotoButton.setOnClickListener(this);
	}

	/**
	 * @return true if have SdCard
	 */
	public boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Opens the cropper on a file path; its result comes back as request code 11, with the cropped
	 * file's path in the image_path extra.
	 */
	private void startCropActivity(String filePath) {
		Intent intent = new Intent(this, CropActivity.class);
		intent.putExtra("return-data", true);
		intent.putExtra("maintain_aspect_ratio", true);
		intent.putExtra("image_path", filePath);
		// 11: 裁剪结果
		startActivityForResult(intent, 11);
	}

	/**
	 * Dispatches every click by view id. Rows that return a value start a child activity with
	 * request code 0 to 5, which onActivityResult matches by case; the recording, video and image
	 * rows use startActivity and rely on onResume to refresh when the user returns.
	 */
	@Override
	public void onClick(View v) {
		int index = -1;
		switch (v.getId()) {
		case R.id.left_btn:
			exitPage();
			break;

		case R.id.height_layout:
			// Preselects the option equal to the row's text; when the row shows the not-chosen
			// text or any text outside the list, indexOf gives -1.
			index = heightOptions.indexOf(heightView.getText().toString());
			heightDialog.setSelectedIndex(index);
			heightDialog.show();
			break;
			
		case R.id.emotional_state_layout:
			index = emotionalOptions.indexOf(emotionalView.getText().toString());
			emotionalDialog.setSelectedIndex(index);
			emotionalDialog.show();
			break;
		case R.id.economy_state_layout:
			index = economyOptions.indexOf(economyView.getText().toString());
			economyDialog.setSelectedIndex(index);
			economyDialog.show();
			break;
		case R.id.hometown_layout: {
			requestCode = 5;
			Intent titleIntent = new Intent(this, ChooseCityActivity.class);
			titleIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			titleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			titleIntent.putExtra("type", "1");
			this.startActivityForResult(titleIntent, requestCode);
		}
			break;
		case R.id.independent_labels_layout: {
			requestCode = 2;
			Intent titleIntent = new Intent(this,
					IndependentLabelsLayouActivity.class);
			titleIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			titleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			titleIntent.putExtra("type", "0");
			// An unset label is passed as an empty string. The nickname and topic branches do the
			// same.
			titleIntent.putExtra("selects",
					TextUtils.isEmpty(AppState.user.getSelflabel()) ? "" : AppState.user.getSelflabel().trim());
			this.startActivityForResult(titleIntent, requestCode);
		}
			break;
		case R.id.acording_layout:
			showPhotoPopup(v);
			break;
		case R.id.nickname_layout: {
			requestCode = 0;
			Intent titleIntent = new Intent(this,
					TheEditorLayoutActivity.class);
			titleIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			titleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			titleIntent.putExtra("type", "0");
			titleIntent.putExtra("nickname",
					TextUtils.isEmpty(AppState.user.getUsername()) ? "" : AppState.user.getUsername().trim());
			this.startActivityForResult(titleIntent, requestCode);
		}
			break;
		case R.id.interest_the_subject_layout: {
			requestCode = 3;
			Intent titleIntent = new Intent(this,
					IndependentLabelsLayouActivity.class);
			titleIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			titleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			titleIntent.putExtra("type", "1");
			titleIntent.putExtra("selects",
					TextUtils.isEmpty(AppState.user.getTopicinterest()) ? "" : AppState.user.getTopicinterest().trim());
			this.startActivityForResult(titleIntent, requestCode);
		}
			break;
		case R.id.birthday_layout:{
			final ChangeBirthDialog dialog = new ChangeBirthDialog(this);
			int year;
			int month;
			int day;
			year = 1995;
			month = 1;
			day = 1;
			// Parses a stored yyyy-MM-dd value; a part that fails to parse leaves it and the later
			// parts at the 1995-01-01 default, e.g. 1990-05-xx opens on 1990, 5, 1.
			if(!TextUtils.isEmpty(AppState.user.getBirthday())){
				try {
					String[] dates = AppState.user.getBirthday().split("-");
					year = Integer.valueOf(dates[0]);
					month = Integer.valueOf(dates[1]);
					day = Integer.valueOf(dates[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dialog.setDate(year, month, day);
			dialog.show();
			dialog.setOnBirthSureListener(new ChangeBirthDialog.OnBirthSureListener() {
				
				@Override
				public void onSure(String year, String month, String day) {
					// Month and day are padded to two digits, e.g. 1990, 5, 9 gives 1990-05-09,
					// the same format parsed above and shown by onResume.
					String birthday = year + "-" + (month.length() <= 1 ? "0" + month : month) + "-" + (day.length() <= 1 ? "0" + day : day);
					birthdayView.setText(birthday);
					showDialog(1000);
					sendUserItemUpdate(AppState.user.getUserid(),
							"birthday", birthday);
				}
			});
		}
			break;
		case R.id.suozai_city_layout: {
			requestCode = 4;
			Intent titleIntent = new Intent(this, ChooseCityActivity.class);
			titleIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			titleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			titleIntent.putExtra("type", "0");
			this.startActivityForResult(titleIntent, requestCode);
		}
			break;
		case R.id.the_recording_layout: {
			Intent titleIntent = new Intent(this,
					TheRecordingLayoutActivity.class);
			titleIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			titleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(titleIntent);
		}
			break;
		case R.id.video_authentication_layout: {
			Intent titleIntent = new Intent(this,
					VideoAuthenticationLayoutActivity.class);
			titleIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			titleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(titleIntent);
		}
			break;
		case R.id.image_authentication_layout: {
			Intent titleIntent = new Intent(this,
					RealImagesLayoutActivity.class);
			titleIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			titleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(titleIntent);
		}
			break;
		case R.id.individuality_signature_layout: {
			individualityText = signatureView.getText().toString().trim();
			requestCode = 1;
			Intent titleIntent = new Intent(this,
					TheEditorLayoutActivity.class);
			titleIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			titleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			titleIntent.putExtra("type", "1");
			titleIntent.putExtra("individuality",
					individualityText);
			this.startActivityForResult(titleIntent, requestCode);
		}
			break;
		case R.id.btn_takephoto_personinfo: {
			popupWindow.dismiss();
			// 调用相机拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Without mounted external storage a centered toast is shown and no camera is started.
			if (isSdCardMounted()) {
				// The photo path is kept in a field, and in the saved state, because the camera
				// result (code 10) carries no path.
				tempPhotoPath = Environment.getExternalStorageDirectory()
						+ "/quickthefate_temp/" + System.currentTimeMillis()
						+ "png";
				File photo = new File(tempPhotoPath);
				// The parent directory is created first so the camera app has somewhere to write
				// its output file.
				photo.getParentFile().mkdirs();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				startActivityForResult(intent, 10);
			} else {
				AppUtils.showCenterToastText(this, "未知存储卡的设备");
				return;
			}
		}
			break;
		case R.id.btn_sendfromlocal_personinfo: {
			popupWindow.dismiss();
			// 从本地获取图片
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 13);
		}
			break;
		case R.id.btn_cancel_personinfo:
			popupWindow.dismiss();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results other than RESULT_OK, such as a cancelled picker or camera, are ignored.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 0:// 取昵称
				// Cases 0 to 5 only show the returned text and leave AppState.user unchanged;
				// onActivityResult runs before onResume, which then repaints these rows from
				// AppState.user.
				if (intent != null) {
					String nickName = intent.getStringExtra("nickname");
					nicknameTextView.setText(nickName);
				}
				break;
			case 1:// 取个性签名
				if (intent != null) {
					String contentText = intent.getStringExtra("individuality");
					signatureView.setText(contentText);
				}
				break;
			case 2:// 取独立标签
				if (intent != null) {
					String contentText = intent.getStringExtra("labels");
					labelsView.setText(contentText);
				}
				break;
			case 3:// 取关注话题
				if (intent != null) {
					String contentText = intent.getStringExtra("topic");
					if (contentText.startsWith(",")) {
						contentText = contentText.substring(1);
					}
					topicView.setText(contentText);
				}
				break;
			case 4:// 取所在城市
				if (intent != null) {
					String displayName = intent.getStringExtra("displayName");
					suozaiCityView.setText(displayName);
				}
				break;
			case 5:// 取家乡
				if (intent != null) {
					String displayName = intent.getStringExtra("displayName");
					hometownView.setText(displayName);
				}
				break;
			// 相机拍照获得的图片
			case 10:
				// tempPhotoPath was set when the camera was started and survives recreation
				// through the saved state.
				startCropActivity(tempPhotoPath);
				break;
			// 裁剪后的图片
			case 11: {
				// The cropped image is shown at once and dialog 1000 is opened before the upload
				// thread starts; if decoding fails, nothing is shown or uploaded.
				String path = intent.getStringExtra("image_path");
				Bitmap bitmap = BitmapUtils.decodeRotated(path);
				if (bitmap != null) {
					acordingImageView.setImageBitmap(bitmap);

					showDialog(1000);
					uploadHeadBitmap(bitmap);
				}
			}
				break;
			// 获取本地图片
			case 13:
				if (intent != null) {
					Uri uri = intent.getData();
					handlePickedImage(uri);
				}
				break;
			}
		}
	}

	/**
	 *
	 * 处理用户相册选取事件
	 */
	private void handlePickedImage(Uri uri) {
		String path = null;
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaColumns.DATA }, null, null, null);
			if (null == cursor) {
				Toast.makeText(this, "没有找到图片哦！", Toast.LENGTH_SHORT).show();
				return;
			}
			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
		} else {
			path = uri.getPath();
		}
		Logger.error("kevin_filePath", "filepath == " + path);
		try {
			startCropActivity(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
