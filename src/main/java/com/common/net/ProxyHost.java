/*
 * Holds a proxy host and a port parsed from text. An empty or non-numeric port leaves the field
 * null, and getPort then reports 80.
 */
package com.common.net;

import com.common.util.StringUtils;

public class ProxyHost {
	private String host;
	private Integer port = null;

	public ProxyHost() {
	}

	public ProxyHost(String host, String port) {
		this.host = host;
		if (!StringUtils.isEmpty(port))
			try {
				this.port = Integer.valueOf(Integer.parseInt(port));
			} catch (Exception e) {
			}
	}

	public String getHost() {
		return this.host;
	}

	public Integer getPort() {
		return this.port != null ? this.port : Integer.valueOf(80);
	}
}
