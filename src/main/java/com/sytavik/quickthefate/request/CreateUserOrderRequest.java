/*
 * Posts a userid and an amount to the GET_CREATEORDER_USER endpoint. The parser has Gson read the
 * JSON reply into a CreateUserOrderResponse that holds the order id.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 创建充值订单，返回订单号
 */
public class CreateUserOrderRequest extends RequestTask {

	private String userid;
	/**
	 * The amount is passed on as the caller's string, unchanged; no number format is enforced
	 * here.
	 */
	private String totalfee;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE + QuickTheFateRequestData.GET_CREATEORDER_USER);

		data.addPostParam("userid", userid);
		data.addPostParam("totalfee", totalfee);

		data.setGet(false);
		return data;
	}

	public CreateUserOrderRequest(String userid, String totalfee) {
		this.userid = userid;
		this.totalfee = totalfee;
	}

	@Override
	protected ResultParser createParser() {
		return new CreateUserOrderParser();
	}

	public static class CreateUserOrderParser extends BaseHttpParser {

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String data) {
			// A null body returns null before Gson is reached. A body without an orderid key
			// yields a response whose getOrderid() is null.
			if (data == null) {
				return null;
			}
			return GsonProvider.getGson().fromJson(data, CreateUserOrderResponse.class);
		}

		@Override
		protected Object parseFakeBody(String data) {
			return null;
		}
	}

	public static class CreateUserOrderResponse {
		private String orderid;

		public String getOrderid() {
			return orderid;
		}
	}
}
