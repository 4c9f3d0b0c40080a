/*
 * Sends the user id and a quantity by POST to the flower-purchase endpoint. The parser returns
 * null from both body hooks, so the call produces no data object.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 购买鲜花，flowerstotal 为购买数量；回复只看 status。
 */
public class BuyFlowersRequest extends RequestTask {

	private String userid;
	/**
	 * The quantity stays a string and is posted without parsing, exactly as the caller formatted
	 * it, for example "10".
	 */
	private String flowerstotal;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.BUY_FLOWERS);
		data.addPostParam("userid", userid);
		data.addPostParam("flowerstotal", flowerstotal);
		data.setGet(false);
		return data;
	}

	public BuyFlowersRequest(String userid, String flowerstotal) {
		this.userid = userid;
		this.flowerstotal = flowerstotal;
	}

	@Override
	protected ResultParser createParser() {
		return new BuyFlowersParser();
	}

	public static class BuyFlowersParser extends BaseHttpParser {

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
