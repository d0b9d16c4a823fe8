/*
 * Stand-in for the Weibo SDK's app key decoder (com.sven.auth): the keys it would decode are
 * hidden on purpose, so it hands back what it is given.
 */
package com.sven.auth;

public class AppkeyEncoder {

	public static String decoder(String key) {
		return key;
	}
}
