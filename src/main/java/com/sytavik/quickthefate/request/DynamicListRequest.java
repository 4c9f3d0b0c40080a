/*
 * Builds a paged POST request for a list of posts and parses the reply into a hasMore flag plus a
 * list of DynamicVo. createSendData assembles the form from the constructor's fields, and
 * createParser supplies an inner parser whose parseBody maps the JSON into DynamicListRespone. The
 * two constructors differ only in whether otherid is set, and that decides whether the otherid
 * parameter is sent.
 */
package com.sytavik.quickthefate.request;

import android.text.TextUtils;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.DynamicVo;

import java.util.ArrayList;
import java.util.List;

public class DynamicListRequest extends RequestTask {
	
	private String userid;
	private String otherid;
	private String pageno;
	/**
	 * Nothing in this class reassigns it, so every page asks for "20" items.
	 */
	private String pageSize = DEFAULT_PAGE_SIZE;
	private String flag;
	
	public static final String DEFAULT_PAGE_SIZE = "20";
	/**
	 * These are integer codes 0 to 3, but flag is a String, so a code must be turned into text
	 * first, such as "2" for DYNAMIC_FRIEND.
	 */
	public static final int DYNAMIC_ANYONE = 0;
	public static final int DYNAMIC_SELF = 1;
	public static final int DYNAMIC_FRIEND = 2;
	public static final int DYNAMIC_OTHERS = 3;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE + "xluserTrends!queryTrendsPage.do");
		data.addPostParam("userid", userid);
		data.addPostParam("pageno", pageno);
		data.addPostParam("pageSize", pageSize);
		data.addPostParam("flag", flag);
		// The three-argument constructor leaves otherid null, so own-page requests carry no
		// otherid key.
		if(!TextUtils.isEmpty(otherid)){
			data.addPostParam("otherid", otherid);
		}
		data.setGet(false);
		return data;
	}
	
	/**
	 * 自己主页传递的参数
	 * @param userid 我的uid
	 * @param pageno 页码
	 * @param flag   类型
	 */
	public DynamicListRequest(String userid, String pageno, String flag) {
		this.userid = userid;
		this.pageno = pageno;
		this.flag = flag;
	}
	
	/**
	 * 别人的页面传递的参数
	 * @param userid  我的uid
	 * @param otherid  他人的id
	 * @param pageno  页码
	 * @param flag    类型
	 */
	public DynamicListRequest(String userid, String otherid, String pageno, String flag){
		this.userid = userid;
		this.otherid = otherid;
		this.pageno = pageno;
		this.flag = flag;
	}

	@Override
	protected ResultParser createParser() {
		return new DynamicListParser();
	}
	
	class DynamicListParser extends BaseHttpParser{
		@Override
		protected Object parseBody(String jsonString) {
			// TextUtils.isEmpty covers both null and "", so either one returns null without
			// calling the mapper. A null from fromJson also falls through to the same null return.
			if (!TextUtils.isEmpty(jsonString)) {
				DynamicListRespone response = GsonProvider.getGson().fromJson(jsonString, DynamicListRespone.class);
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
	
	public static class DynamicListRespone{
		private boolean hasMore;
		private List<DynamicVo> list;
		public boolean isHasMore() {
			return hasMore;
		}
		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}
		public List<DynamicVo> getList() {
			return list;
		}
		public void setList(ArrayList<DynamicVo> list) {
			this.list = list;
		}
	}
}
