/*
 * Posts a user id to the RECEIVE_HOOKUP address and maps the reply into its own nested
 * GetUserListResponse, which holds Xluservo entries, a more-pages flag and lastTime.
 * createSendData builds the one-field form and createParser returns HookUpTotalParser. Its
 * parseBody runs the shared Gson over any non-null body.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Xluservo;

import java.util.List;

public class HookUpTotalRequest extends RequestTask {

	private String userid;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.RECEIVE_HOOKUP);
		data.addPostParam("userid", userid);
		data.setGet(false);
		return data;
	}

	public HookUpTotalRequest(String userid) {
		this.userid = userid;
	}

	@Override
	protected ResultParser createParser() {
		return new HookUpTotalParser();
	}

	public static class HookUpTotalParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			// This GetUserListResponse is the class nested in this file, not the same-named one in
			// GetUserListRequest, which also carries hasSendFlower.
			GetUserListResponse response = null;
			if (body != null) {
				response = GsonProvider.getGson().fromJson(body, GetUserListResponse.class);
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
	 * Gson fills fields by name, so a reply without hasMore leaves it false and a reply without
	 * list leaves it null.
	 */
	public static class GetUserListResponse {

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
