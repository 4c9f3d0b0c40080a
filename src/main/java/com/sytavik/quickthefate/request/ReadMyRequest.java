/*
 * Posts a user id to the READ_MY endpoint and decodes the reply as a page of Xluservo users, with
 * a hasMore flag and a lastTime string. It follows the same flow as the other list requests:
 * createSendData builds the form, and ReadMyParser turns the body into GetUserListResponse via
 * Gson.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Xluservo;

import java.util.List;

public class ReadMyRequest extends RequestTask {

	private String userid;
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData requestData = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE + QuickTheFateRequestData.READ_MY);
		// addPostParam leaves a null userid out of the post body.
		requestData.addPostParam("userid",userid);
		requestData.setGet(false);
		return requestData;
	}
	public ReadMyRequest(String userid){
		this.userid = userid;
	}
	@Override
	protected ResultParser createParser() {
		return new ReadMyParser();
	}

	public static class ReadMyParser extends BaseHttpParser {

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// A null body returns null. A body Gson can't parse throws from fromJson instead of
			// returning null.
			GetUserListResponse result = null;
			if (body != null) {
				result = GsonProvider.getGson().fromJson(body, GetUserListResponse.class);
			}
			return result;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
		
	}
   /**
    * This GetUserListResponse is nested in ReadMyRequest and is distinct from the same-named type
    * in MyFocusListRequest, so imports must pick the right one.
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
