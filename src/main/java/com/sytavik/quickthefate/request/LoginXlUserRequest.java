/*
 * Posts a mobile number and a password to the GET_LOGIN_XLUSER address and maps the reply into
 * LoginXlUserResponse, which holds one Xluservo. createSendData builds the form and createParser
 * returns LoginXlUserParser. Its parseBody runs the shared Gson over any non-null body.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Xluservo;

public class LoginXlUserRequest extends RequestTask {
	private String mobile;
	private String password;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.GET_LOGIN_XLUSER);
		data.addPostParam("password", password);
		data.addPostParam("mobile", mobile);
		// devicetype is posted as the constant "1" with every login and is not taken from the
		// caller.
		data.addPostParam("devicetype", "1");
		data.setGet(false);
		return data;
	}

	/**
	 * The password comes first and the mobile number second, the opposite of the field order, so
	 * callers must pass them in this order.
	 */
	public LoginXlUserRequest( String password,String mobile) {
		this.password = password;
		this.mobile = mobile;
	}

	@Override
	protected ResultParser createParser() {
		return new LoginXlUserParser();
	}

	public static class LoginXlUserParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			LoginXlUserResponse response = null;
			if (body != null) {
				response = GsonProvider.getGson().fromJson(body,
						LoginXlUserResponse.class);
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

	public static class LoginXlUserResponse {
		private Xluservo xluservo;

		public Xluservo getXluservo() {
			return xluservo;
		}

		public void setXluservo(Xluservo xluservo) {
			this.xluservo = xluservo;
		}

	}
}
