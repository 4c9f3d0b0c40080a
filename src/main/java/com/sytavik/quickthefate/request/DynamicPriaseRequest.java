/*
 * Posts the same five fields to the same updateTrendsBest.do endpoint as DynamicPraiseRequest, but
 * maps the reply into a status code and message instead of isClick. The inner parser logs the raw
 * body and returns the mapped DynamicPriaseResponse, or null for a null or empty body.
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
 * 动态点赞
 */
public class DynamicPriaseRequest extends RequestTask {
	private String userid;
	private String username;
	private String receiveuserid;
	private String receiveusername;
	private String belongid;
	/**
	 * The five values are stored unchecked. createSendData sends them in this order: userid,
	 * username, receiveuserid, receiveusername, belongid.
	 */
	public DynamicPriaseRequest(String userid, String username, String receiveuserid, String receiveusername, String belongid){
		this.userid = userid;
		this.username = username;
		this.receiveuserid = receiveuserid;
		this.receiveusername = receiveusername;
		this.belongid = belongid;
	}
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE + "xluserTrends!updateTrendsBest.do");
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
		return new DynamicPriaseParser();
	}
	
	class DynamicPriaseParser extends BaseHttpParser{
		@Override
		protected Object parseBody(String jsonString) {
			// Null and empty bodies return null before anything is logged.
			if (!TextUtils.isEmpty(jsonString)) {
				Logger.debug("morgan", "动态点赞结果："+ jsonString);
				DynamicPriaseResponse response = GsonProvider.getGson().fromJson(jsonString, DynamicPriaseResponse.class);
				if(response != null){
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
	 * This has the same shape as DynamicPraiseListRequest.DynamicPriaseResponse but is a separate
	 * nested type, so an instance of one cannot be cast to the other.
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
