/*
 * Posts a single trendsid to the DYNAMIC_DEL endpoint. The parser returns null from every
 * override, so no object is built from the reply.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 删除一条动态；回复只看 status。
 */
public class DynamicDelRequest extends RequestTask {

	private String trendsid;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.DYNAMIC_DEL);
		// Only the post id is sent; no userid goes with this request.
		data.addPostParam("trendsid", trendsid);
		data.setGet(false);
		return data;
	}

	public DynamicDelRequest(String trendsid) {
		this.trendsid = trendsid;
	}

	@Override
	protected ResultParser createParser() {
		return new DynamicDelParser();
	}

	public static class DynamicDelParser extends BaseHttpParser {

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
