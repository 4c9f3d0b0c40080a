/*
 * Posts a userid and an imageid to the URL_DELETE_IMAGE endpoint. The parser builds nothing from
 * the reply, since each override returns null.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 删除相册中的一张图片；回复只看 status。
 */
public class DeleteImageRequest extends RequestTask {

	private String userid;
	private String imageid;

	@Override
	protected HttpRequest2 createSendData() {
		// Unlike the other requests here, this address is built on URL_BASETP rather than
		// URL_BASE. Switching it to the other base would send it to a different host or path.
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASETP
						+ QuickTheFateRequestData.URL_DELETE_IMAGE);
		data.addPostParam("userid", userid);
		data.addPostParam("imageid", imageid);
		data.setGet(false);
		return data;
	}

	public DeleteImageRequest(String userid, String imageid) {
		this.userid = userid;
		this.imageid = imageid;
	}

	@Override
	protected ResultParser createParser() {
		return new DeleteImageParser();
	}

	public static class DeleteImageParser extends BaseHttpParser {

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
