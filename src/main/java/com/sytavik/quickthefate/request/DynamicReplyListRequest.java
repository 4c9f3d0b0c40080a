/*
 * Declares the request, parser and response types for the comment list under a post.
 * createSendData and createParser both return null, and the inner parser's parseBody returns null
 * for any body.
 */
package com.sytavik.quickthefate.request;

import android.text.TextUtils;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 动态列表中对动态的评论List
 */
public class DynamicReplyListRequest extends RequestTask {

	@Override
	protected HttpRequest2 createSendData() {
		return null;
	}

	@Override
	protected ResultParser createParser() {
		return null;
	}
	
	
	class DynamicReplyListParser extends BaseHttpParser{

		@Override
		protected Object parseBody(String jsonString) {
			TextUtils.isEmpty(jsonString);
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
	
    public static class DynamicReplyListResponse{
		
	}
}
