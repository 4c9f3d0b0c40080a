/*
 * Asks whether two users block each other. createSendData posts userid and othersid to the
 * GET_CONTROL_STATUS path, and the static parser from createParser maps the reply into
 * GetControlStatusResponse. The answer sits in its single ControlStatusVo field, which callers
 * read through getControlstatusvo.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.ControlStatusVo;

/**
 * 查看是否相互屏蔽请求
 */
public class GetControlStatusRequest extends RequestTask {
	private String userid;
	private String othersid;
	
	public GetControlStatusRequest(String userid,String othersid){
		this.userid = userid;
		this.othersid = othersid;
	}
	
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.GET_CONTROL_STATUS);
		data.addPostParam("userid", userid);
		data.addPostParam("othersid", othersid);
		data.setGet(false);
		
		return data;
	}

	@Override
	protected ResultParser createParser() {
		// Despite its name, GetUserParser produces a GetControlStatusResponse.
		return new GetUserParser();
	}
	
	
	public static class GetUserParser extends BaseHttpParser{

		@Override
		protected Object parseBody(String jsonString) {
			GetControlStatusResponse response = null;
			// A null body returns null, but an empty string is still passed to the mapper.
			if( jsonString != null ){
				response = GsonProvider.getGson().fromJson(jsonString, GetControlStatusResponse.class);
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
	
	public static class GetControlStatusResponse{
		/**
		 * This stays null when the mapper finds no matching object, since nothing here sets a
		 * default.
		 */
		private ControlStatusVo controlstatusvo;
		
		public ControlStatusVo getControlstatusvo() {
			return controlstatusvo;
		}

		public void setControlstatusvo(ControlStatusVo controlstatusvo) {
			this.controlstatusvo = controlstatusvo;
		}

	}
}
