/*
 * Blocks or unblocks another user. The sender's and receiver's ids and names, plus a type code,
 * are posted to the SHIELDING endpoint. The type chooses the action: SHIELD or CANCEL_SHIELD. The
 * nested parser returns null for both normal and fake bodies, so nothing is read from the reply.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 屏蔽，取消屏蔽
 */
public class ShieldingRequest extends RequestTask{

	/**
	 * These are the two values meant for the type field. The constructor does not check type, so
	 * any string given is posted as is.
	 */
	public static final String CANCEL_SHIELD = "31";//取消屏蔽
	public static final String SHIELD = "3";//屏蔽
	
	private String userid;
	private String username;
	private String receiveuserid;
	private String receiveusername;
	private String type;
	
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.SHIELDING);
		
		data.addPostParam("userid", userid);
		data.addPostParam("username", username);
		data.addPostParam("receiveuserid", receiveuserid);
		data.addPostParam("receiveusername", receiveusername);
		data.addPostParam("type", type);
		
		data.setGet(false);
		return data;
	}
	
	/**
	 * The caller's id and name come first, then those of the user being blocked or unblocked, then
	 * type.
	 */
	public ShieldingRequest(String userid,String username,String receiveuserid,String receiveusername,String type){
		this.userid = userid;
		this.username = username;
		this.receiveuserid = receiveuserid;
		this.receiveusername = receiveusername;
		this.type = type;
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
