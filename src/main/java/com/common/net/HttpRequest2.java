/*
 * Holds the settings for one HTTP call that HttpFetcher.openStream reads: URL, method, body and
 * gzip and app flags. The user agent and session cookie are static, so all requests share them.
 */
package com.common.net;

public class HttpRequest2 {
	/**
	 * Sent only for requests whose appUrl flag is set; null leaves the header out.
	 */
	public static String userAgent = null;
	protected String url = "www.baidu.com";

	protected String encode = "utf-8";
	protected byte[] data;
	protected boolean get = true;

	/**
	 * When set, HttpFetcher asks for gzip and RequestTask unwraps the stream with GZIPInputStream.
	 */
	protected boolean gzip = false;

	protected boolean appUrl = true;

	private boolean isKeep = false;
	/**
	 * HttpFetcher writes this after a 200 response. setCookie and getCookie on any instance read
	 * and write this one shared value.
	 */
	public static String cookie;

	public boolean isGzip() {
		return this.gzip;
	}

	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

	public boolean isAppUrl() {
		return this.appUrl;
	}

	public void setAppUrl(boolean appUrl) {
		this.appUrl = appUrl;
	}

	public void setKeepLive(boolean isKeep) {
		this.isKeep = isKeep;
	}

	public boolean getKeepLive() {
		return this.isKeep;
	}

	public String getEncode() {
		return this.encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte[] getData() {
		return this.data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public boolean isGet() {
		return this.get;
	}

	public void setGet(boolean get) {
		this.get = get;
	}

	public void setCookie(String cookies) {
		HttpRequest2.cookie = cookies;
	}

	public String getCookie() {
		return cookie;
	}

	public String toString(boolean enableSendId) {
		return "";
	}
}
