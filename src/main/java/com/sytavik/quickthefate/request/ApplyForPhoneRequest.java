/*
 * Sends the sender's and the receiver's ids and names by POST to the phone-application endpoint.
 * The parser discards the reply body and returns null from both body hooks.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 向对方申请通话；回复只看 status。
 */
public class ApplyForPhoneRequest extends RequestTask {

	private String userid;
	private String username;
	private String receiveuserid;
	private String receiveusername;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.APPLY_FOR_PHONE);
		// All four values go out exactly as they were given to the constructor.
		data.addPostParam("userid", userid);
		data.addPostParam("username", username);
		data.addPostParam("receiveuserid", receiveuserid);
		data.addPostParam("receiveusername", receiveusername);
		data.setGet(false);
		return data;
	}

	/**
	 * The order is sender id, sender name, receiver id, receiver name. All four are strings, so
	 * swapping the pairs still compiles but sends the application the wrong way.
	 */
	public ApplyForPhoneRequest(String userid, String username, String receiveuserid, String receiveusername) {
		this.userid = userid;
		this.username = username;
		this.receiveuserid = receiveuserid;
		this.receiveusername = receiveusername;
	}

	@Override
	protected ResultParser createParser() {
		return new ApplyForPhoneParser();
	}

	public static class ApplyForPhoneParser extends BaseHttpParser {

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
