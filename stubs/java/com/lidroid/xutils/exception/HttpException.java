// Stand-in for xUtils 2.x HttpException: an HTTP error status or the I/O failure of an upload.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike xUtils, the status code is kept only in the message; there is no getExceptionCode().
	 */
	public HttpException(int exceptionCode, String detailMessage) {
		super(exceptionCode + " " + detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
