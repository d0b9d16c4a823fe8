/*
 * Null-tolerant helpers for the auth module: debug logging gated by AuthenConfig.isDebug, string
 * checks, lenient JSON parsing and Cursor reads by column name. Each one returns a fallback (null,
 * "" or 0) instead of throwing on a missing value. The Cursor getters read the cursor's current
 * row, so the cursor must already be positioned.
 */
package com.lanvezo.ott.auth.thirdparty.utils;

import android.database.Cursor;
import android.util.Log;

import com.lanvezo.ott.auth.thirdparty.AuthenConfig;

import org.json.JSONObject;

/**
 * 认证模块的通用工具
 */
public class Utils {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Utils() {
    }

    /**
     * 调试日志, 仅在AuthenConfig.isDebug打开时输出
     */
    public static void d(String tag, String msg) {
        if (AuthenConfig.isDebug) {
            Log.d(tag, msg);
        }
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null 返回 ""
     */
    public static String safeString(String str) {
        return str == null ? "" : str;
    }

    /**
     * null、空串或无法解析时返回 null
     */
    public static JSONObject getJSONObject(String json) {
        if (isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 按列名取值, 没有该列时返回 null
     */
    public static String getString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for an unknown column, which becomes null here and 0 in getInt.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * 按列名取值, 没有该列时返回 0
     */
    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }
}
