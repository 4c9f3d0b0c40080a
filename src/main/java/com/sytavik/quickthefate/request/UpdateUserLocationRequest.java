/*
 * Sends a user's position to the server. userid, latitude and longitude are posted as strings to
 * an updateUserLatitudinal path joined to URL_BASE. The JSON reply is mapped into an
 * UpdateUserLocationResponse that holds a single msg string. createSendData reads only the three
 * values given to the constructor.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

public class UpdateUserLocationRequest extends RequestTask{

	private String userid;
	private String latitude;
	private String longitude;
	
	@Override
	protected HttpRequest2 createSendData() {
		// The path is an inline literal rather than a QuickTheFateRequestData constant, so it has
		// to be edited here if the endpoint moves.
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE+"xluserAndroid!updateUserLatitudinal.do");
		data.addPostParam("userid", userid);
		data.addPostParam("latitude", latitude);
		data.addPostParam("longitude", longitude);
		data.setGet(false);
		return data;
	}
	
	/**
	 * Coordinates arrive as Strings and are posted unchanged, so their format and precision are
	 * whatever the caller produced.
	 */
	public UpdateUserLocationRequest(String userid,String latitude,String longitude){
		this.userid = userid;
		this.latitude = latitude;
		this.longitude =  longitude;
	}
	
	@Override
	protected ResultParser createParser() {
		return new UpdateUserLocationParser();
	}
	
	public static class UpdateUserLocationParser extends BaseHttpParser{

		/**
		 * The return type is narrowed to UpdateUserLocationParser, which Java allows because it is
		 * a subtype of ResultParser; the method still returns null.
		 */
		@Override
		protected UpdateUserLocationParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String data) {
			// A null body gives null. Otherwise Gson reads the msg key into a new
			// UpdateUserLocationResponse.
			UpdateUserLocationResponse updateUserLocationResponse = null;
			if (data != null){
				updateUserLocationResponse = GsonProvider.getGson().fromJson(data, UpdateUserLocationResponse.class);
			}
			
			return updateUserLocationResponse;
		}

		@Override
		protected Object parseFakeBody(String data) {
			return null;
		}
		
	}
	
	public static class UpdateUserLocationResponse{
		/**
		 * Stays null when the reply has no msg key.
		 */
		private String msg;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
		
		
	}
}
