/*
 * Exchanges a login token for user data. The token is posted to the CHECK_USER_TOKEN endpoint, and
 * Gson reads the JSON reply into a CheckUserTokenResponse whose only field is the Xluservo object.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Xluservo;

/**
 * 用登录 token 换取最新的用户资料。
 */
public class CheckUserTokenRequest extends RequestTask {

	private String token;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.CHECK_USER_TOKEN);
		data.addPostParam("token", token);
		data.setGet(false);
		return data;
	}

	public CheckUserTokenRequest(String token) {
		this.token = token;
	}

	@Override
	protected ResultParser createParser() {
		return new CheckUserTokenParser();
	}

	public static class CheckUserTokenParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			// Returns null when there is no body. Otherwise Gson fills xluservo from the JSON key
			// of the same name, and a reply without that key leaves getXluservo() returning null.
			CheckUserTokenResponse response = null;
			if (body != null) {
				response = GsonProvider.getGson().fromJson(body,
						CheckUserTokenResponse.class);
			}
			return response;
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

	/**
	 * Has no setters; Gson fills the field by reflection.
	 */
	public static class CheckUserTokenResponse {
		private Xluservo xluservo;

		public Xluservo getXluservo() {
			return xluservo;
		}

	}
}
