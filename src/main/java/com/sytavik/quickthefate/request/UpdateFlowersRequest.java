/*
 * Sends a flower count from one user to another on the UPDATE_FLOWERS endpoint, naming both users
 * by id and name. The nested parser returns null for every body, so nothing from the reply is
 * read.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

public class UpdateFlowersRequest extends RequestTask{

	private String userid;
	private String username;
	private String receiveuserid;
	private String receiveusername;
	/**
	 * Held and posted as a String, so the caller decides the number's text form; the code does no
	 * conversion or range check.
	 */
	private String flowerstotal;
	
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.UPDATE_FLOWERS);
		
		data.addPostParam("userid", userid);
		data.addPostParam("username", username);
		data.addPostParam("receiveuserid", receiveuserid);
		data.addPostParam("receiveusername", receiveusername);
		data.addPostParam("flowerstotal", flowerstotal);
		
		data.setGet(false);
		return data;
	}
	
	/**
	 * The sender's id and name come first, then the receiver's, then the count; the order must
	 * match these positions because all five are Strings.
	 */
	public UpdateFlowersRequest(String userid,String username,String receiveuserid,String receiveusername,String flowerstotal){
		this.userid = userid;
		this.username = username;
		this.receiveuserid = receiveuserid;
		this.receiveusername = receiveusername;
		this.flowerstotal = flowerstotal;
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
