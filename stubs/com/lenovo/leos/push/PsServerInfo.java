/*
 * Stand-in for the Lenovo account SDK's server directory (com.lenovo.leos.push): the address of
 * the account server ("uss"), the one service that the code asks for.
 */
package com.lenovo.leos.push;

import android.content.Context;

public class PsServerInfo {
	private static final String USS = "https://uss.lenovomm.com/";

	/** The service's base address ending in "/", or "" for a service this stand-in does not know. */
	public static String queryServerUrl(Context context, String sid) {
		return "uss".equals(sid) ? USS : "";
	}
}
