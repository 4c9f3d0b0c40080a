/*
 * A lazily made singleton scans text for emoji markers with one pattern. Each match that names an
 * existing drawable becomes an ImageSpan over the whole marker.
 */
package com.sytavik.quickthefate.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：把文字中的 [emoji_N] 换成同名表情图（drawable emoji_N），没有该图时保留文字
 */
public class FaceManager {

	/**
	 * Matches text such as [emoji_12]; group 1 is emoji_12, which is looked up as a drawable name.
	 */
	private static final Pattern FACE = Pattern.compile("\\[(emoji_\\d+)\\]");

	private static FaceManager instance;

	public static synchronized FaceManager getInstance() {
		if (instance == null) {
			instance = new FaceManager();
		}
		return instance;
	}

	public CharSequence replaceEmoticons(Context context, String text) {
		// Null text gives an empty string rather than a span.
		if (text == null) {
			return "";
		}
		SpannableString result = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		// 20 dp in pixels: at a density of 2 the image is 40 by 40.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		while (m.find()) {
			int resId = context.getResources().getIdentifier(m.group(1), "drawable", context.getPackageName());
			// getIdentifier gives 0 for an unknown name, and such a marker stays as text.
			if (resId != 0) {
				Drawable d = context.getResources().getDrawable(resId);
				d.setBounds(0, 0, size, size);
				result.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}
}
