/*
 * Builds the URL and form body for the requests in this package. Endpoint paths are static strings
 * that are appended to URL_BASE or another base, and every base is derived from URL_SERVER at
 * class load. A request puts post and get parameters into two Hashtables. getUrl then adds the get
 * pairs to the query string, and getData encodes the post pairs as the body; both go through
 * params2String. clearUrl empties both tables and the URL.
 */
package com.sytavik.quickthefate.request;

import com.common.Log.Logger;
import com.common.net.HttpRequest2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class QuickTheFateRequestData extends HttpRequest2 {

	// 服务器地址：系统属性 quickthefate.server
	public static String URL_SERVER = System.getProperty("quickthefate.server", "http://203.0.113.5:88");

	/**
	 * Each base below is computed once when the class is initialized, so reassigning URL_SERVER
	 * afterwards does not change URL_PIC, URL_BASE or the other derived strings.
	 */
	public static String URL_PIC = URL_SERVER;

	public static String URL_BASE = URL_SERVER + "/app/android/";
	
	public static String URL_BASETX = URL_SERVER + "/";

	public static String URL_BASET5 = URL_SERVER;

	public static String URL_BASETP = URL_SERVER + "/";

	/**
	 * Most path constants here are relative and form a URL only once appended to a base.
	 * MAKE_CALL_REQUEST and GET_CALL_DETAIL are the exceptions, since they already hold the full
	 * address.
	 */
	public static String URL_UPLOAD = "fileUpload!uploadImages.do";
	
	public static String URL_DELETE_IMAGE = "fileUpload!deleteImage.do";

	public static String URL_BASE1 = URL_SERVER + "/app/android/";
	public static String URL_BASE2 = URL_SERVER;
	public static String URL_BASE4 = URL_SERVER + "/app/android/";
	public static String URL_BASE3 = URL_SERVER + "/";
	
	public static String URL_BASE_CALL = URL_SERVER + "/app/makecall/makeCall!";

	public static String DYNAMIC_MESSAGE = "xluserTrends!getTrendsInfoList.do";
	
	public static String GET_USER_LIST = "xluserAndroid!queryXluserPage.do";
	
	public static String GET_REGISTERED_USER = "xluserAndroid!saveUser.do";
	
	public static String GET_LOGIN_XLUSER = "xluserAndroid!loginXlUser.do";
	
	public static String UPDATE_USER_ITEM = "xluserAndroid!updateSingleUser.do";
	
	public static String CHANGE_PASSWORD = "xluserChangePassword!changePassword.do";
	
	public static String UPDATE_SINGLE_USER_PASSWORD=  "xluserAndroid!updateSingleUserPassword.do";
	
    public static String CHECK_USER_TOKEN = "xluserAndroid!checkUserToken.do";
	
	public static String MAKE_CALL_REQUEST = URL_SERVER + "/app/makecall/makeCall!saveCallRecord.do";
	
	public static String GET_CALL_DETAIL = URL_SERVER + "/app/makecall/makeCall!getMakeCallDetail.do";
	
	// 创建订单URL
	public static String GET_CREATEORDER_USER = "xluserAliPay!createUserOrder.do";
	
	//修改支付订单接口
    public static String UPDATE_PAY_ORDER = "xluserAliPay!updatePayOrder.do";
	
	//申请通话
	public static String APPLY_FOR_PHONE = "xluserBaseInfo!applyForCall.do";
	
	public static String GET_COUNSELORVERIFY_CODE = "xluserVerifyCode!getUserVerifyCode.do";
	
	public static String UPDATE_FLOWERS = "xluserBaseInfo!updateFlowers.do";
	
	public static String MY_FOCUS_LIST = "xluserTrends!queryMeAttentionPeopleList.do";
	
	public static String ATTENTION_MY_LIST = "xluserTrends!queryAttentionMeList.do";
	
	public static String GET_USER = "xluserAndroid!getUser.do";
	
	public static String GET_USER_DETAIL = "xluserAndroid!getUserDetail.do";
	
	public static final String DYNAMIC_REPLY = "xluserTrends!saveTrendsReplis.do";
	
	public static String QUERY_SYS_MSG = "xluserSystemNotification!querySysMsg.do";
	
	public static String GET_CONTRACT = "xluserBaseInfo!getContractPeople.do";

	public static String UPDATE_ME_ATTENTIONPEOPLE = "xluserTrends!meAttentionPeople.do";
	
	public static String HOOKEDUP = "xluserTrends!hookedUp.do";
	
	public static String TO_LOOK_HERE = "xluserBaseInfo!getLookHasMe.do";
	
	public static String MY_INFO = "xluserBaseInfo!getMyInfoData.do";

	public static String SHIELDING = "xluserTrends!pullBlack.do";
	
    public static String ADD_CHARM_COMMENT = "xluserCharmEval!saveCharmEval.do";
	
	public static String QUERY_LAST_CHARM_COMMENT = "xluserCharmEval!queryOtherCharmEvalList.do";
	
	public static String CONTACTED_LIST = "xluserTrends!queryContactedList.do";
	
	public static final String DYNAMIC_DEL = "xluserTrends!deleteTrends.do";
	
	public static String IS_REMINDED = "xluserTrends!isRemindedClose.do";
	
	public static String TO_REPORT = "xluserTrends!sharingOthers.do";

	public static String RECEIVE_FLOWERS = "xluserBaseInfo!queryReceiveFlowersList.do";
	
	public static String RECEIVE_HOOKUP = "xluserTrends!queryHookedUpList.do";
	
	public static String READ_MY = "xluserBaseInfo!queryLookHasMeList.do";
	
	public static String MY_BLACK_LIST = "xluserTrends!queryPullBlackList.do";
	
	public static String APPLICATION_RECEIVED = "xluserBaseInfo!queryReceiveCallAuditList.do";
	
	public static String HAIR_APPLY = "xluserBaseInfo!querySendCallAuditList.do";
	
	public static String MY_PHOTO = "xluserAndroid!queryMyPhotoList.do";
	
	public static String GET_CONTROL_STATUS = "xluserBaseInfo!getControlStatus.do";
	
	public static String BUY_FLOWERS = "xluserBaseInfo!buyflowers.do";
	
	public static String MY_PAY_LIST = "xluserAliPay!queryMyPayList.do";
	
	public static String CHECK_INVITE_CODE = "xluserAndroid!checkInviteCode.do";

	public static String CHECK_VERIFY_CODE = "xluserAndroid!checkVerifyCode.do";

	
	
	public static final String LOCAITON_SUBMIT = "xluserAndroid!updateUserLatitudinal.do";
	
	public static final String DYNAMIC_LIST = "xluserTrends!queryTrendsPage.do";
	
	/**
	 * This path already ends in '?', so getUrl joins get params with '&', giving for example
	 * ...getTrendsInfoList.do?&userid=7.
	 */
	public static final String DYNAMIC_MSG_LIST = "xluserTrends!getTrendsInfoList.do?";
	
	public static final String DYNAMIC_DETAIL = "xluserTrends!getTrendsDetail.do";
	
	public static final String DYNAMIC_PRAISE_LIST = "xluserTrends!queryTrendsBestList.do";
	
	public static final String DYNAMIC_REPLY_LIST = "xluserTrends!queryTrendsReplisList.do";
	
	public static final String DYNAMIC_PRAISE = "xluserTrends!updateTrendsBest.do";

	public static final String MAP_USER_LIST = "xluserAndroid!queryMapUserList.do";
	
	public static final String DYNAMIC_PUBLISH = "xluserTrends!saveXluserTrends.do";

	public QuickTheFateRequestData(String baseUrl) {
		setUrl(baseUrl);
	}

	/**
	 * Hashtable does not keep insertion order, and a repeated key replaces its earlier value.
	 */
	private Hashtable<String, String> postParams = new Hashtable<String, String>();

	private Hashtable<String, String> getParams = new Hashtable<String, String>();

	/**
	 * Joins entries as key=value pairs separated by '&', URL-encoding each value with the
	 * inherited encode charset. For example, {userid=7, type=a b} becomes userid=7&type=a+b,
	 * possibly in the other order, since Hashtable enumeration order is unspecified. If the
	 * charset is unsupported, the key is still written with an empty value. A null table gives an
	 * empty string.
	 */
	public String params2String(Hashtable<String, String> params) {
		if (params != null) {
			StringBuffer buffer = new StringBuffer();
			Enumeration<String> keys = params.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				if (key != null) {
					String value = params.get(key);
					buffer.append(key);
					buffer.append('=');
					try {
						buffer.append(URLEncoder.encode(value, encode));
					} catch (UnsupportedEncodingException e) {
						buffer.append("");
					}
					buffer.append('&');
				}
			}
			// Drops the trailing '&'; an empty table leaves the buffer empty, so this step is
			// skipped.
			if (buffer.length() > 1) {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			String params1 = buffer.toString();
			// Only the keys are logged; values may hold passwords or tokens
			Logger.verboseCaller("post body keys are: " + params.keySet());
			return params1;
		}
		return "";
	}

	public void addPostParam(String key, String value) {
		// Null keys and values are skipped because Hashtable.put would throw NullPointerException
		// on either.
		if (key != null && value != null) {
			postParams.put(key, value);
		}
	}

	public void addGetParam(String key, String value) {
		if (key != null && value != null) {
			getParams.put(key, value);
		}
	}



	@Override
	public byte[] getData() {
		byte[] data = null;
		try {
			String postBody = params2String(postParams);
			printPostLog();
			// The body bytes use the same encode charset as the URL encoding. On an unsupported
			// charset the method returns null instead of throwing.
			data = postBody.getBytes(encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	@Override
	public String toString(boolean isPost) {
		return isPost ? params2String(postParams) : params2String(getParams);
	}

	private void printGetLog() {

	}

	private void printPostLog() {

	}

	@Override
	public String getUrl() {
		String url = this.url;
		// Get params are appended only when there are some and isAppUrl() returns true; otherwise
		// the stored URL is returned unchanged.
		if (getParams.size() > 0 && isAppUrl()) {
			// A '?' after the first character means a query already exists, so '&' joins the new
			// pairs. Otherwise '?' starts one: base .../getUser.do with userid=7 becomes
			// .../getUser.do?userid=7.
			if (url.indexOf('?') > 0) {
				url += "&" + params2String(getParams);
			} else {
				url += "?" + params2String(getParams);
			}
		}
		printGetLog();
		return url;
	}

	public void clearUrl() {
		postParams.clear();
		getParams.clear();
		// Afterwards getUrl returns an empty string until a new URL is set.
		this.url = "";
	}

}
