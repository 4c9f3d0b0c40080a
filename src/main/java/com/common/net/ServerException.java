/*
 * Signals a non-success HTTP status. The optional description carries the server's error body, and
 * setDescription returns this so it can be chained inside a throw.
 */
package com.common.net;

public class ServerException extends Exception {

	private String description;

	public ServerException() {
		super("");
	}

	public ServerException(String message) {
		super(message);
	}

	public String getDescription() {
		return description;
	}

	public ServerException setDescription(String description) {
		this.description = description;
		return this;
	}

}
