/*
 * Signals transport failures; HttpFetcher wraps unexpected request errors in it.
 */
package com.common.net;

public class NetworkException extends Exception {
	public NetworkException(String message) {
		super(message);
	}

	public NetworkException() {
		super("");
	}
}
