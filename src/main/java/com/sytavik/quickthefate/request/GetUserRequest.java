/*
 * Posts the caller's user id and another user's id to the GET_USER_DETAIL address and maps the
 * reply into LoginXlUserResponse, a holder for one Xluservo. createSendData builds the form and
 * createParser returns GetUserParser. Its parseBody runs the shared Gson over any non-null body.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.model2.Xluservo4ReceiveFlower;

public class GetUserRequest extends RequestTask {
	private String userid;
	private String othersid;


	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.GET_USER_DETAIL);
		// Both ids are posted without an emptiness check, userid first and othersid second.
		data.addPostParam("userid", userid);
		data.addPostParam("othersid", othersid);
		data.setGet(false);
		return data;
	}

	public GetUserRequest(String userid, String othersid) {
		this.userid = userid;
		this.othersid = othersid;
	}

	@Override
	protected ResultParser createParser() {
		return new GetUserParser();
	}

	public static class GetUserParser extends BaseHttpParser {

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

	
	/**
	 * This class uses the same xluservo key as LoginXlUserResponse but types it as
	 * Xluservo4ReceiveFlower, so Gson fills that type's fields from the same JSON shape.
	 */
	public static class XlUser4FlowerResponse {
		private Xluservo4ReceiveFlower xluservo;

		public Xluservo4ReceiveFlower getXluservo() {
			return xluservo;
		}

		public void setXluservo(Xluservo4ReceiveFlower xluservo) {
			this.xluservo = xluservo;
		}

	}
	
}
