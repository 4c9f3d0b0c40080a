/*
 * Loads one user's profile data. The user id is posted to the my-info endpoint, and Gson maps the
 * reply body onto ContractPeoplevoResponse, whose single field holds the profile object.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.ContractPeoplevo;

public class MyInfoRequest extends RequestTask {
	private String userid;

	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData requestData = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE + QuickTheFateRequestData.MY_INFO);

		// addPostParam drops a null userid, which leaves the post body empty.
		requestData.addPostParam("userid", userid);
		requestData.setGet(false);
		return requestData;
	}

	public MyInfoRequest(String userid) {
		this.userid = userid;

	}

	@Override
	protected ResultParser createParser() {
		return new MyInfoParser();
	}

	public static class MyInfoParser extends BaseHttpParser {

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			ContractPeoplevoResponse result = null;
			// A null body short-circuits to a null result, so Gson never sees a null string.
			if (body != null) {
				result = GsonProvider.getGson().fromJson(body, ContractPeoplevoResponse.class);
			}
			return result;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	/**
	 * The field name must match the JSON key exactly for Gson to fill it; otherwise
	 * getContractpeoplevo returns null.
	 */
	public static class ContractPeoplevoResponse {
		private ContractPeoplevo contractpeoplevo;

		public ContractPeoplevo getContractpeoplevo() {
			return contractpeoplevo;
		}

		public void setContractpeoplevo(ContractPeoplevo contractpeoplevo) {
			this.contractpeoplevo = contractpeoplevo;
		}

	}
}
