/*
 * Static entry points that each start one network request on a background task, once connectivity
 * has been checked. Each public method calls checkNetwork first. Only when it reports a connection
 * does the method build the matching task from the caller's arguments and run it on
 * AsyncTask.THREAD_POOL_EXECUTOR, so several requests can run in parallel instead of queuing on
 * the serial default executor. The boolean result only says whether the task was started; the
 * actual result arrives later through the callback passed in. When offline, no task starts, and
 * checkNetwork reports the failure through static callback fields of LetvAccountAuthSDK, not
 * through that callback.
 */
package com.quadatec.accountauthsdk;

import android.content.Context;
import android.os.AsyncTask;

import com.quadatec.accountauthsdk.transport.BaseRunner;
import com.quadatec.accountauthsdk.transport.CheckQRImageTask;
import com.quadatec.accountauthsdk.transport.CreateQRImageTask;
import com.quadatec.accountauthsdk.transport.GetAccessTokenTask;
import com.quadatec.accountauthsdk.transport.GetUserInfoTask;
import com.quadatec.accountauthsdk.transport.GetUserTopInfoTask;
import com.quadatec.accountauthsdk.transport.RefreshTokenTask;

import java.util.HashMap;

public class LetvAothSDKManager {
    /**
     * Returns false and starts nothing when offline; in that case this method never calls
     * checkQRImageCallback.
     */
    public static boolean CheckQRImage(Context context, String key, String clientId, String clientSecret, CheckQRImageTask.CheckQRImageCallback checkQRImageCallback) {
        boolean checkNetwork = checkNetwork(context);
        if (checkNetwork) {
            new CheckQRImageTask(context, key, clientId, clientSecret, checkQRImageCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return checkNetwork;
    }

    /**
     * The client id, secret, code and redirectUri go to the task unchanged; the token result comes
     * back only through accesssTokenGotCallback.
     */
    public static boolean GetAccessToken(Context context, String clientId, String clientSecret, String code, String redirectUri, GetAccessTokenTask.AccesssTokenGotCallback accesssTokenGotCallback) {
        boolean checkNetwork = checkNetwork(context);
        if (checkNetwork) {
            new GetAccessTokenTask(context, clientId, clientSecret, code, redirectUri, accesssTokenGotCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return checkNetwork;
    }

    /**
     * Follows the same offline rule as the other entry points; the QR data is delivered to
     * qrImageGotCallback once the task finishes.
     */
    public static boolean GetQRImageUrl(Context context, String clientId, String clientSecret, CreateQRImageTask.QRImageGotCallback qrImageGotCallback) {
        boolean checkNetwork = checkNetwork(context);
        if (checkNetwork) {
            new CreateQRImageTask(context, clientId, clientSecret, qrImageGotCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return checkNetwork;
    }

    public static boolean GetUserInfo(Context context, String clientId, String uid, String accessToken, GetUserInfoTask.UserInfoGotCallback userInfoGotCallback) {
        boolean checkNetwork = checkNetwork(context);
        if (checkNetwork) {
            new GetUserInfoTask(context, clientId, uid, accessToken, userInfoGotCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return checkNetwork;
    }

    public static boolean GetUserTopInfo(Context context, String clientId, String uid, String accessToken, GetUserTopInfoTask.UserTopInfoGotCallback userTopInfoGotCallback) {
        boolean checkNetwork = checkNetwork(context);
        if (checkNetwork) {
            new GetUserTopInfoTask(context, clientId, uid, accessToken, userTopInfoGotCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return checkNetwork;
    }

    /**
     * Note the argument order, refreshToken before uid, which must keep matching
     * RefreshTokenTask's constructor as called here.
     */
    public static boolean RefreshToken(Context context, String clientId, String refreshToken, String uid, String redirectUri, RefreshTokenTask.RefreshedTokenGotCallback refreshedTokenGotCallback) {
        boolean checkNetwork = checkNetwork(context);
        if (checkNetwork) {
            new RefreshTokenTask(context, clientId, refreshToken, uid, redirectUri, refreshedTokenGotCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return checkNetwork;
    }

    // Without a network, the first registered callback is told so with empty values.
    private static boolean checkNetwork(Context context) {
        // A connected network returns at once, so the fallback callbacks below fire only when
        // offline.
        if (Utils.isNetworkConnected(context)) {
            return true;
        }
        // The map mirrors a user-info result with every field empty. The mobile key is written as
        // a literal because BaseRunner.KEY_MOBILE is protected and this class, outside that
        // package and not a subclass, cannot reach it.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(BaseRunner.KEY_LETV_UID, "");
        hashMap.put(BaseRunner.KEY_NICK_NAME, "");
        hashMap.put(BaseRunner.KEY_ACCESS_TOKEN, "");
        hashMap.put(BaseRunner.KEY_FILE_300, "");
        hashMap.put(BaseRunner.KEY_FILE_200, "");
        hashMap.put(BaseRunner.KEY_FILE_70, "");
        hashMap.put(BaseRunner.KEY_FILE_50, "");
        hashMap.put("mobile", "");
        hashMap.put(BaseRunner.KEY_EMAIL, "");
        // The else-if chain notifies only the first non-null field, in this order: user info,
        // access token, auth code, refresh token, each with code 20101. If none is set, nobody is
        // notified and only the false return signals the failure.
        if (LetvAccountAuthSDK.mGetUserInfoCallback != null) {
            LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20101, hashMap);
        } else if (LetvAccountAuthSDK.mGetAccessTokenCallback != null) {
            LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(20101, "", "", "");
        } else if (LetvAccountAuthSDK.mGetAuthCodeCallback != null) {
            LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(20101, "");
        } else if (LetvAccountAuthSDK.mRefreshTokenCallback != null) {
            LetvAccountAuthSDK.mRefreshTokenCallback.onAccessTokenGot(20101, "", "", "");
        }
        return false;
    }
}
