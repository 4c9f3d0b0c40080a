/*
 * Carries a URL, a proxy and an encoding; HttpFetcher reads only the proxy, when it builds client
 * parameters.
 */
package com.common.net;

public class RequestInfo {
	private String url;
	private ProxyHost proxy;
	private String encoding;

	public void setUrl(String url) {
		this.url = url;
	}

	public ProxyHost getProxy() {
		return proxy;
	}

	public void setProxy(ProxyHost proxy) {
		this.proxy = proxy;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

}
