/*
 * Posts a user id to the HAIR_APPLY address and maps the JSON reply into GetUserList1Response, a
 * page of Xluservo entries with a more-pages flag and a lastTime string. createParser supplies
 * HairApplyParser, whose parseBody runs the shared Gson over any non-null body.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Xluservo;

import java.util.List;

public class HairApplyRequest extends RequestTask {

	private String userid;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.HAIR_APPLY);
		// Only the user id is sent; no paging values are posted with it.
		data.addPostParam("userid", userid);
		data.setGet(false);
		return data;
	}

	public HairApplyRequest(String userid) {
		this.userid = userid;
	}

	
	@Override
	protected ResultParser createParser() {
		return new HairApplyParser();
	}
	
	
	public static class HairApplyParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			GetUserList1Response response = null;
			if (body != null) {
				response = GsonProvider.getGson().fromJson(body, GetUserList1Response.class);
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

	
	/**
	 * The field names must match the JSON keys hasMore, list and lastTime, since Gson fills fields
	 * by name; a missing key leaves the field false or null.
	 */
	public static class GetUserList1Response {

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
}
