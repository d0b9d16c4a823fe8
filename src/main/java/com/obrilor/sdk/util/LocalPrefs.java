/*
 * Thin string get and put wrappers over a private SharedPreferences file, opened afresh on each
 * call.
 */
package com.obrilor.sdk.util;

import android.content.Context;

/**
 * The SDK's one preferences file; debug builds keep the accounts here.
 */
public class LocalPrefs {

    public static final String KEY_ACCOUNT_LIST = "obrilor_account_list";
    public static final String KEY_CURRENT_ACCOUNT = "obrilor_current_account";

    private static final String PREFS_NAME = "obrilor_sdk";

    public static String getString(Context context, String key, String defValue) {
        // Returns defValue when the key was never written.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once, so a following getString sees the value, and writes to
        // disk in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
