/*
 * Queries the latest charm evaluation that one user left for another. It uses a GET request that
 * puts userid and otherid in the query string. The parser overrides parser() to read the JSON
 * envelope itself and keeps the data field as a plain string.
 */
package com.sytavik.quickthefate.request;

import android.text.TextUtils;

import com.common.Log.Logger;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResponseResult;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryLastCharmRequest extends RequestTask {
	private String userid;
	private String otherid;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.QUERY_LAST_CHARM_COMMENT);
		data.addGetParam("userid", userid);
		data.addGetParam("otherid", otherid);
		// setGet(true) goes with addGetParam: getUrl puts these pairs in the query string, not in
		// a post body, when isAppUrl() holds.
		data.setGet(true);
		return data;
	}

	public QueryLastCharmRequest(final String userid, final String otherid) {
		this.userid = userid;
		this.otherid = otherid;
	}

	@Override
	protected ResultParser createParser() {
		return new QueryLastCharmEvaluationParser();
	}

	public static class QueryLastCharmEvaluationParser extends BaseHttpParser {

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			Logger.debugCaller("------------>" + body);
			return body;
		}

		public String data;

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

		@Override
		protected ResponseResult parser(String body) {
			ResponseResult result = new ResponseResult();
			// Preset to 5004, so any JSON failure leaves this code in place, including a missing
			// status or data key.
			result.setStatus(5004);
			try {
				JSONObject resp = new JSONObject(body);
				if (resp != null) {
					result.setStatus(resp.getInt("status"));
					result.setMsg(resp.optString("msg", ""));
					String data = resp.get("data") == JSONObject.NULL ? "" : resp.getString("data");
					if (!TextUtils.isEmpty(data)) {
						result.setData(data);
						// A non-empty data string forces status 0, whatever the server sent. For
						// example, {"status":1,"data":"abc"} ends with status 0 and data abc,
						// while {"status":1,"data":null} keeps status 1 and sets no data.
						result.setStatus(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result.setStatus(5004);
			}
			return result;
		}
	}
}
