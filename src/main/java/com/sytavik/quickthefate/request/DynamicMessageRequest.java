/*
 * Fetches a user's post notifications in one POST that carries only userid, sent to the
 * DYNAMIC_MESSAGE path appended to URL_BASE. The static nested parser turns the body into
 * DynamicMessageResponse, whose only content is a list of DynamicMessage.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.DynamicMessage;

import java.util.List;

/**
 * 个人动态消息
 */
public class DynamicMessageRequest extends RequestTask{
	
	private String userid;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE+ QuickTheFateRequestData.DYNAMIC_MESSAGE);
		data.addPostParam("userid", userid);
		data.setGet(false);
		
		return data;
	}
	
	public DynamicMessageRequest(String userid) {
		this.userid = userid;
	}

	@Override
	protected ResultParser createParser() {
		return new DynamicMessageParser();
	}
	
	
	public static class DynamicMessageParser extends BaseHttpParser{

		@Override
		protected Object parseBody(String jsonString) {
			DynamicMessageResponse response = null;
			// Only null is screened here, so an empty string still goes to the mapper. The list
			// parsers in the other files use TextUtils.isEmpty instead.
			if( jsonString != null ){
				response = GsonProvider.getGson().fromJson(jsonString, DynamicMessageResponse.class);    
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
	
	public static class DynamicMessageResponse{
		
		/**
		 * Unlike the paged list replies, there is no hasMore flag beside this list, and the
		 * request sends no page number.
		 */
		private List<DynamicMessage> list;

		public List<DynamicMessage> getList() {
			return list;
		}

		public void setList(List<DynamicMessage> list) {
			this.list = list;
		}

		
	}

}
