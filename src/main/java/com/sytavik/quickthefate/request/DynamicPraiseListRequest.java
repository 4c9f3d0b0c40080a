/*
 * Posts the liker, the post owner and the post id to the queryTrendsBestList endpoint and reads
 * back a status code and message. createSendData copies the five constructor fields into post
 * parameters. createParser returns an inner parser that maps the body into DynamicPriaseResponse
 * and logs it under the "morgan" tag.
 */
package com.sytavik.quickthefate.request;

import android.text.TextUtils;

import com.common.Log.Logger;
import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 点赞数据
 */
public class DynamicPraiseListRequest extends RequestTask {
	private String userid;
	private String username;
	private String receiveuserid;
	private String receiveusername;
	private String belongid;
	/**
	 * Every argument is stored and later sent as given, including null ones, and nothing here
	 * checks them.
	 */
	public DynamicPraiseListRequest(String userid, String username, String receiveuserid, String receiveusername, String belongid){
		this.userid = userid;
		this.username = username;
		this.receiveuserid = receiveuserid;
		this.receiveusername = receiveusername;
		this.belongid = belongid;
	}
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE + "xluserTrends!queryTrendsBestList.do");
		data.addPostParam("userid", userid);
		data.addPostParam("username", username);
		data.addPostParam("receiveuserid", receiveuserid);
		data.addPostParam("receiveusername", receiveusername);
		data.addPostParam("belongid", belongid);
		data.setGet(false);
		return data;
	}

	@Override
	protected ResultParser createParser() {
		return new DynamicPraiseParser();
	}
	
	class DynamicPraiseParser extends BaseHttpParser{
		@Override
		protected Object parseBody(String jsonString) {
			// A null or empty body skips both parsing and logging and returns null. Logging
			// happens only for a non-null parsed result.
			if (!TextUtils.isEmpty(jsonString)) {
				DynamicPriaseResponse response = GsonProvider.getGson().fromJson(jsonString, DynamicPriaseResponse.class);
				if(response != null){
					Logger.debug("morgan", "点赞操作结果："+ response.toString());
					return response;
				}
			}
			return null;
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
	
	/**
	 * This is this class's own response type. It is separate from the same-named
	 * DynamicPriaseResponse nested in DynamicPraiseRequest and DynamicPriaseRequest, so import the
	 * outer class to get the right one.
	 */
	public static class DynamicPriaseResponse{
		private int status;
		private String msg;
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
	}
}
