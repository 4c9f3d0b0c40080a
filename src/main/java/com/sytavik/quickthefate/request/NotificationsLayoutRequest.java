/*
 * Posts a user id and an isreminded value to the reminder endpoint. The caller gets no parsed
 * payload from the reply, because the parser's parseBody returns null for every body.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

public class NotificationsLayoutRequest extends RequestTask {
   private String userid;
   private String isreminded;
   
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData requestData = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE + QuickTheFateRequestData.IS_REMINDED);
		
		requestData.addPostParam("userid",userid);
		// The isreminded value is sent exactly as given, and a null value drops the key from the
		// request.
		requestData.addPostParam("isreminded",isreminded);
		requestData.setGet(false);
		return requestData;
	} 
	public NotificationsLayoutRequest(String userid,String isreminded){
		this.userid = userid;
		this.isreminded= isreminded;
	}
	
	@Override
	protected ResultParser createParser() {
		return new UpdateFlowersParser();
	}
	
	public static class UpdateFlowersParser extends BaseHttpParser {
		
		@Override
		protected ResultParser createParser() {
			return null;
		}
		
		@Override
		protected Object parseBody(String body) {
			// Always null, whatever the body, so callers get no parsed object from this request.
			return null;
		}
		
		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
		
	}
}
