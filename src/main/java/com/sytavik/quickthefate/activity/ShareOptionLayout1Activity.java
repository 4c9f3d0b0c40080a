/*
 * Reuses the share screen as it is and overrides only getShareText, so the second text is both
 * shown and shared.
 */
package com.sytavik.quickthefate.activity;

import com.sytavik.quickthefate.R;

/**
 * 分享赚钱：显示分享文案二
 */
public class ShareOptionLayout1Activity extends ShareOptionLayoutActivity {

	@Override
	protected String getShareText() {
		return getString(R.string.share_option2_text);
	}
}
