package com.letv.core.utils;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class ContextProvider {
    private static Context sContext;

    public static void initIfNotInited(Context context) {
        if (sContext == null) {
            // Keeps the application context rather than the caller's, so no Activity is held. The
            // first call wins.
            sContext = context.getApplicationContext();
        }
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
