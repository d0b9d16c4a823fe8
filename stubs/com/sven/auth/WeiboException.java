/*
 * Stand-in for the Weibo SDK's error (com.sven.auth): the HTTP status of the refusal, -1 for no
 * network.
 */
package com.sven.auth;

public class WeiboException extends Exception {
	private final int statusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
