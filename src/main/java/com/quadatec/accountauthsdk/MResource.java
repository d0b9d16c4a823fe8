package com.quadatec.accountauthsdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class MResource {
    /**
     * Returns null when the asset cannot be opened; callers must check before use.
     */
    public static Drawable getAssertDrawable(Context context, String str) {
        try (InputStream stream = context.getAssets().open(str)) {
            return new BitmapDrawable(BitmapFactory.decodeStream(stream));
        } catch (IOException e) {
            Log.e("ABC", "Assert中" + str + "不存在");
            return null;
        }
    }

    /**
     * Returns 0 when the resource is not found or lookup throws, which Android treats as no
     * resource.
     */
    public static int getIdByName(Context context, String str, String str2) {
        int i = 0;
        try {
            i = context.getResources().getIdentifier(str2, str, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * When z is true the supplied id i is used as is and no name lookup happens.
     */
    public static int getResoure(Context context, String str, String str2, boolean z, int i) {
        return !z ? getIdByName(context, str, str2) : i;
    }
}
