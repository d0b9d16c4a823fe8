/*
 * Stand-in for the Weibo SDK's sign-in (com.sven.auth): no Weibo server is reached; well-formed
 * credentials (a non-empty user name and password) get a token made from them, others are refused
 * with 401.
 */
package com.sven.auth;

import java.util.UUID;

public class Weibo {
	public static String CONSUMER_KEY = "YOUR_WEIBO_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_WEIBO_CONSUMER_SECRET";

	public AccessToken getXAuthAccessToken(String username, String password, String source)
			throws WeiboException {
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			throw new WeiboException("invalid user name or password", 401);
		}
		String user = UUID.nameUUIDFromBytes(username.getBytes()).toString();
		String token = UUID.nameUUIDFromBytes((source + ":" + username + ":" + password).getBytes()).toString();
		String secret = UUID.nameUUIDFromBytes((CONSUMER_SECRET + ":" + token).getBytes()).toString();
		int at = username.indexOf('@');
		return new AccessToken(token, secret, user, at > 0 ? username.substring(0, at) : username);
	}
}
