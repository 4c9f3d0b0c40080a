/*
 * Fetches contact data for one user. The userid is posted to the GET_CONTRACT endpoint, and
 * TheContactRemindParser maps the JSON reply into a ContractPeoplevoResponse that wraps one
 * ContractPeoplevo. The request is fixed at construction; createSendData reads only the stored
 * userid.
 */
package com.sytavik.quickthefate.request;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.ContractPeoplevo;

public class TheContactRemindRequest extends RequestTask{

	private String userid;
	
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.GET_CONTRACT);
		data.addPostParam("userid", userid);
		data.setGet(false);
		return data;
	}
	
	public TheContactRemindRequest(String userid){
		this.userid = userid;
	}
	
	@Override
	protected ResultParser createParser() {
		return new TheContactRemindParser();
	}
	
	public static class TheContactRemindParser extends BaseHttpParser{

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String data) {
			// A null body yields null. Otherwise Gson fills the response from the contractpeoplevo
			// key, whose spelling must match the field name for the value to be read.
			ContractPeoplevoResponse contractPeoplevoResponse = null;
			if (data != null){
				contractPeoplevoResponse = GsonProvider.getGson().fromJson(data, ContractPeoplevoResponse.class);
			}
			
			return contractPeoplevoResponse;
		}

		@Override
		protected Object parseFakeBody(String data) {
			return null;
		}
		
	}
	
	public static class ContractPeoplevoResponse{
		/**
		 * Stays null when the reply has no contractpeoplevo key, so readers of getContractpeoplevo
		 * must allow for null.
		 */
		private ContractPeoplevo contractpeoplevo;

		public ContractPeoplevo getContractpeoplevo() {
			return contractpeoplevo;
		}

		public void setContractpeoplevo(ContractPeoplevo contractpeoplevo) {
			this.contractpeoplevo = contractpeoplevo;
		}
		
	}
}
