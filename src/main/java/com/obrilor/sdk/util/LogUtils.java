/*
 * Logs at debug level as "source: message" under the given tag.
 */
package com.obrilor.sdk.util;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, String source, String message) {
        Log.d(tag, source + ": " + message);
    }
}
