/*
 * Posts a user id to the MY_BLACK_LIST address and maps the reply into a nested
 * GetUserListResponse. Its list holds Focus entries, alongside a more-pages flag and lastTime.
 * createSendData builds the one-field form and createParser returns MyBlacklistParser, whose
 * parseBody runs the shared Gson over any non-null body.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Focus;

import java.util.List;

public class MyBlacklistRequest extends RequestTask {

	private String userid;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.MY_BLACK_LIST);
		data.addPostParam("userid", userid);
		data.setGet(false);
		return data;
	}

	public MyBlacklistRequest(String userid) {
		this.userid = userid;
	}

	@Override
	protected ResultParser createParser() {
		return new MyBlacklistParser();
	}

	public static class MyBlacklistParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			// This refers to the class nested in this file, which differs from the same-named
			// classes in other requests by holding Focus rather than Xluservo.
			GetUserListResponse response = null;
			if (body != null) {
				response = GsonProvider.getGson().fromJson(body,
						GetUserListResponse.class);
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

	public static class GetUserListResponse {

		private boolean hasMore;
		/**
		 * Gson fills this list from the JSON key list; a reply without that key leaves it null,
		 * not an empty list.
		 */
		private List<Focus> list;
		private String lastTime;

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<Focus> getList() {
			return list;
		}

		public void setList(List<Focus> list) {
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
