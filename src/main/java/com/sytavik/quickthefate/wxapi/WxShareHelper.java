/*
 * Creates the API object lazily on the first call and returns that same object every time after;
 * synchronized getApi stops two first calls from each creating one. It is built from the
 * application context, so the static field holds no activity.
 */
package com.sytavik.quickthefate.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信开放平台 API 的唯一实例；应用 ID 由调用方 registerApp 登记
 */
public class WxShareHelper {

	private static IWXAPI api;

	public static synchronized IWXAPI getApi(Context context) {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
		}
		return api;
	}
}
