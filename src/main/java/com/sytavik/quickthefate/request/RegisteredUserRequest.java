/*
 * Registers a new user and reads back the created account. The constructor's nine values and four
 * fixed profile values become POST parameters on the GET_REGISTERED_USER endpoint. The JSON reply
 * is parsed into a RegisteredUserResponse that wraps one Xluservo. createSendData reads only
 * fields set in the constructor, so the request is fully fixed once the object is built.
 */
package com.sytavik.quickthefate.request;

import android.text.TextUtils;

import com.common.json.GsonProvider;
import com.common.net.HttpRequest2;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Xluservo;

public class RegisteredUserRequest extends RequestTask{

	
	private String invitationcode;
	private String username;
	private String sex;
	private String area;
	private String birthday;
	private String password;
	private String mobile;
	private String verifycode;
	private String headimage;
	
	@Override
	protected HttpRequest2 createSendData() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(QuickTheFateRequestData.URL_BASE+QuickTheFateRequestData.GET_REGISTERED_USER);
		// The invitation code is optional: when it is null or empty, TextUtils.isEmpty makes the
		// code leave it out of the request entirely. Every other field below is added
		// unconditionally.
		if (!TextUtils.isEmpty(invitationcode)){
			data.addPostParam("invitationcode", invitationcode);
		}
		data.addPostParam("username", username);
		data.addPostParam("sex", sex);
		data.addPostParam("area", area);
		data.addPostParam("birthday", birthday);
		data.addPostParam("password", password);
		data.addPostParam("mobile", mobile);
		data.addPostParam("headimage", headimage);
		data.addPostParam("verifycode", verifycode);
		// Fixed starting values go with every registration: sgheight is sent as "0", and
		// feelingsstatus, economicstatus and hometown all get the same fixed text, so the caller
		// never supplies them.
		data.addPostParam("sgheight", "0");
		data.addPostParam("feelingsstatus", "未知");
		data.addPostParam("economicstatus", "未知");
		data.addPostParam("hometown", "未知");
		data.setGet(false);
		return data;
	}
	
	/**
	 * The argument order differs from the order in which parameters are added: invitationcode
	 * comes eighth and headimage ninth, so callers must follow this positional list.
	 */
	public RegisteredUserRequest(String username,String sex,String area,String birthday,String password,String mobile,String verifycode,String invitationcode,String headimage){
		this.invitationcode = invitationcode;
		this.username = username;
		this.sex = sex;
		this.area = area;
		this.birthday = birthday;
		this.password = password;
		this.mobile = mobile;
		this.verifycode = verifycode;
		this.headimage = headimage;
	}
	
	@Override
	protected ResultParser createParser() {
		return new RegisteredUserParser();
	}
	
	public static class RegisteredUserParser extends BaseHttpParser{

		@Override
		protected ResultParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String data) {
			// A null body gives null. Otherwise Gson reads the xluservo key of the reply into a
			// new RegisteredUserResponse.
			RegisteredUserResponse getWaitPayAndSendProdsResponse = null;
			if (data != null){
				getWaitPayAndSendProdsResponse = GsonProvider.getGson().fromJson(data, RegisteredUserResponse.class);
			}
			
			return getWaitPayAndSendProdsResponse;
		}

		@Override
		protected Object parseFakeBody(String data) {
			return null;
		}
		
	}
	
	public static class RegisteredUserResponse{
		/**
		 * Filled by Gson from the xluservo key; it stays null when the reply lacks that key.
		 */
		private Xluservo xluservo;

		public Xluservo getXluservo() {
			return xluservo;
		}

		public void setXluservo(Xluservo xluservo) {
			this.xluservo = xluservo;
		}
		
	}
}
