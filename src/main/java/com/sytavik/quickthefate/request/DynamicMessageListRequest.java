/*
 * Requests one page of the latest replies for a user and parses the reply into a hasMore flag and
 * a list of DynamicMessageVo. The constructor stores userid and pageno, createSendData posts them,
 * and createParser returns the inner parser that maps the body into DynamicMessageListResponse.
 */
package com.sytavik.quickthefate.request;

import android.text.TextUtils;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.DynamicMessageVo;

import java.util.List;

/**
 * 个人动态消息：最新回复列表
 */
public class DynamicMessageListRequest extends RequestTask {
	
	private String userid;
	private String pageno;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE + "xluserTrends!getTrendsInfoList.do?");
		data.addPostParam("userid", userid);
		data.addPostParam("pageno", pageno);
		// setGet(false) keeps this a POST, so userid and pageno go as post parameters.
		data.setGet(false);
		return data;
	}
	
	public DynamicMessageListRequest(String userid, String pageno) {
		this.userid = userid;
		this.pageno = pageno;
	}

	@Override
	protected ResultParser createParser() {
		return new DynamicMessageListParser();
	}
	
	class DynamicMessageListParser extends BaseHttpParser{
		@Override
		protected Object parseBody(String jsonString) {
			// A null or empty body returns null without touching the mapper.
			if (!TextUtils.isEmpty(jsonString)) {
				DynamicMessageListResponse response = GsonProvider.getGson().fromJson(jsonString, DynamicMessageListResponse.class);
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
	
	public static class DynamicMessageListResponse{
		private boolean hasMore;
		private List<DynamicMessageVo> list;
		public boolean isHasMore() {
			return hasMore;
		}
		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}
		public List<DynamicMessageVo> getList() {
			return list;
		}
		public void setList(List<DynamicMessageVo> list) {
			this.list = list;
		}
		@Override
		public String toString() {
			// The list prints through its own toString, for example "DynamicMessageListResponse
			// [hasMore=true, list=[...]]".
			return "DynamicMessageListResponse [hasMore=" + hasMore + ", list="
					+ list + "]";
		}
		
	}
}
