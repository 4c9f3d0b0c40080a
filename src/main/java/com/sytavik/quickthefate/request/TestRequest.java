/*
 * Posts one filelist string to a trends-save path on URL_BASE2, the second base URL, instead of
 * URL_BASE. TestParser returns null for every body, so no part of the reply reaches the caller.
 */
package com.sytavik.quickthefate.request;

import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

public class TestRequest extends RequestTask{

	private String filelist;
	
	
	@Override
	protected HttpRequest2 createSendData() {
		// The path is written inline here rather than taken from a QuickTheFateRequestData
		// constant, so changing it means editing this literal.
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE2+"xluserTrends!saveXluserTrends.do");
		data.addPostParam("filelist", filelist);
		data.setGet(false);
		return data;
	}
	
	public TestRequest(String filelist){
		this.filelist = filelist;
	}
	
	@Override
	protected ResultParser createParser() {
		return new TestParser();
	}
	
	public static class TestParser extends BaseHttpParser{

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String data) {
			return null;
		}

		@Override
		protected Object parseFakeBody(String data) {
			return null;
		}
		
	}
}
