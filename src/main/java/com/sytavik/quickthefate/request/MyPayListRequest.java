/*
 * Retrieves a user's payment records as a paged list, filtered by a type string. The constructor
 * stores both values, createSendData posts them to the pay-list endpoint, and PayListParser maps
 * the reply through Gson onto QueryMyPayListResponse. Its list holds ChargeData entries.
 * ChargeData implements Serializable, so single records can be serialized with standard Java
 * serialization.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

import java.io.Serializable;
import java.util.List;

public class MyPayListRequest extends RequestTask {

	private String userid;
	private String type;
	/**
	 * Either argument may be null; addPostParam then leaves that key out of the request instead of
	 * sending an empty value.
	 */
	public MyPayListRequest(String userid, String type) {
		this.userid = userid;
		this.type = type;
	}
	
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData requestData = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE + QuickTheFateRequestData.MY_PAY_LIST);
		requestData.addPostParam("userid",userid);
		requestData.addPostParam("type", type);
		requestData.setGet(false);
		return requestData;
	}
	
	@Override
	protected ResultParser createParser() {
		return new PayListParser();
	}

	public static class PayListParser extends BaseHttpParser {
		
		@Override
		protected ResultParser createParser() {
			return null;
		}
		
		@Override
		protected Object parseBody(String body) {
			// Returns null for a null body. Gson itself throws on malformed JSON, and this method
			// does not catch that.
			QueryMyPayListResponse result = null;
			if (body != null) {
				result = GsonProvider.getGson().fromJson(body, QueryMyPayListResponse.class);
			}
			return result;
		}
		
		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
		
	}
	
	
	public static class QueryMyPayListResponse {
		
		/**
		 * Stays false when the reply omits the flag.
		 */
		private boolean hasMore;
		private List<ChargeData> list;
		
		public boolean isHasMore() {
			return hasMore;
		}
		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}
		public List<ChargeData> getList() {
			return list;
		}
		public void setList(List<ChargeData> list) {
			this.list = list;
		}

		public static class ChargeData implements Serializable{

			/**
			 * Fixed at 1, so serialized records stay compatible as long as this value and the
			 * field layout stay compatible.
			 */
			private static final long serialVersionUID = 1L;

			private String userid;
			private String dealid;
			/**
			 * These are boxed Double rather than double, so value and balance are null, not 0.0,
			 * when the JSON lacks them. Unboxing them without a check throws NullPointerException.
			 */
			private Double value;
			private String time;
			private Double balance;
			private String czstatus;
			private String type;
			private String orderid;
			private String rmrk;
			/**
			 * This is a primitive int, so a missing subtype reads as 0 and can't be told apart
			 * from an explicit 0.
			 */
			private int subtype;
			public Double getBalance() {
				return balance;
			}
			public int getSubtype() {
				return subtype;
			}
			public void setSubtype(int subtype) {
				this.subtype = subtype;
			}
			public String getRmrk() {
				return rmrk;
			}
			public void setRmrk(String rmrk) {
				this.rmrk = rmrk;
			}
			public void setBalance(Double balance) {
				this.balance = balance;
			}
			public String getTime() {
				return time;
			}
			public void setTime(String time) {
				this.time = time;
			}
			public String getDealid() {
				return dealid;
			}
			public void setDealid(String dealid) {
				this.dealid = dealid;
			}
			public String getUserid() {
				return userid;
			}
			public void setUserid(String userid) {
				this.userid = userid;
			}
			public Double getValue() {
				return value;
			}
			public void setValue(Double value) {
				this.value = value;
			}
			public String getCzstatus() {
				return czstatus;
			}
			public void setCzstatus(String czstatus) {
				this.czstatus = czstatus;
			}
			public String getOrderid() {
				return orderid;
			}
			public void setOrderid(String orderid) {
				this.orderid = orderid;
			}
			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}

		}
	}
}
