package com.draralor.common;

import android.os.Environment;

public class Util {

	/** True when external storage is mounted and writable. */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
