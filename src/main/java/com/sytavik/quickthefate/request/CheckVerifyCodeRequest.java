/*
 * Posts a mobile number and the SMS code entered for it to the CHECK_VERIFY_CODE endpoint. The
 * parser builds no object from the reply, since each override returns null.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 校验短信验证码；回复只看 status。
 */
public class CheckVerifyCodeRequest extends RequestTask {

	private String mobile;
	private String verifycode;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.CHECK_VERIFY_CODE);
		// Both values are sent exactly as given to the constructor; neither is checked here for
		// null or format.
		data.addPostParam("mobile", mobile);
		data.addPostParam("verifycode", verifycode);
		data.setGet(false);
		return data;
	}

	public CheckVerifyCodeRequest(String mobile, String verifycode) {
		this.mobile = mobile;
		this.verifycode = verifycode;
	}

	@Override
	protected ResultParser createParser() {
		return new CheckVerifyCodeParser();
	}

	public static class CheckVerifyCodeParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			return null;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

		@Override
		protected ResultParser createParser() {
			return null;
		}

	}
}
