/*
 * Changes a user's password by posting userid, oldpassword and newpassword to the
 * UPDATE_SINGLE_USER_PASSWORD endpoint. For a non-null body the parser maps it into
 * UpdateCounselorItemParserResponse, but parseBody returns null in every case, so callers get no
 * parsed object from the reply.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

public class UpdateSingleUserPasswordRequest extends RequestTask {

	private String userid;
	private String oldpassword;
	private String newpassword;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.UPDATE_SINGLE_USER_PASSWORD);
		data.addPostParam("userid", userid);
		data.addPostParam("oldpassword", oldpassword);
		data.addPostParam("newpassword", newpassword);
		data.setGet(false);

		return data;
	}

	public UpdateSingleUserPasswordRequest(String userid, String oldpassword,
			String newpassword) {
		super();
		this.userid = userid;
		this.oldpassword = oldpassword;
		this.newpassword = newpassword;
	}

	@Override
	protected ResultParser createParser() {
		return new UpdateUserItemParser();
	}

	public static class UpdateUserItemParser extends BaseHttpParser {

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String data) {

			// UpdateCounselorItemParserResponse declares no fields, so Gson reads no keys from the
			// body. A body that is not valid JSON still makes Gson throw at this call.
			UpdateCounselorItemParserResponse updateCounselorItemParserResponse = null;
			if (data != null) {
				updateCounselorItemParserResponse = GsonProvider.getGson().fromJson(
						data, UpdateCounselorItemParserResponse.class);

			}

			return null;
		}

		@Override
		protected Object parseFakeBody(String rawData) {
			return null;
		}

	}

	/**
	 * Declares no fields, so Gson builds an empty instance whatever the reply contains.
	 */
	public static class UpdateCounselorItemParserResponse {
	}
}
