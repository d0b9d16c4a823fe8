/*
 * Small shared helpers: a null-or-empty string test, the app's version code, and formatting a
 * millisecond duration as a clock string.
 */
package com.gallatec.schedule.xx.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class EduFoundUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 应用的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 毫秒转为 "mm:ss"，超过一小时为 "HH:mm:ss"
     */
    public static String getTime(int ms) {
        // Integer division drops every fraction: 3,725,000 ms gives 3725 s, which is 1 h, 2 min
        // and 5 s, so "01:02:05". 125,999 ms gives 125 s and "02:05". Hours have no upper limit.
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
