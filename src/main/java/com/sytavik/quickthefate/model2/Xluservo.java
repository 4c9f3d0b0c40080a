/*
 * Serializable user profile record. It holds identity, appearance, service, media and account
 * fields as strings, flower counts as ints, one Date, and three nested lists. Some fields have
 * both a getter and a setter, others only a getter, and password only a setter. As a result,
 * callers can edit profile details in place but cannot change the id, token, code, online or VIP
 * flags, or the lists. Xluservo4ReceiveFlower extends this record with a per-entry count.
 */
package com.sytavik.quickthefate.model2;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 用户资料(登录、用户详情、各种用户列表的元素)
 */
public class Xluservo implements Serializable {

	/**
	 * Fixed at 1. Changing it makes Java serialization reject instances that were serialized with
	 * the old value.
	 */
	private static final long serialVersionUID = 1L;

	private String userid;
	private String username;
	private String sex;
	private String birthday;
	/**
	 * Age is kept as its own string beside birthday, and setBirthday does not recompute it.
	 */
	private String age;
	private String feelingsstatus;
	private String economicstatus;
	/**
	 * headimage and headimageurl are separate fields with separate setters, so setting one leaves
	 * the other unchanged.
	 */
	private String headimage;
	private String headimageurl;
	private String headerimagestatus;
	private String receiveuserid;
	private String receiveusername;
	private String price;
	private String sgheight;
	private String servicestatus;
	/**
	 * starttime, endtime, createtime and timeoffset are plain strings, so any time arithmetic on
	 * them needs parsing first.
	 */
	private String starttime;
	private String endtime;
	private String createtime;
	private String timeoffset;
	private String distance;
	private String isvip;
	private String isonline;
	private String videostatus;
	private String videourl;
	private String recordingsstatus;
	private String recordingsurl;
	private String selflabel;
	private String topicinterest;
	private String area;
	private String hometown;
	private String latestnews;
	/**
	 * The only Date field in the record; every other time value is a string.
	 */
	private Date updatedate;
	private String amount;
	/**
	 * paypassword has both accessors.
	 */
	private String paypassword;
	/**
	 * password can be written through setPassword, but this class has no getter for it.
	 */
	private String password;
	private String isreminded;
	/**
	 * Both flower totals are primitive ints, so an absent value reads 0 rather than the null that
	 * an unset string field gives.
	 */
	private int flowerstotal;
	private int receiveflowertotal;
	/**
	 * Unlike the two flower totals, this count is a string and has a setter.
	 */
	private String receivewithtotal;
	private String usercode;
	private String isevaluate;
	private String isharass;
	/**
	 * Readable through getToken only; no setter exists in this class.
	 */
	private String token;
	/**
	 * The three lists have getters only. Each getter returns the field reference itself, so a
	 * caller that modifies the returned list changes this record, and the getter gives null if the
	 * list was never filled.
	 */
	private List<Flows> flowslist;
	private List<PhotoAlbum> photolist;
	private List<CharmEvaluationInfo> charmlist;

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAge() {
		return age;
	}

	public String getFeelingsstatus() {
		return feelingsstatus;
	}

	public void setFeelingsstatus(String feelingsstatus) {
		this.feelingsstatus = feelingsstatus;
	}

	public String getEconomicstatus() {
		return economicstatus;
	}

	public void setEconomicstatus(String economicstatus) {
		this.economicstatus = economicstatus;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getHeadimageurl() {
		return headimageurl;
	}

	public void setHeadimageurl(String headimageurl) {
		this.headimageurl = headimageurl;
	}

	public String getHeaderimagestatus() {
		return headerimagestatus;
	}

	public void setHeaderimagestatus(String headerimagestatus) {
		this.headerimagestatus = headerimagestatus;
	}

	public String getReceiveuserid() {
		return receiveuserid;
	}

	public String getReceiveusername() {
		return receiveusername;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSgheight() {
		return sgheight;
	}

	public void setSgheight(String sgheight) {
		this.sgheight = sgheight;
	}

	public String getServicestatus() {
		return servicestatus;
	}

	public void setServicestatus(String servicestatus) {
		this.servicestatus = servicestatus;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getTimeoffset() {
		return timeoffset;
	}

	public String getDistance() {
		return distance;
	}

	public String getIsvip() {
		return isvip;
	}

	public String getIsonline() {
		return isonline;
	}

	public String getVideostatus() {
		return videostatus;
	}

	public void setVideostatus(String videostatus) {
		this.videostatus = videostatus;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getRecordingsstatus() {
		return recordingsstatus;
	}

	public void setRecordingsstatus(String recordingsstatus) {
		this.recordingsstatus = recordingsstatus;
	}

	public String getRecordingsurl() {
		return recordingsurl;
	}

	public void setRecordingsurl(String recordingsurl) {
		this.recordingsurl = recordingsurl;
	}

	public String getSelflabel() {
		return selflabel;
	}

	public void setSelflabel(String selflabel) {
		this.selflabel = selflabel;
	}

	public String getTopicinterest() {
		return topicinterest;
	}

	public void setTopicinterest(String topicinterest) {
		this.topicinterest = topicinterest;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getLatestnews() {
		return latestnews;
	}

	public void setLatestnews(String latestnews) {
		this.latestnews = latestnews;
	}

	public Date getUpdatedate() {
		return updatedate;
	}

	public String getAmount() {
		return amount;
	}

	public String getPaypassword() {
		return paypassword;
	}

	public void setPaypassword(String paypassword) {
		this.paypassword = paypassword;
	}

	/**
	 * Write-only accessor: nothing in the class reads password back out.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getIsreminded() {
		return isreminded;
	}

	public void setIsreminded(String isreminded) {
		this.isreminded = isreminded;
	}

	public int getFlowerstotal() {
		return flowerstotal;
	}

	public void setFlowerstotal(int flowerstotal) {
		this.flowerstotal = flowerstotal;
	}

	public int getReceiveflowertotal() {
		return receiveflowertotal;
	}

	public String getReceivewithtotal() {
		return receivewithtotal;
	}

	public void setReceivewithtotal(String receivewithtotal) {
		this.receivewithtotal = receivewithtotal;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getIsevaluate() {
		return isevaluate;
	}

	public String getIsharass() {
		return isharass;
	}

	public void setIsharass(String isharass) {
		this.isharass = isharass;
	}

	public String getToken() {
		return token;
	}

	public List<Flows> getFlowslist() {
		return flowslist;
	}

	public List<PhotoAlbum> getPhotolist() {
		return photolist;
	}

	public List<CharmEvaluationInfo> getCharmlist() {
		return charmlist;
	}
}
