/*
 * Caches Typeface objects by asset path, loading each from the application context's assets on
 * first request; a null path returns null and is never cached.
 */
package com.letv.core.utils;

import android.graphics.Typeface;

import java.util.concurrent.ConcurrentHashMap;

public class FontUtils {

    private static ConcurrentHashMap<String, Typeface> fonts = new ConcurrentHashMap<String, Typeface>();

    public static Typeface getFont(String path) {
        Typeface font;

        if (path == null) {
            return null;
        }

        font = fonts.get(path);
        if (font == null) {
            font = Typeface.createFromAsset(ContextProvider.getApplicationContext().getAssets(), path);
            fonts.put(path, font);
        }
        return font;
    }
}
