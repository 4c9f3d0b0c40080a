/*
 * Sends one user id as a POST to the RECEIVE_HOOKUP endpoint and maps the JSON reply into a
 * GetSendGoudaUserListResponse. createSendData builds the request from the userid given to the
 * constructor. createParser hands back a ReceiveGoudaParser, whose parseBody turns the body text
 * into the response object with Gson. The reply carries a list plus a hasMore flag and a lastTime
 * string.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.model2.Xluservo4ReceiveGouda;

import java.util.List;

public class ReceiveGoudaRequest extends RequestTask{

	private String userid;
	
	
	@Override
	protected HttpRequest2 createSendData() {
		// The URL is the shared URL_BASE joined with the RECEIVE_HOOKUP path constant, and
		// setGet(false) marks the request as not a GET, matching the post parameter added here.
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.RECEIVE_HOOKUP);
		data.addPostParam("userid", userid);
		data.setGet(false);
		return data;
	}
	
	public ReceiveGoudaRequest(String userid){
		this.userid = userid;
	}
	
	@Override
	protected ResultParser createParser() {
		return new ReceiveGoudaParser();
	}
	
	public static class ReceiveGoudaParser extends BaseHttpParser{

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String data) {
			// A null body skips Gson and yields null, so a caller must null-check the result
			// before reading its list.
			GetSendGoudaUserListResponse getUserListResponse = null;
			if (data != null){
				getUserListResponse = GsonProvider.getGson().fromJson(data, GetSendGoudaUserListResponse.class);
			}
			
			return getUserListResponse;
		}

		@Override
		protected Object parseFakeBody(String data) {
			return null;
		}
		
	}
	
	/**
	 * Holds a reply of the same shape as GetSendGoudaUserListResponse but with Xluservo items; the
	 * parser in this class maps to the other type.
	 */
	public static class GetUserListResponse{
		private boolean hasMore;
		private List<Xluservo> list;
		private String lastTime;
		public boolean isHasMore() {
			return hasMore;
		}
		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}
		public List<Xluservo> getList() {
			return list;
		}
		public void setList(List<Xluservo> list) {
			this.list = list;
		}
		public String getLastTime() {
			return lastTime;
		}
		public void setLastTime(String lastTime) {
			this.lastTime = lastTime;
		}
		
		
	}
	
	/**
	 * Gson fills these fields from the reply keys list, hasMore and lastTime. A missing key leaves
	 * list and lastTime null and hasMore false.
	 */
	public static class GetSendGoudaUserListResponse{
		private List<Xluservo4ReceiveGouda> list;
		private boolean hasMore;
		private String lastTime;
		public boolean isHasMore() {
			return hasMore;
		}
		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}
		public List<Xluservo4ReceiveGouda> getList() {
			return list;
		}
		public void setList(List<Xluservo4ReceiveGouda> list) {
			this.list = list;
		}
		public String getLastTime() {
			return lastTime;
		}
		public void setLastTime(String lastTime) {
			this.lastTime = lastTime;
		}
		
		
	}
}
