/*
 * Posts a request naming a sender (id and name) and a receiver (id and name) to the HOOKEDUP
 * address. Its parser builds no response object: parseBody, parseFakeBody and createParser each
 * return null, whatever the body holds.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

public class GouDaRequest extends RequestTask {
	
	private String userid;
	private String username;
	private String receiveuserid;
	private String receiveusername;
	
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.HOOKEDUP);
		// All four values are posted without an emptiness check, so a null id or name is passed on
		// as it is to addPostParam.
		data.addPostParam("userid", userid);
		data.addPostParam("username", username);
		data.addPostParam("receiveuserid", receiveuserid);
		data.addPostParam("receiveusername", receiveusername);
		data.setGet(false);
		return data;
	}


	public GouDaRequest(String userid, String username, String receiveuserid,
			String receiveusername) {
		super();
		this.userid = userid;
		this.username = username;
		this.receiveuserid = receiveuserid;
		this.receiveusername = receiveusername;
	}


	@Override
	protected ResultParser createParser() {
		return new GouDaoParser();
	}
	
	
	
	public static class GouDaoParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			return null;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

		@Override
		protected ResultParser createParser() {
			return null;
		}

	}

}
