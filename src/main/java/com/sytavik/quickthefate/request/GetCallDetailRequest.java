/*
 * Fetches one call's details with a GET that carries callId as a parameter, then maps the reply
 * into CallResponse. Its single field, xluservo, holds the Call.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Call;

public class GetCallDetailRequest extends RequestTask {
	private String callId;
	
	public GetCallDetailRequest(String callId) {
		this.callId = callId;
	}
	
	@Override
	protected HttpRequest2 createSendData() {
		// GET_CALL_DETAIL is used on its own, without URL_BASE in front, unlike the other requests
		// here.
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.GET_CALL_DETAIL);
		data.addGetParam("callId", callId);
		// The callId is written to the debug log each time the request data is built.
		com.common.Log.Logger.debugCaller("----the callId issssssssssssssss " + callId);
		
		data.setGet(true);
		return data;
	}

	@Override
	protected ResultParser createParser() {
		return new GetCallDetailParser();
	}
	
	
	public static class GetCallDetailParser extends BaseHttpParser{

		@Override
		protected Object parseBody(String jsonString) {
			CallResponse callResponse = null;
			// Only a null body short-circuits to null; any other text goes to the mapper.
			if( jsonString != null ){
				callResponse = GsonProvider.getGson().fromJson(jsonString, CallResponse.class);
			}
			return callResponse;
		}

		@Override
		protected Object parseFakeBody(String jsonString) {
			return null;
		}

		@Override
		protected ResultParser createParser() {
			return null;
		}
		
	}
	
	public static class CallResponse{
		private Call xluservo;

		public Call getXluservo() {
			return xluservo;
		}

		public void setXluservo(Call xluservo) {
			this.xluservo = xluservo;
		}
		
		
	}

}
