/*
 * Posts one order id to the UPDATE_PAY_ORDER endpoint and maps the JSON reply into an
 * UpdatePayOrderResponse carrying a numeric status and a message. createSendData reads only the
 * orderid stored by the constructor. The parser logs the raw body before mapping it.
 */
package com.sytavik.quickthefate.request;

import com.common.Log.Logger;
import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

public class UpdatePayOrderRequest extends RequestTask{

	private String orderid;
	
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.UPDATE_PAY_ORDER);
		
		data.addPostParam("orderid", orderid);
		data.setGet(false);
		
		return data;
	}

	@Override
	protected ResultParser createParser() {
		return new UpdataPayOrderParser();
	}
	
	public UpdatePayOrderRequest(String orderid){
		this.orderid = orderid;
	}
	
	public static class UpdataPayOrderParser extends BaseHttpParser{

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String data) {
			// Only the logging depends on data being non-null; the Gson call below runs in both
			// cases.
			if (data != null){
				Logger.debugCaller("------------------data == "+data);
			}
			UpdatePayOrderResponse updatePayOrderResponse = GsonProvider.getGson().fromJson(data, UpdatePayOrderResponse.class);
			return updatePayOrderResponse;
		}

		@Override
		protected Object parseFakeBody(String rawData) {
			return null;
		}
		
	}
	
	public static class UpdatePayOrderResponse{
		/**
		 * Gson fills status and msg from keys of the same names. An absent status reads as 0 and
		 * an absent msg as null.
		 */
		private int status;
		private String msg;
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		
		
	}
}
