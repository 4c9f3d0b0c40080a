/*
 * Shows a share text in a WebView and sends the same text to a WeChat chat when the title-bar
 * button is tapped. The text comes from getShareText, which subclasses override, so the page and
 * the shared message match. The progress view is hidden once the WebView finishes loading the
 * page.
 */
package com.sytavik.quickthefate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.wxapi.WxShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 分享赚钱：显示分享文案一，可分享给微信好友
 */
public class ShareOptionLayoutActivity extends RootActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_option_layout);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview)).setText(R.string.share_option_text);

		TextView shareView = (TextView) findViewById(R.id.right4_btn);
		shareView.setVisibility(View.VISIBLE);
		shareView.setText(R.string.share);
		shareView.setOnClickListener(this);

		// Final so the WebViewClient can hide it from onPageFinished.
		final View progressView = findViewById(R.id.loadingProgress);
		WebView webView = (WebView) findViewById(R.id.web_view_content_layout);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressView.setVisibility(View.GONE);
			}
		});
		// The text is wrapped in an 18px paragraph and loaded as HTML with a null base URL.
		webView.loadDataWithBaseURL(null, "<p style=\"font-size:18px\">" + getShareText() + "</p>", "text/html", "utf-8", null);
	}

	/**
	 * Override point for subclasses; it is called both when the page is built and when sharing.
	 */
	protected String getShareText() {
		return getString(R.string.share_option1_text);
	}

	/**
	 * 以文字消息分享给微信好友
	 */
	private void shareToWeChat() {
		IWXAPI api = WxShareHelper.getApi(this);
		// Stops early with a toast when WeChat is not installed, so no request is sent.
		if (!api.isWXAppInstalled()) {
			AppUtils.showCenterToastText(this, "您还没有安装微信");
			return;
		}
		WXMediaMessage message = new WXMediaMessage(new WXTextObject(getShareText()));
		message.description = getShareText();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with the current time in milliseconds.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		// WXSceneSession sends to a single chat, not to moments or favourites.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right4_btn:
			shareToWeChat();
			break;
		}
	}
}
