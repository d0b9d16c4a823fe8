package com.obrilor.sdk.internal;

import android.net.Uri;

/**
 * The provider of the vendor's account app, which holds the signed-in user (columns obrilor_userid,
 * obrilor_token). Only the vendor's platform has it.
 */
public final class UserInfoContract {

    /**
     * DeviceUtils.isSupportedPlatform looks up this authority to decide whether the SDK runs.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.obrilor.account.provider/userinfo");

    private UserInfoContract() {
    }
}
