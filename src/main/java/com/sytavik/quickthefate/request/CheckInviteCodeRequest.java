/*
 * Builds a POST request that carries one invitation code to the CHECK_INVITE_CODE endpoint. Its
 * parser builds no object from the reply, because each of its overrides returns null.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 校验邀请码；回复只看 status。
 */
public class CheckInviteCodeRequest extends RequestTask {

	private String invitationcode;

	/**
	 * The RequestTask base calls this to get what it sends. The address is URL_BASE and the
	 * endpoint constant joined by plain string concatenation.
	 */
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.CHECK_INVITE_CODE);
		data.addPostParam("invitationcode", invitationcode);
		// Switches the request off GET, so the value added through addPostParam goes out as a post
		// field.
		data.setGet(false);
		return data;
	}

	public CheckInviteCodeRequest(String invitationcode) {
		this.invitationcode = invitationcode;
	}

	@Override
	protected ResultParser createParser() {
		return new CheckInviteCodeParser();
	}

	public static class CheckInviteCodeParser extends BaseHttpParser {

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
