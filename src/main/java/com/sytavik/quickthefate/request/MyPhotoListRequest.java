/*
 * Requests the photo album entries that belong to an owner id, filtered by a type string.
 * createSendData posts both values to the photo endpoint. MyPhotoListParser decodes the reply with
 * Gson into GetMyPhotoResponse, which holds a page of PhotoAlbum items, a hasMore flag and a
 * lastTime string.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.PhotoAlbum;

import java.util.List;

public class MyPhotoListRequest extends RequestTask {

	private String belongid;
	private String type;
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData requestData = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE + QuickTheFateRequestData.MY_PHOTO);
		// addPostParam silently omits a null belongid or type from the post body.
		requestData.addPostParam("belongid",belongid);
		requestData.addPostParam("type", type);
		requestData.setGet(false);
		return requestData;
	}
	@Override
	protected ResultParser createParser() {
		return new MyPhotoListParser();
	}
	
	public MyPhotoListRequest(String belongid, String type) {
		this.belongid = belongid;
		this.type = type;
	}

	public static class MyPhotoListParser extends BaseHttpParser {
		
		@Override
		protected ResultParser createParser() {
			return null;
		}
		
		@Override
		protected Object parseBody(String body) {
			// A null input gives a null result, not an empty page.
			GetMyPhotoResponse result = null;
			if (body != null) {
				result = GsonProvider.getGson().fromJson(body, GetMyPhotoResponse.class);
			}
			return result;
		}
		
		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
		
	}
	
	public static class GetMyPhotoResponse {

		private boolean hasMore;

		private List<PhotoAlbum> list;

		/**
		 * Kept as the raw string from the reply; nothing here parses it as a time.
		 */
		private String lastTime;

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<PhotoAlbum> getList() {
			return list;
		}

		public void setList(List<PhotoAlbum> list) {
			this.list = list;
		}

		public String getLastTime() {
			return lastTime;
		}

		public void setLastTime(String lastTime) {
			this.lastTime = lastTime;
		}

	}
}
