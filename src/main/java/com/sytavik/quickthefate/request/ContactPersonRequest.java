/*
 * Posts a userid to the CONTACTED_LIST endpoint. Gson reads the reply into the nested
 * GetUserListResponse, which takes its fields from the reply type of GetUserListRequest.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 联系过我的人列表。
 */
public class ContactPersonRequest extends RequestTask {

	private String userid;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.CONTACTED_LIST);
		data.addPostParam("userid", userid);
		data.setGet(false);
		return data;
	}

	public ContactPersonRequest(String userid) {
		this.userid = userid;
	}

	@Override
	protected ResultParser createParser() {
		return new ContactPersonParser();
	}

	public static class ContactPersonParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			// A null body gives a null result rather than an empty list, so callers must check for
			// null before reading the users.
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

	/** 与发现页的用户列表同样的回复 */
	public static class GetUserListResponse extends GetUserListRequest.GetUserListResponse {
	}
}
