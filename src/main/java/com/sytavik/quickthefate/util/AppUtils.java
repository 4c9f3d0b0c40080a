/*
 * Static helpers used across screens: toasts and dialogs, input checks, text and time formatting,
 * view tweaks, resource lookups and default shared preferences. The time helpers work as a chain.
 * formatTimeAgoParsed works out a start time and a "now" from a server time string and an offset.
 * It then hands both to the private formatTimeAgo, which picks the wording.
 */
package com.sytavik.quickthefate.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.StringUtils;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.Xluservo;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 界面与格式化工具。不带Context的方法使用AppState中的应用Context。
 */
public class AppUtils {

	private static Context appContext() {
		return AppState.getInstance().getContext();
	}

	// ---------- 提示 ----------

	public static void showCenterToast(Context context, int resId) {
		showCenterToastText(context, context.getString(resId));
	}

	public static void showCenterToastText(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showTopToast(Context context, int resId) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	public static void showToast(int resId) {
		Toast.makeText(appContext(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Null or empty text shows nothing, as decided by StringUtils.isEmpty.
	 */
	public static void showToastIfNotEmpty(String text) {
		if (!isEmpty(text)) {
			Toast.makeText(appContext(), text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 两个按钮的对话框；按钮点击不自动关闭对话框，由监听器决定。
	 */
	public static AlertDialog showTwoButtonDialog(Context context, String title, String message,
			String okText, String cancelText, View.OnClickListener onOk, View.OnClickListener onCancel) {
		// The builder gets null listeners here. getButton returns the buttons only after the
		// dialog has been shown, so the real listeners are attached after show().
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, null).setNegativeButton(cancelText, null).create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(onOk);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(onCancel);
		return dialog;
	}

	// ---------- 校验 ----------

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	public static boolean isNullOrEmpty(Object value) {
		// Works on any object through toString(), so a value whose text is empty counts as empty.
		return value == null || value.toString().length() == 0;
	}

	/** 中国大陆手机号：1开头的11位数字 */
	public static boolean isValidPhone(String phone) {
		// The second digit must be 3 to 9 and nine more digits must follow, making eleven in all.
		// A number starting with 12 fails.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 密码由字母或数字组成 */
	public static boolean isValidPassword(String password) {
		return isAlphanumeric(password);
	}

	public static boolean isAlphanumeric(String str) {
		// Needs at least one character. Null, empty text, or any symbol or space returns false.
		return str != null && str.matches("[A-Za-z0-9]+");
	}

	// ---------- 格式化 ----------

	public static CharSequence formatHtmlString(Context context, int resId, Object... args) {
		return Html.fromHtml(context.getString(resId, args));
	}

	public static String formatTwoDecimals(double value) {
		// Locale.US keeps the decimal point a dot whatever the device language; 1.5 gives "1.50".
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * 周岁：年份之差，今年的生日还没到时减一。
	 */
	public static int getAge(Date birthday, Date now) {
		// Uses the deprecated Date getters, so both dates are read in the default time zone.
		// Example: the years differ by 24 and now is the day before the birthday in the same
		// month, so the age is 23.
		int age = now.getYear() - birthday.getYear();
		if (now.getMonth() < birthday.getMonth()
				|| (now.getMonth() == birthday.getMonth() && now.getDate() < birthday.getDate())) {
			age--;
		}
		return age;
	}

	/**
	 * 相对时间：1分钟内"刚刚"，然后"N分钟前"、"N小时前"、"N天前"，30天及以上显示日期。
	 */
	public static String formatTimeAgo(long millis) {
		return formatTimeAgo(millis, System.currentTimeMillis());
	}

	private static String formatTimeAgo(long time, long now) {
		// Integer division rounds each unit down. 90 minutes gives "1小时前", 1439 minutes gives
		// "23小时前", and 43200 minutes (30 days) switches to the date. A time in the future gives a
		// negative count and so "刚刚".
		long minutes = (now - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return (minutes / 60) + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return (minutes / (24 * 60)) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
	}

	/**
	 * createtime 为 "yyyy-MM-dd HH:mm:ss"；timeoffset 为服务器算出的自 createtime 起经过的秒数，
	 * 有它时不依赖本机时钟。两者都无法解析时返回空串（调用方据此隐藏时间）。
	 */
	public static String formatTimeAgoParsed(String createtime, String timeoffset) {
		long created = -1;
		long now = System.currentTimeMillis();
		try {
			// A null or malformed createtime throws here and leaves created at -1, the marker for
			// "not parsed".
			created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(createtime).getTime();
		} catch (Exception e) {
			// 留待 timeoffset
		}
		try {
			// With both values, now is rebuilt as created plus the offset, so the age shown equals
			// the offset. For example, a valid createtime with timeoffset "7200" gives 120
			// minutes, "2小时前". With only the offset, created is counted back from the device
			// clock. A null offset throws and is ignored.
			long seconds = Long.parseLong(timeoffset.trim());
			if (created < 0) {
				created = now - seconds * 1000;
			} else {
				now = created + seconds * 1000;
			}
		} catch (Exception e) {
			// 只用 createtime
		}
		return created < 0 ? "" : formatTimeAgo(created, now);
	}

	/**
	 * 距离以公里计，显示两位小数，如 "1.50km"；无法解析时显示默认文字。
	 */
	public static void setDistanceText(TextView view, String distance) {
		try {
			// A null or non-numeric distance throws and falls into the catch; "1.5" shows
			// "1.50km".
			view.setText(formatTwoDecimals(Double.parseDouble(distance.trim())) + "km");
		} catch (Exception e) {
			view.setText(view.getContext().getString(R.string.default_text) + "km");
		}
	}

	/**
	 * 当前是否在服务时间内：servicestatus "0" 全天，"1" 不在线，"2" 在 starttime-endtime（"HH:mm"）之间，
	 * 结束早于开始时跨到次日。
	 */
	public static boolean checkDisplayRule(Xluservo user, String now, String servicestatus,
			String starttime, String endtime) {
		// user is only checked for null. A status of "1", or anything other than "0" and "2",
		// returns false.
		if (user == null || servicestatus == null) {
			return false;
		}
		if ("0".equals(servicestatus)) {
			return true;
		}
		if (!"2".equals(servicestatus)) {
			return false;
		}
		try {
			// Removing the colon turns "HH:mm" into a number, such as 830 for "08:30", which keeps
			// the order within a day. With start "22:00" and end "06:00", start is greater than
			// end, so the window wraps past midnight: 2300 and 500 are inside, 830 is not.
			// Malformed or null strings return false.
			int t = Integer.parseInt(now.replace(":", ""));
			int start = Integer.parseInt(starttime.replace(":", ""));
			int end = Integer.parseInt(endtime.replace(":", ""));
			return start <= end ? (t >= start && t <= end) : (t >= start || t <= end);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 首字的拼音首字母（GB2312一级汉字按拼音排序）；其他字符原样返回。
	 */
	public static String getFirstLetter(String text) {
		// Throws on an empty string. ASCII characters come back unchanged, not upper-cased.
		char c = text.charAt(0);
		if (c < 0x80) {
			return String.valueOf(c);
		}
		Charset gb = Charset.forName("GB2312");
		byte[] b = String.valueOf(c).getBytes(gb);
		// Fewer than two bytes means the character has no two-byte GB2312 code, so it is returned
		// unchanged.
		if (b.length < 2) {
			return String.valueOf(c);
		}
		// The two bytes form one big-endian code, so codes compare in the charset's own order.
		int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		// 每个字母的第一个一级汉字
		String starts = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
		// Letters line up with starts by index. I, U and V have no entry, so both strings hold 23
		// characters.
		String letters = "ABCDEFGHJKLMNOPQRSTWXYZ";
		// Codes outside this range fall back to the character itself.
		if (code < 0xB0A1 || code > 0xD7F9) {
			return String.valueOf(c);
		}
		// Scans from the last start backwards. The first start whose code is not above the
		// character's code gives the letter, so each letter covers the codes from its start up to
		// the next start.
		for (int i = starts.length() - 1; i >= 0; i--) {
			byte[] s = starts.substring(i, i + 1).getBytes(gb);
			if (code >= (((s[0] & 0xff) << 8) | (s[1] & 0xff))) {
				return letters.substring(i, i + 1);
			}
		}
		return String.valueOf(c);
	}

	// ---------- 视图 ----------

	public static void setVisibilityIfChanged(View view, int visibility) {
		if (view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * Any status other than "1", null included, hides the view with GONE.
	 */
	public static void setVisibleIfOne(View view, String status) {
		setVisibilityIfChanged(view, "1".equals(status) ? View.VISIBLE : View.GONE);
	}

	/** 获得焦点时背景不透明，失去焦点时半透明 */
	public static void setFocusBackground(EditText edit) {
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.getBackground() != null) {
					// 255 makes the background opaque and 128 about half; a view without a
					// background is left alone.
					v.getBackground().setAlpha(hasFocus ? 255 : 128);
				}
			}
		});
	}

	/** 只能输入数字，小数点前须有数字，最多两位小数 */
	public static void limitDecimalInput(EditText edit) {
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				// Builds the text as it would be after the edit, then returns null to accept the
				// change or "" to reject it. "12.3" plus "4" passes, while "12.34" plus "5" or a
				// leading "." fails. An empty field passes. A deletion that would leave text such
				// as ".5" is refused as well.
				String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
						+ dest.subSequence(dend, dest.length());
				return result.matches("(\\d+(\\.\\d{0,2})?)?") ? null : "";
			}
		} });
	}

	public static void showKeyboard(EditText edit) {
		// Focus is requested first so the soft keyboard has a target.
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void startActivityClearTop(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// CLEAR_TOP reuses an instance of the Activity already in the task and closes the ones
		// above it. A non-Activity Context also needs NEW_TASK, or startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// ---------- 资源与尺寸 ----------

	public static String getStringById(int resId) {
		return appContext().getString(resId);
	}

	public static Drawable getDrawableById(int resId) {
		return appContext().getResources().getDrawable(resId);
	}

	public static int getDefaultPanelColor(int colorResId) {
		return appContext().getResources().getColor(colorResId);
	}

	public static int dpToPx(int dp) {
		return ViewUtils.dpToPx(appContext(), dp);
	}

	public static float getMinScreenSize() {
		ScreenInfo info = ScreenInfo.getInstance(appContext());
		// The smaller of width and height in pixels, so the value is the same in portrait and
		// landscape.
		return Math.min(info.widthPixels, info.heightPixels);
	}

	// ---------- 偏好 ----------

	public static void putPreference(Context context, String key, String value) {
		// apply() writes in the background and reports no failure.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static String getPreference(Context context, String key) {
		// Returns null when the key has never been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	/** 选定的所在城市名称（ChooseCityActivity 存入） */
	public static String getLogLocationName() {
		return getPreference(appContext(), "location_displayName");
	}

	public static String getLogLocationId() {
		return getPreference(appContext(), "location_id");
	}
}
