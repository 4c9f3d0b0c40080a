/*
 * Sends a mobile number, verification code and new password by POST to the password endpoint. The
 * parser returns null for the body, so the call yields no data object.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 找回密码：凭手机号和短信验证码设置新密码
 */
public class ChangePasswordRequest extends RequestTask {

	private String mobile;
	private String verifycode;
	private String password;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE + QuickTheFateRequestData.CHANGE_PASSWORD);

		data.addPostParam("mobile", mobile);
		data.addPostParam("verifycode", verifycode);
		data.addPostParam("password", password);

		data.setGet(false);
		return data;
	}

	/**
	 * The order is mobile, code, password. All three are strings, so a swapped pair compiles but
	 * sends the wrong values.
	 */
	public ChangePasswordRequest(String mobile, String verifycode, String password) {
		this.mobile = mobile;
		this.verifycode = verifycode;
		this.password = password;
	}

	@Override
	protected ResultParser createParser() {
		return new ChangePasswordParser();
	}

	/**
	 * 只看 status 和 msg，不解析 data
	 */
	public static class ChangePasswordParser extends BaseHttpParser {

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String data) {
			// Returns null whatever the data holds, because this request uses nothing from the
			// reply body.
			return null;
		}

		@Override
		protected Object parseFakeBody(String data) {
			return null;
		}
	}
}
