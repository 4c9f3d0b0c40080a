/*
 * Loads one post by posting a trendsid and a userid to DYNAMIC_DETAIL. Gson reads the reply into a
 * DynamicDetailResponse, whose trendsvo field holds the DynamicDetailVo.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.DynamicDetailVo;

/**
 * 动态详情，带评论和点赞列表。
 */
public class DynamicDetailRequest extends RequestTask {

	private String trendsid;
	private String userid;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.DYNAMIC_DETAIL);
		data.addPostParam("trendsid", trendsid);
		data.addPostParam("userid", userid);
		data.setGet(false);
		return data;
	}

	public DynamicDetailRequest(String trendsid, String userid) {
		this.trendsid = trendsid;
		this.userid = userid;
	}

	@Override
	protected ResultParser createParser() {
		return new DynamicDetailParser();
	}

	public static class DynamicDetailParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			// A null body gives null. The JSON key must be spelled trendsvo to fill the field,
			// because Gson matches keys to field names.
			DynamicDetailResponse response = null;
			if (body != null) {
				response = GsonProvider.getGson().fromJson(body,
						DynamicDetailResponse.class);
			}
			return response;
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

	public static class DynamicDetailResponse {
		private DynamicDetailVo trendsvo;

		public DynamicDetailVo getTrendsvo() {
			return trendsvo;
		}

	}
}
