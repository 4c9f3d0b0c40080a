/*
 * Plain checks of AppUtils helpers: the phone, alphanumeric, password and empty-string validators;
 * pinyin first letters; relative-time text from the local clock or from a number of seconds the
 * server gives; and the distance label written into a TextView.
 */
package com.sytavik.quickthefate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppUtils 的校验、相对时间与距离文字。 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void validators() {
		assertTrue(AppUtils.isValidPhone("13812345678"));
		// An 11-digit number starting 13 passes. The 128 prefix and a 10-digit number fail, and
		// null gives false rather than throwing.
		assertFalse(AppUtils.isValidPhone("12812345678"));
		assertFalse(AppUtils.isValidPhone("1381234567"));
		assertFalse(AppUtils.isValidPhone(null));
		assertTrue(AppUtils.isAlphanumeric("abc123"));
		assertFalse(AppUtils.isAlphanumeric("abc 123"));
		// Chinese characters make the password invalid even though letters and digits are present.
		assertFalse(AppUtils.isValidPassword("密码abc123"));
		assertTrue(AppUtils.isNullOrEmpty(null));
		assertTrue(AppUtils.isNullOrEmpty(""));
		// "0" counts as non-empty; only null and "" are empty.
		assertFalse(AppUtils.isNullOrEmpty("0"));
		// 城市搜索用的拼音首字母
		assertEquals("B", AppUtils.getFirstLetter("北京"));
		assertEquals("S", AppUtils.getFirstLetter("上海"));
		assertEquals("Z", AppUtils.getFirstLetter("郑州"));
		// Text that is not Chinese gives its own first character, with the lowercase kept.
		assertEquals("g", AppUtils.getFirstLetter("gz"));
	}

	@Test
	public void timeAgo() {
		// Each offset sits well inside its bucket, so the milliseconds between reading now and the
		// call cannot change the text.
		long now = System.currentTimeMillis();
		assertEquals("刚刚", AppUtils.formatTimeAgo(now - 30 * 1000L));
		assertEquals("5分钟前", AppUtils.formatTimeAgo(now - 5 * 60 * 1000L));
		assertEquals("3小时前", AppUtils.formatTimeAgo(now - 3 * 3600 * 1000L));
		assertEquals("2天前", AppUtils.formatTimeAgo(now - 2 * 86400 * 1000L));
		// 服务器给出的秒数优先于本机时钟；30天起显示日期
		assertEquals("2小时前", AppUtils.formatTimeAgoParsed("2015-06-01 12:00:00", "7200"));
		assertEquals("2015-06-01", AppUtils.formatTimeAgoParsed("2015-06-01 12:00:00", "" + 40 * 86400));
		// A null date still works from the seconds: 90 seconds rounds down to 1分钟前. An unparseable
		// date with null seconds gives an empty string.
		assertEquals("1分钟前", AppUtils.formatTimeAgoParsed(null, "90"));
		assertEquals("", AppUtils.formatTimeAgoParsed("昨天", null));
	}

	@Test
	public void distanceText() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		AppUtils.setDistanceText(view, "1.5");
		// 1.5 is shown with two decimals.
		assertEquals("1.50km", view.getText().toString());
		AppUtils.setDistanceText(view, "null");
		// The literal string "null" falls back to the default_text resource plus km.
		assertEquals(view.getContext().getString(com.sytavik.quickthefate.R.string.default_text) + "km",
				view.getText().toString());
	}
}
