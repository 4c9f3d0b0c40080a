/*
 * Changes one user's attention on another by posting both users' ids and names plus a type code to
 * the UPDATE_ME_ATTENTIONPEOPLE endpoint. This class defines no type values, so the caller passes
 * the server's code directly. UpdateMeAttentionPeopleParser returns null for every body, so
 * nothing from the reply is read.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

public class UpdateMeAttentionPeopleRequest extends RequestTask{

	private String userid;
	private String username;
	private String receiveuserid;
	private String receiveusername;
	private String type;
	
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.UPDATE_ME_ATTENTIONPEOPLE);
		
		data.addPostParam("userid", userid);
		data.addPostParam("username", username);
		data.addPostParam("receiveuserid", receiveuserid);
		data.addPostParam("receiveusername", receiveusername);
		data.addPostParam("type", type);
		
		data.setGet(false);
		return data;
	}
	
	/**
	 * All five values are Strings taken in a fixed order (own id, own name, target id, target
	 * name, type), so swapped arguments would not be caught at compile time.
	 */
	public UpdateMeAttentionPeopleRequest(String userid,String username,String receiveuserid,String receiveusername,String type){
		this.userid = userid;
		this.username = username;
		this.receiveuserid = receiveuserid;
		this.receiveusername = receiveusername;
		this.type = type;
	}
	
	@Override
	protected ResultParser createParser() {
		return new UpdateMeAttentionPeopleParser();
	}
	
	public static class UpdateMeAttentionPeopleParser extends BaseHttpParser{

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
