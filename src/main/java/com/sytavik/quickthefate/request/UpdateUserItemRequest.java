/*
 * Updates one profile field by name. userid, a key that names the field, and value, which holds
 * the new text, are posted to the UPDATE_USER_ITEM endpoint. The nested parser maps a non-null
 * body into an empty class and returns null, so callers get no parsed object.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

public class UpdateUserItemRequest extends RequestTask {

	private String userid;
	private String key;
	private String value;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.UPDATE_USER_ITEM);
		data.addPostParam("userid", userid);
		data.addPostParam("key", key);
		data.addPostParam("value", value);
		data.setGet(false);

		return data;
	}

	/**
	 * key and value are posted unchanged; no check ties key to a known field, so the server alone
	 * decides what it accepts.
	 */
	public UpdateUserItemRequest(String userid, String key, String value) {
		super();
		this.userid = userid;
		this.key = key;
		this.value = value;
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

			// With no fields in the target class, Gson reads nothing here, but malformed JSON
			// would still throw.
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

	public static class UpdateCounselorItemParserResponse {
	}
}
