/*
 * Asks the server by POST for a page of user profiles, optionally sorted and filtered, and maps
 * the reply into GetUserListResponse. One constructor takes paging, a user id and a user code; the
 * other takes paging, a user id, a sort field and the full set of filters. initParams always sends
 * pageno and pageSize and adds every other value only when it is non-empty, so fields a
 * constructor leaves unset are left out of the form. The nested parser logs and parses any
 * non-empty body with the shared Gson.
 */
package com.sytavik.quickthefate.request;

import android.text.TextUtils;

import com.common.Log.Logger;
import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.Xluservo;

import java.util.List;

public class GetUserListRequest extends RequestTask {
	private String pageno;
	private String pageSize;
	private String userid;
	/**
	 * These are values for orderfile, passed to the second constructor to choose the sort field.
	 */
	public static final String ORDER_REGIST = "createdate"; // 注册时间
	public static final String ORDER_DINAMIC = "updatedate"; // 动态时间
	public static final String ORDER_DIS = "distance"; // 距离
	private String orderfile;
	private String isonline; //是否在线
	private String headerimagestatus; //用户头像状态
	private String sex; //用户性别
	private String age1; //用户年龄
	private String age2; //用户年龄
	private String feelingsstatus; //用户情感状态
	private String selflabel; //用户动态标签
	private String usercode;

	/**
	 * These are text defaults for pageno and pageSize, since both are sent as strings.
	 */
	public static final String PAGE_NO = "1";
	public static final String PAGE_SIZE = "20";

	/**
	 * @param pageno
	 *            页码
	 * @param pageSize
	 *            页的大小
	 * @param userid
	 *            用户id
	 */
	public GetUserListRequest(String pageno, String pageSize, String userid, String usercode) {
		// This constructor leaves orderfile and every filter field null, so initParams sends none
		// of them.
		this.pageno = pageno;
		this.pageSize = pageSize;
		this.userid = userid;
		this.usercode=usercode;
	}

	/**
	 * 完整筛选条件的请求使用
	 * @param pageno
	 * @param pageSize
	 * @param userid
	 * @param isonline 是否在线
	 * @param headerimagestatus 用户头像状态
	 * @param sex 用户性别
	 * @param age1 用户年龄
	 * @param age2 用户年龄
	 * @param feelingsstatus 用户情感状态
	 * @param selflabel 用户动态标签
	 */
	public GetUserListRequest(String pageno, String pageSize, String userid, String orderfile,
			String isonline, String headerimagestatus, String sex, String age1,
			String age2, String feelingsstatus, String selflabel) {
		// usercode is not set by this constructor, so it stays null and is never sent with a
		// filtered request.
		this.pageno = pageno;
		this.pageSize = pageSize;
		this.userid = userid;
		this.orderfile=orderfile;
		this.isonline = isonline;
		this.headerimagestatus = headerimagestatus;
		this.sex = sex;
		this.age1 = age1;
		this.age2 = age2;
		this.feelingsstatus = feelingsstatus;
		this.selflabel = selflabel;
	}


	@Override
	protected HttpRequest2 createSendData() {
		return initParams();
	}

	private QuickTheFateRequestData initParams() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ QuickTheFateRequestData.GET_USER_LIST);
		// pageno and pageSize are added without an emptiness check, unlike every field after them.
		data.addPostParam("pageno", pageno);
		data.addPostParam("pageSize", pageSize);
		// Each optional field is posted only when TextUtils.isEmpty is false, so both null and an
		// empty string drop the parameter; for example sex = "" with age1 = "18" posts age1 but
		// not sex.
		if(!TextUtils.isEmpty(userid)){
			data.addPostParam("userid", userid);
		}
		if(!TextUtils.isEmpty(orderfile)){
			data.addPostParam("orderfile", orderfile);
		}
		if(!TextUtils.isEmpty(isonline)){
			data.addPostParam("isonline", isonline);
		}
		if(!TextUtils.isEmpty(headerimagestatus)){
			data.addPostParam("headerimagestatus", headerimagestatus);
		}
		if(!TextUtils.isEmpty(sex)){
			data.addPostParam("sex", sex);
		}
		if(!TextUtils.isEmpty(age1)){
			data.addPostParam("age1", age1);
		}
		if(!TextUtils.isEmpty(age2)){
			data.addPostParam("age2", age2);
		}
		if(!TextUtils.isEmpty(feelingsstatus)){
			data.addPostParam("feelingsstatus", feelingsstatus);
		}
		if(!TextUtils.isEmpty(selflabel)){
			data.addPostParam("selflabel", selflabel);
		}
		if (!TextUtils.isEmpty(usercode)) {
			data.addPostParam("usercode", usercode);
		}
		data.setGet(false);
		return data;
	}

	@Override
	protected ResultParser createParser() {
		return new GetUserListParser();
	}

	public static class GetUserListParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			GetUserListResponse response = null;
			// Unlike the null-only check in the other parsers, an empty body is also skipped here,
			// so both null and "" give a null result.
			if (!TextUtils.isEmpty(body)) {
				Logger.debug("dennis", "请求附近的人：" + body);
				response = GsonProvider.getGson().fromJson(body,
						GetUserListResponse.class);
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

	public static class GetUserListResponse {
		private boolean hasMore;
		private List<Xluservo> list;
		private String lastTime;
		/**
		 * This value is read from the reply as an int, not a boolean.
		 */
		private int hasSendFlower;	//是否已经发送过花

		public int getHasSendFlower() {
			return hasSendFlower;
		}

		public void setHasSendFlower(int hasSendFlower) {
			this.hasSendFlower = hasSendFlower;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<Xluservo> getList() {
			return list;
		}

		public void setList(List<Xluservo> list) {
			this.list = list;
		}

		public String getLastTime() {
			return lastTime;
		}

		public void setLastTime(String lastTime) {
			this.lastTime = lastTime;
		}

	}
}
