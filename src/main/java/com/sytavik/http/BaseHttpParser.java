/*
 * Turns an HTTP response stream into a ResponseResult. parse drains the stream, decodes it as
 * UTF-8 and passes the text to parser. parser either builds a fake result or reads a JSON envelope
 * and hands its "data" object to the subclass's parseBody. A read failure, a parse failure or a
 * null result ends as status 5004 with an empty message.
 */
package com.sytavik.http;

import com.common.Log.Logger;
import com.common.request.RequestTask;
import com.common.request.ResponseResult;
import com.common.request.ResultParser;
import com.common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpParser extends ResultParser {

	@Override
	public ResponseResult parse(InputStream in) {
		// Reads one byte at a time until read returns -1, so the whole body is buffered before it
		// is decoded and a multi-byte UTF-8 character is never split.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			while (true) {
				int v = in.read();
				if (v == -1)
					break;
				b.write(v);
			}
			byte[] buffer = b.toByteArray();
			String response = new String(buffer, "UTF-8");
			Logger.verbose("VSFinanceHttp", "response:" + response);
			ResponseResult parserResult = null;
			try {
				parserResult = parser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null result, from a caught exception or from a subclass, falls through to the 5004
			// result below.
			if (parserResult != null)
				return parserResult;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResponseResult result = new ResponseResult();
		result.setStatus(5004);
		result.setMsg("");
		return result;
	}

	@Override
	protected ResponseResult parser(String response) {
		ResponseResult result = null;
		if (RequestTask.fakeTest) {
			result = new ResponseResult();
			result.setStatus(0);
			result.setData(parseFakeBody(null));
		} else if (response.startsWith("local://")) {
			result = new ResponseResult();
			result.setStatus(0);
			Object d = parseFakeBody(response);
			result.setData(d);
		} else {
			result = new ResponseResult();
			// Starts as 5004, so a JSONException, such as a missing or non-integer "status",
			// leaves the failure code.
			result.setStatus(5004);
			try {
				JSONObject json = new JSONObject(response);
				if (json != null) {
					result.setStatus(json.getInt("status"));
					result.setMsg(json.optString("msg", ""));
					JSONObject obj = json.optJSONObject("data");
					// Non-empty "data" replaces the server status with 0. For example,
					// {"status":1,"data":{"a":2}} yields status 0, while {"status":1,"msg":"x"}
					// keeps status 1 with no data.
					if (obj != null && !StringUtils.isEmpty(obj.toString())) {
						Object d = parseBody(obj.toString());
						result.setData(d);
						// 数据解析成功，设置message状态为成功
						result.setStatus(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result.setStatus(5004);
			}

		}
		return result;

	}

	protected abstract Object parseBody(String response);

	protected abstract Object parseFakeBody(String response);

	@Override
	protected abstract ResultParser createParser();

}
