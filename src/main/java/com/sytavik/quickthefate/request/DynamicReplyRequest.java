/*
 * Posts a comment on a post, or a reply to another user's comment, to saveTrendsReplis.do and
 * reads back a status code and message. The four-argument constructor covers a comment on the post
 * itself; the six-argument one also names the user being replied to. createSendData sends all six
 * fields in either case, and the inner parser maps and logs the reply.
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
 * 发表动态评论
 */
public class DynamicReplyRequest extends RequestTask {
	private String userid;    //用户Id
	private String username;   // 用户名
	private String content;   // 回复内容
	private String belongid;   // 所属动态Id
	private String receiveuserid;  // 接收用户Id
	private String receiveusername;  //接收用户名
	
	/**
	 * This constructor leaves receiveuserid and receiveusername null, yet createSendData still
	 * adds both keys. What goes out for them depends on how addPostParam treats null.
	 */
	public DynamicReplyRequest(String userid, String username, String content, String belongid){    // 回复动态
		this.userid = userid;
		this.username = username;
		this.content = content;
		this.belongid = belongid;
	}
	
	/**
	 * Content and belongid come before the receiving user here, for example (uid, name, text,
	 * postId, targetUid, targetName).
	 */
	public DynamicReplyRequest(String userid, String username, String content, String belongid, String receiveuserid, String receiveusername){   // 回复评论
		this.userid = userid;
		this.username = username;
		this.receiveuserid = receiveuserid;
		this.receiveusername = receiveusername;
		this.content = content;
		this.belongid = belongid;
	}

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE + "xluserTrends!saveTrendsReplis.do");
		data.addPostParam("userid", userid);
		data.addPostParam("username", username);
		data.addPostParam("receiveuserid", receiveuserid);
		data.addPostParam("receiveusername", receiveusername);
		data.addPostParam("content", content);
		data.addPostParam("belongid", belongid);
		data.setGet(false);
		return data;
	}

	@Override
	protected ResultParser createParser() {
		return new DynamicReplyParser();
	}
	
	class DynamicReplyParser extends BaseHttpParser{
		@Override
		protected Object parseBody(String jsonString) {
			// A null or empty body returns null without parsing or logging.
			if (!TextUtils.isEmpty(jsonString)) {
				DynamicReplyResponse response = GsonProvider.getGson().fromJson(jsonString, DynamicReplyResponse.class);
				// Logging runs before the null check, so a null result is logged as the text
				// "null" through string concatenation.
				Logger.debug("morgan", "评论动态返回结果："+response);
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
	
	public static class DynamicReplyResponse{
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
