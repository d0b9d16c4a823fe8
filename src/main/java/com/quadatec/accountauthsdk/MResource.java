/*
 * Loads assets and resource ids by name at run time, turning failures into null or 0 instead of
 * exceptions.
 */
package com.quadatec.accountauthsdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class MResource {
    public static Drawable getAssertDrawable(Context context, String fileName) {
        // try-with-resources closes the asset stream after decoding; a missing asset is logged and
        // returns null, so callers must null-check.
        try (InputStream stream = context.getAssets().open(fileName)) {
            return new BitmapDrawable(BitmapFactory.decodeStream(stream));
        } catch (IOException e) {
            Log.e("ABC", "Assert中" + fileName + "不存在");
            return null;
        }
    }

    public static int getIdByName(Context context, String type, String name) {
        int id = 0;
        try {
            // getIdentifier returns 0 when no resource matches, which is the same value returned
            // if the call throws.
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * When useGivenId is true the supplied id is used as is and no name lookup happens.
     */
    public static int getResoure(Context context, String type, String name, boolean useGivenId, int id) {
        return !useGivenId ? getIdByName(context, type, name) : id;
    }
}
