package com.lenovo.tvcustom.vod;

import android.content.Context;

import com.lenovo.tvcustom.data.TVUserData;

/**
 * Keeps the VOD token in TVUserData under the "VOD" group.
 */
public class VODService {

    public static void setToken(Context context, String token) {
        // Reading the token back must use the same TYPE_VOD and NAME_VODTOKEN pair.
        TVUserData.setValue(context, TVUserData.TYPE_VOD, TVUserData.NAME_VODTOKEN, token);
    }
}
