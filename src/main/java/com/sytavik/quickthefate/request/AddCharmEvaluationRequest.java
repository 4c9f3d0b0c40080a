/*
 * Sends a POST to the charm-comment endpoint with the three values given to the constructor. Its
 * parser returns null from both body hooks, so a completed request carries no data object. Because
 * createSendData reads the fields, the values are fixed once the task is built.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 对他人做魅力评价，labels 为逗号分隔的标签；回复只看 status。
 */
public class AddCharmEvaluationRequest extends RequestTask {

	private String userid;
	private String otherid;
	private String charmlabel;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.ADD_CHARM_COMMENT);
		data.addPostParam("userid", userid);
		data.addPostParam("otherid", otherid);
		data.addPostParam("charmlabel", charmlabel);
		// setGet(false) makes the request a POST that carries the three post parameters.
		data.setGet(false);
		return data;
	}

	public AddCharmEvaluationRequest(String userid, String otherid, String charmlabel) {
		this.userid = userid;
		this.otherid = otherid;
		this.charmlabel = charmlabel;
	}

	@Override
	protected ResultParser createParser() {
		return new AddCharmEvaluationParser();
	}

	public static class AddCharmEvaluationParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			// The reply body is discarded, and null comes back whatever arrives.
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
