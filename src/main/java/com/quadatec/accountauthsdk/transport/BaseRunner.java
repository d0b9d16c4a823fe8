/*
 * Common base for the request runners. The constructor picks the SSO host from the device UI type,
 * builds an HttpTransport for the full URL it is given, and sets the user agent and host.
 * Subclasses set parameters on mTransport, call doWork, which maps to doGetWork or doPostWork, and
 * then read fields of the parsed response through the getters. Those getters read what mTransport
 * holds, so they are meaningful only after doWork has run. getIptvServiceAddr repeats the same
 * host choice and is what subclasses use to build the URL passed here.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.letvmanager.LetvManager;
import com.quadatec.accountauthsdk.LetvAccountAuthSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseRunner {
    private static final String CIBN_LETV_IPTV_SERVICE_ADDR = "sso.cp21.ott.cibntv.net";
    private static final String CIBN_SERVER_URL = "https://sso.cp21.ott.cibntv.net";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_CLIENT_SECRET = "client_secret";
    public static final String KEY_CODE = "code";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_ERRCODE = "error_code";
    public static final String KEY_FILE_200 = "file_200*200";
    public static final String KEY_FILE_300 = "file_300*300";
    public static final String KEY_FILE_50 = "file_50*50";
    public static final String KEY_FILE_70 = "file_70*70";
    public static final String KEY_IP = "ip";
    public static final String KEY_LETV_UID = "letv_uid";
    public static final String KEY_MESSAGE = "message";
    protected static final String KEY_MOBILE = "mobile";
    public static final String KEY_NICK_NAME = "nickname";
    public static final String KEY_REDIRECT_URI = "redirect_uri";
    public static final String KEY_REFRESHTOKEN = "refreshtoken";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_RESULT = "result";
    public static final String KEY_STATUS = "status";
    public static final String KEY_TYPE = "type";
    public static final String KEY_UID = "uid";
    private static final String LETV_IPTV_SERVICE_ADDR = "sso.le.com";
    public static final String PROTO_HTTP = "http://";
    public static final String PROTO_HTTPS = "https://";
    private static String SERVICE_ADDR_KEY = "persist.letv.apiUrl";
    private static String SERVICE_IP_ADDR_KEY = "persist.letv.apiIp";
    private static final String SERVER_URL = "https://sso.le.com";
    /**
     * The tag includes the SDK version, so each log line shows which version produced it.
     */
    private static final String TAG = ("AuthSDKBaseRunner" + LetvAccountAuthSDK.VERSION);
    public static final String TYPE_CIBN = "cibn";
    private Context mContext;
    protected String mDeviceKey;
    private List<String> mIpList = new ArrayList();
    protected String mUA;
    protected HttpTransport mTransport;

    /**
     * The protocol argument is only checked: http and https both return the same https base URL,
     * and any other value throws IllegalArgumentException. The CIBN base URL is chosen when the UI
     * type equals TYPE_CIBN, ignoring case.
     */
    protected static String getIptvServiceAddr(Context context, String protocol) {
        if (PROTO_HTTP.equals(protocol) || PROTO_HTTPS.equals(protocol)) {
            return (LetvManager.getLetvUiType() == null || !TYPE_CIBN.equalsIgnoreCase(LetvManager.getLetvUiType())) ? SERVER_URL : CIBN_SERVER_URL;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Prefers the mobile field and falls back to email. A value that is empty or the literal text
     * "null" counts as missing. Empty input, unparsable JSON, or both fields missing return null;
     * for example {"mobile":"null","email":"x"} returns "x".
     */
    public static String parseLoginName(String userInfo) {
        String loginName = null;
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject json = new JSONObject(userInfo);
                String name = json.optString(KEY_MOBILE);
                if (TextUtils.isEmpty(name) || "null".equals(name)) {
                    name = json.optString(KEY_EMAIL);
                    if (TextUtils.isEmpty(name) || "null".equals(name)) {
                        name = null;
                    }
                }
                loginName = name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loginName;
    }

    public BaseRunner(String url, Context context) {
        this.mContext = context;
        this.mDeviceKey = LetvManager.getLetvDeviceKey();
        this.mUA = LetvManager.getLetvUA(context);
        String host = LETV_IPTV_SERVICE_ADDR;
        if (LetvManager.getLetvUiType() != null && TYPE_CIBN.equalsIgnoreCase(LetvManager.getLetvUiType())) {
            host = CIBN_LETV_IPTV_SERVICE_ADDR;
        }
        // The address list is built by splitting the host on commas. Each host constant here holds
        // a single name, so the list gets one entry.
        String[] split = host.split(",");
        this.mIpList.clear();
        for (int i = 0; i < split.length; i++) {
            this.mIpList.add(split[i]);
        }
        this.mTransport = new HttpTransport(url, this.mIpList, host);
        this.mTransport.setUA(this.mUA);
        this.mTransport.setHost(host);
    }

    protected void doGetWork() {
        if (this.mTransport != null) {
            this.mTransport.doGet();
            Log.i(TAG, "doGetWork finished");
        }
    }

    protected void doPostWork() {
        if (this.mTransport != null) {
            this.mTransport.doPost();
            Log.i(TAG, "doPostWork finished");
        }
    }

    public abstract void doWork();

    protected Context getContext() {
        return this.mContext;
    }

    protected String getDeviceKey() {
        Log.d(TAG, "======getDeviceKey======" + this.mDeviceKey);
        // A null device key is returned as "", so callers never receive null.
        return this.mDeviceKey != null ? this.mDeviceKey : "";
    }

    /**
     * This getter and the next read the literal keys error_code and message, which equal
     * KEY_ERRCODE and KEY_MESSAGE.
     */
    public String getErrCode() {
        return this.mTransport.getStrResponse("error_code");
    }

    public String getMessage() {
        return this.mTransport.getStrResponse("message");
    }

    public String getResponseStr() {
        return this.mTransport.getResponseStr();
    }

    public Boolean getResult() {
        return this.mTransport.getBooleanResponse("result");
    }

    /**
     * A missing or non-numeric code field yields -1; for example, "200" yields 200, and null makes
     * parseInt throw and so also yields -1.
     */
    public int getResultCode() {
        String strResponse = this.mTransport.getStrResponse("code");
        try {
            return Integer.parseInt(strResponse);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
