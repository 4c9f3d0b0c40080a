/*
 * Publishes a post. The constructor captures the author, text, place, image value and coordinates
 * as strings, createSendData posts them to saveXluserTrends.do, and createParser returns a static
 * parser that maps the reply into the empty DynamicPublishResponse. A second nested type,
 * DynamicPublishImageResponse, has its own static parse for a reply carrying status, msg and a
 * data string.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 动态发布
 */
public class DynamicPublishRequest extends RequestTask {
	private String userid;
	private String username;
	private String content;
	private String trendslocal;
	/**
	 * createSendData sends this value under the plural key "imageurls", not under the field's
	 * name.
	 */
	private String imageurl;
	/**
	 * Latitude and longitude pass through as text, so their format is whatever the caller
	 * supplies.
	 */
	private String latitude;
	private String longitude;
	

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE + "xluserTrends!saveXluserTrends.do");
		data.addPostParam("userid", userid);
		data.addPostParam("username", username);
		data.addPostParam("content", content);
		data.addPostParam("trendslocal", trendslocal);
		data.addPostParam("imageurls", imageurl);
		data.addPostParam("latitude", latitude);
		data.addPostParam("longitude", longitude);
		data.setGet(false);
		return data;
	}
	
	public DynamicPublishRequest(String userid, String username, String content, String trendslocal, String imageurl, String latitude, String longitude){
		this.userid = userid;
		this.username = username;
		this.content = content;
		this.trendslocal = trendslocal;
		this.imageurl = imageurl;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	@Override
	protected ResultParser createParser() {
		return new DynamicPublishParser();
	}
	
	public static class DynamicPublishParser extends BaseHttpParser{

		@Override
		protected Object parseBody(String jsonString) {
			DynamicPublishResponse response = null;
			// Only null is screened. The returned object has no fields, so a caller can learn only
			// whether parsing gave a non-null result.
			if( jsonString != null ){
				response = GsonProvider.getGson().fromJson(jsonString, DynamicPublishResponse.class);
			}
			return response;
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
	
	public static class DynamicPublishResponse{
	}
	
	public static class DynamicPublishImageResponse{
		private int status;
		private String msg;
		private String data;
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public String getData(){
			return data;
		}
		public void setData(String data){
			this.data = data;
		}
		/**
		 * Returns null for a null string and otherwise the mapped object. status, msg and data are
		 * taken from the given JSON by the mapper.
		 */
		public static DynamicPublishImageResponse parse(String jsonString){
			DynamicPublishImageResponse response = null;
			if( jsonString != null ){
				response = GsonProvider.getGson().fromJson(jsonString, DynamicPublishImageResponse.class);
			}
			return response;
		}
	}
}
