package com.draralor.volley;

/**
 * Debug switch of the Volley fork, set by the caller at start-up.
 */
public class VolleyLog {
	public static boolean DEBUG = false;
}
