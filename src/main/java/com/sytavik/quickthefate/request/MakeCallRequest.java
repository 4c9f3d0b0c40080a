/*
 * Posts a counselor id, a user id and two institution ids to the MAKE_CALL_REQUEST address and
 * reads back a call id. createParser returns MakeCallParser, whose parseBody maps any non-null
 * body onto CallIdResponse with the shared Gson.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

public class MakeCallRequest extends RequestTask {

	private String counselorId;
	private String userId;
	private String toInstitudeId;
	private String userInsitutionId;
	
	@Override
	protected HttpRequest2 createSendData() {
		// Unlike the other requests here, no URL_BASE prefix is added, so MAKE_CALL_REQUEST is
		// used as the whole address.
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.MAKE_CALL_REQUEST);
		data.addPostParam("counselorId", counselorId);
		data.addPostParam("userId", userId);
		data.addPostParam("toInstitudeId", toInstitudeId);
		data.addPostParam("userInsitutionId", userInsitutionId);
		data.setGet(false);
		return data;
	}

	/**
	 * Mind the order: userInsitutionId is the third argument and toInstitudeId the fourth, though
	 * the fields and the posted form list them the other way round.
	 */
	public MakeCallRequest(String counselorId, String userId, String userInsitutionId,
			String toInstitudeId) {
		this.counselorId = counselorId;
		this.userId = userId;
		this.toInstitudeId = toInstitudeId;
		this.userInsitutionId = userInsitutionId;
	}


	@Override
	protected ResultParser createParser() {
		return new MakeCallParser();
	}
	
	public static class MakeCallParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			CallIdResponse response = null;
			if (body != null) {
				response = GsonProvider.getGson().fromJson(body, CallIdResponse.class);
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

	public static class CallIdResponse {
		private String callId;

		public String getCallId() {
			return callId;
		}

		public void setCallId(String callId) {
			this.callId = callId;
		}

		
	}
	
}
