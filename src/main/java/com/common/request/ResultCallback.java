/*
 * Callback that receives the ResponseResult when a RequestTask finishes.
 */
package com.common.request;

public abstract class ResultCallback {
	private String tag;

	public ResultCallback(String tag) {
		this.tag = tag;
	}

	public ResultCallback() {
	}

	public abstract void onResult(ResponseResult result);
}
