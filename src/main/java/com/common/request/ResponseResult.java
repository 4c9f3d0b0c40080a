/*
 * Carries one request's outcome as a status code, a message and an untyped data payload that
 * callers check with instanceof before casting, plus an exception that can be attached alongside.
 */
package com.common.request;

/**
 * 请求结果：status 为 0 表示成功；默认 -1，所以超时等未设置状态的结果不算成功。
 */
public class ResponseResult {
	private int status = -1;
	private String msg;
	private Object data;
	// 不参与 Gson 序列化
	private transient Exception exception;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public boolean isSuccess() {
		return status == 0;
	}
}
