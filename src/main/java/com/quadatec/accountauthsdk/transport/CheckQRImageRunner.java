/*
 * Posts a QR login key, type qr_oauth, the client credentials and the device IPv4 address to
 * checkQuickLogin, then reads the outcome. A status field equal to 1 marks success. Only then does
 * getAuthCode return result.code, while getErrorCode returns the parsed error_code only on failure
 * and -1 on success.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class CheckQRImageRunner extends BaseRunner {
    private static final String KEY_KEY = "key";
    private static final String KEY_QR_OAUTH = "qr_oauth";
    private static final String KEY_QR_TEXT = "qr_text";
    private static final String reqUrl = "/oauthapp/checkQuickLogin";
    private Context mContext;

    public CheckQRImageRunner(Context context) {
        super(getIptvServiceAddr(context, PROTO_HTTPS) + reqUrl, context);
        this.mContext = context;
    }

    public void doWork() {
        doPostWork();
    }

    public String getAuthCode() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), "code") : "";
    }

    public int getErrorCode() {
        return !getStatus() ? Utils.safeInteger(getErrCode()) : -1;
    }

    public boolean getStatus() {
        return Utils.safeInteger(this.mTransport.getStrResponse(KEY_STATUS)) == 1;
    }

    public void setParams(String key, String clientId, String clientSecret) {
        this.mTransport.setParam("key", key);
        this.mTransport.setParam(KEY_TYPE, "qr_oauth");
        this.mTransport.setParam("client_id", clientId);
        this.mTransport.setParam("client_secret", clientSecret);
        if (this.mContext == null) {
            this.mContext = getContext();
        }
        // An empty string is sent as ip when no IPv4 address is found.
        this.mTransport.setParam("ip", Utils.getIpAddr(this.mContext));
    }
}
