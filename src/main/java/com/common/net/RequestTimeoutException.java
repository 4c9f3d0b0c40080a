/*
 * Signals request timeouts; only com.common.net code can construct it.
 */
package com.common.net;

public class RequestTimeoutException extends Exception {
	RequestTimeoutException(String message) {
		super(message);
	}

	RequestTimeoutException() {
		super("");
	}
}
