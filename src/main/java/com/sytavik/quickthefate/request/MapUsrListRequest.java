/*
 * Posts a user id, plus any map filters taken from a MapCondition, to the map user-list address
 * and maps the reply into MapUserListResponse. That response holds a latitude and longitude, a
 * zoom level, a more-pages flag and a list of MapUser. Either constructor fills the fields;
 * initParams always posts userid and adds each filter only when it is non-empty, so the
 * one-argument constructor sends userid alone. The parser returns the parsed object, or null for a
 * null or empty body.
 */
package com.sytavik.quickthefate.request;

import android.text.TextUtils;

import com.common.Log.Logger;
import com.common.net.HttpRequest2;
import com.common.json.GsonProvider;
import com.common.request.RequestTask;
import com.common.request.ResultParser;
import com.sytavik.http.BaseHttpParser;
import com.sytavik.quickthefate.model2.MapCondition;
import com.sytavik.quickthefate.model2.MapUser;

import java.util.List;

/**
 * 请求地图界面用户列表
 */
public class MapUsrListRequest extends RequestTask {
	private String userid;
	private String isonline;
	private String headerimagestatus;
	private String sex;
	private String age1;
	private String age2;
	private String feelingsstatus;
	private String selflabel;

	public MapUsrListRequest(String userid) {
		this.userid = userid;
	}

	/**
	 * condition must not be null, since every getter is called on it directly; a null or empty
	 * getter result just leaves that filter out.
	 */
	public MapUsrListRequest(String userid,MapCondition condition) {
		this.userid = userid;
		isonline = condition.getIsOnline();
		headerimagestatus = condition.getHeaderImageStatus();
		sex = condition.getSex();
		age1 = condition.getAge1();
		age2 = condition.getAge2();
		feelingsstatus = condition.getFeelingStatus();
		selflabel = condition.getSelfLabel();
	}

	@Override
	protected HttpRequest2 createSendData() {
		return initParams();
	}

	private QuickTheFateRequestData initParams() {
		QuickTheFateRequestData data = new QuickTheFateRequestData(
				QuickTheFateRequestData.URL_BASE
						+ "xluserAndroid!queryMapUserList.do");
		data.addPostParam("userid", userid);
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
		data.setGet(false);
		return data;
	}

	@Override
	protected ResultParser createParser() {
		return new MapUserListParser();
	}

	/**
	 * This class is not static, so each parser holds a reference to the MapUsrListRequest that
	 * created it.
	 */
	class MapUserListParser extends BaseHttpParser {

		@Override
		protected Object parseBody(String body) {
			if (!TextUtils.isEmpty(body)) {
				MapUserListResponse response = GsonProvider.getGson().fromJson(
						body, MapUserListResponse.class);

				// If Gson yields null, control falls through to the final null return; otherwise
				// the response is logged through its toString and returned.
				if (response != null) {
					Logger.debug("dennis", "地图用户列表：" + response);
					return response;
				}
			}
			return null;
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

	public static class MapUserListResponse {
		private double latitude;
		private double longitude;
		private boolean hasMore;
		private List<MapUser> list;
		private float zoom;//当前地图缩放大小

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<MapUser> getList() {
			return list;
		}

		public void setList(List<MapUser> list) {
			this.list = list;
		}

		public float getZoom() {
			return zoom;
		}

		public void setZoom(float zoom) {
			this.zoom = zoom;
		}
		
	}

}
