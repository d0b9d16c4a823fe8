/*
 * Wraps SharedPreferences string access in private mode. The getter and setter always use the
 * Consts.sp_name file, while clearRecourds takes any file name. Writes use commit, so they reach
 * disk before returning.
 */
package com.gallatec.schedule.xx.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，数据都在 Consts.sp_name 文件中
 */
public class SPutil {

    private static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return getPrefs(context, Consts.sp_name).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        // commit blocks the calling thread until the disk write finishes.
        getPrefs(context, Consts.sp_name).edit().putString(key, value).commit();
    }

    /**
     * 清空 name 文件中的所有记录
     */
    public static void clearRecourds(Context context, String name) {
        getPrefs(context, name).edit().clear().commit();
    }
}
