/*
 * Posts a user id to the GET_USER address and reads the reply into GetUserInfoResponse, which
 * holds one Xluservo under the JSON key xluservo. createSendData builds the POST form from the id
 * given to the constructor. createParser hands back GetUserInfoParser, whose parseBody does the
 * Gson mapping.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Xluservo;

public class GetUserInfoRequest extends RequestTask {
	private String userid;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.GET_USER);
		data.addPostParam("userid", userid);

		data.setGet(false);
		return data;
	}

	public GetUserInfoRequest(String userid) {
		this.userid = userid;
	}

	@Override
	protected ResultParser createParser() {
		return new GetUserInfoParser();
	}

	public static class GetUserInfoParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			GetUserInfoResponse response = null;
			// Only a null body is skipped here; the result then stays null and the parser returns
			// it as it is.
			if (body != null) {
				response = GsonProvider.getGson().fromJson(body,
						GetUserInfoResponse.class);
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

	public static class GetUserInfoResponse {
		private Xluservo xluservo;

		public Xluservo getXluservo() {
			return xluservo;
		}

		public void setXluservo(Xluservo xluservo) {
			this.xluservo = xluservo;
		}

	}

}
