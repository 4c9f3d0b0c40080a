/*
 * Files a report against another user. The reporter's id and name, the reported user's id and
 * name, and free-text content are posted to the TO_REPORT endpoint. The nested parser, declared in
 * this class, returns null for every body, so no parsed object comes back from the reply.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

public class ToReportRequest extends RequestTask{

	private String userid;
	private String username;
	private String receiveuserid;
	private String receiveusername;
	private String content;
	
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.TO_REPORT);
		
		data.addPostParam("userid", userid);
		data.addPostParam("username", username);
		data.addPostParam("receiveuserid", receiveuserid);
		data.addPostParam("receiveusername", receiveusername);
		data.addPostParam("content", content);
		
		data.setGet(false);
		return data;
	}
	
	/**
	 * The reporter comes first, then the reported user, then the content. All five values are
	 * posted exactly as given, with no check for null or empty.
	 */
	public ToReportRequest(String userid,String username,String receiveuserid,String receiveusername,String content){
		this.userid = userid;
		this.username = username;
		this.receiveuserid = receiveuserid;
		this.receiveusername = receiveusername;
		this.content = content;
	}
	
	@Override
	protected ResultParser createParser() {
		return new UpdateFlowersParser();
	}
	
	public static class UpdateFlowersParser extends BaseHttpParser{

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String data) {
			return null;
		}

		@Override
		protected Object parseFakeBody(String data) {
			return null;
		}
		
	}
}
