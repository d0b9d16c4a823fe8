package com.quadatec.accountauthsdk;

import java.util.HashMap;

/**
 * The SDK's settings and callbacks. The integrating app fills in its app id, secret and redirect
 * uri and registers the callbacks it wants; the screen, receiver and service report to them with
 * 0 on success or one of the SDK's error codes (20101 to 20109).
 */
public class LetvAccountAuthSDK {
    public static final String VERSION = "_1.0";

    /**
     * Values for REQUEST_INFO_TYPE.
     */
    public static final int REQUEST_BASIC_INFO = 1;
    public static final int REQUEST_TOP_INFO = 2;

    /**
     * Null until the integrating app sets them.
     */
    public static String appid;
    public static String appsecret;
    public static String redirect_uri;

    /** Which user info a refreshed token fetches: REQUEST_BASIC_INFO or REQUEST_TOP_INFO. */
    public static int REQUEST_INFO_TYPE = REQUEST_BASIC_INFO;

    /** 1: the auth code goes to mGetAuthCodeCallback; 2: it is exchanged for an access token. */
    public static int authType = 1;

    /**
     * Static: one callback of each kind for the whole process, null until registered.
     */
    public static GetAuthCodeCallback mGetAuthCodeCallback;
    public static GetAccessTokenCallback mGetAccessTokenCallback;
    /**
     * A refresh reports through the same interface as a token exchange.
     */
    public static GetAccessTokenCallback mRefreshTokenCallback;
    public static GetUserInfoCallback mGetUserInfoCallback;

    public static int getAuthType() {
        return authType;
    }

    public interface GetAuthCodeCallback {
        void onAuthCodeGot(int errorCode, String authCode);
    }

    public interface GetAccessTokenCallback {
        void onAccessTokenGot(int errorCode, String uid, String accessToken, String refreshToken);
    }

    public interface GetUserInfoCallback {
        void onUserInfoGot(int errorCode, HashMap<String, Object> userInfo);
    }
}
