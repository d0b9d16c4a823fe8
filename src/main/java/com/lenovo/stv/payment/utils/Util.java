package com.lenovo.stv.payment.utils;

import java.util.regex.Pattern;

public class Util {

	/**
	 * Example: 13812345678 matches; 10812345678 and 12-digit numbers do not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[1-9]\\d{9}$");

	/**
	 * An 11-digit mobile number: 1, then 1 to 9, then nine digits.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
