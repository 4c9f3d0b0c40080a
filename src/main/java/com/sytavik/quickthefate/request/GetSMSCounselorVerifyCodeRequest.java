/*
 * Requests an SMS verification code. createSendData posts phone, code and verifycodetype to the
 * GET_COUNSELORVERIFY_CODE path, and createParser returns a static parser that maps the reply into
 * GetSMSCounselorVerifyCodeResponse.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;

/**
 * 获取短信验证码请求
 */
public class GetSMSCounselorVerifyCodeRequest extends RequestTask {
	private String phone;
	private String code;
	private String verifycodetype;
	
	/**
	 * All three values are stored as given, and verifycodetype is a free string chosen by the
	 * caller.
	 */
	public GetSMSCounselorVerifyCodeRequest(String phone,String code,String verifycodetype){
		this.phone = phone;
		this.code = code;
		this.verifycodetype = verifycodetype;
	}
	
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.GET_COUNSELORVERIFY_CODE);

		data.addPostParam("phone", phone);
		data.addPostParam("code", code);
		data.addPostParam("verifycodetype", verifycodetype);
		data.setGet(false);
		
		return data;
	}

	@Override
	protected ResultParser createParser() {
		return new GetSMSCounselorVerifyCode();
	}
	
	
	public static class GetSMSCounselorVerifyCode extends BaseHttpParser{

		@Override
		protected Object parseBody(String jsonString) {
			GetSMSCounselorVerifyCodeResponse response = null;
			// A null body gives null; otherwise the result is an object with no fields.
			if( jsonString != null ){
				response = GsonProvider.getGson().fromJson(jsonString, GetSMSCounselorVerifyCodeResponse.class);
			}
			return response;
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
	
	/**
	 * This class has no fields, so whatever the reply contains is dropped during mapping. A
	 * non-null instance shows only that the body was parsed.
	 */
	public static class GetSMSCounselorVerifyCodeResponse{
		
	}

}
