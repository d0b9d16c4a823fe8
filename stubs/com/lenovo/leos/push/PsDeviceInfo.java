/*
 * Stand-in for the Lenovo account SDK's device information (com.lenovo.leos.push): the language
 * and the calling app, as sent with account requests.
 */
package com.lenovo.leos.push;

import android.content.Context;

import java.util.Locale;

public class PsDeviceInfo {

	/** e.g. "zh-CN" */
	public static String getLanguage(Context context) {
		Locale locale = Locale.getDefault();
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	/** The calling app's package name. */
	public static String getSource(Context context) {
		return context.getPackageName();
	}
}
