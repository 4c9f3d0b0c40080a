/*
 * Builds a paged GET query for system messages and turns the JSON reply into a list of message
 * items plus a more-pages flag. The constructor stores page, page size and user id, and
 * createSendData puts them as query parameters on the QUERY_SYS_MSG address. createParser supplies
 * the nested parser, whose parseBody maps the body onto XlUser4SysMsgResponse with the shared
 * Gson.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResponseResult;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Xluservo4ReceiveSysMsg;

import java.util.List;

public class GetSysMsgRequest extends RequestTask {

	private int page;
	private int pagesize;
	private String userid;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.QUERY_SYS_MSG);
		// page and pagesize are ints, so String.valueOf turns them into text; for example page 2
		// and pagesize 20 become "2" and "20".
		data.addGetParam("page", String.valueOf(page));
		data.addGetParam("pagesize", String.valueOf(pagesize));
		data.addGetParam("userid", userid);
		data.setGet(true);
		return data;
	}

	public GetSysMsgRequest(int page, int pagesize, String userid) {
		this.page = page;
		this.pagesize = pagesize;
		this.userid = userid;
	}

	@Override
	protected ResultParser createParser() {
		return new GetSysMsgParser();
	}

	public static class GetSysMsgParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			XlUser4SysMsgResponse response = null;
			// A null body gives a null result without calling Gson.
			if (body != null) {
				response = GsonProvider.getGson().fromJson(body,
						XlUser4SysMsgResponse.class);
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

	public static class XlUser4SysMsgResponse extends ResponseResult {
		private boolean hasMore;
		private List<Xluservo4ReceiveSysMsg> list;

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<Xluservo4ReceiveSysMsg> getList() {
			return list;
		}

		public void setList(List<Xluservo4ReceiveSysMsg> list) {
			this.list = list;
		}

	}
}
