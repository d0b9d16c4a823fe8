/*
 * Posts type qr_oauth, the client credentials and the device IPv4 address to createQuickLogin,
 * then reads fields of the result object. Each getter rechecks that status is 1 and returns "" on
 * failure, so a failed request yields an empty image URL, text and key. getErrorCode works the
 * other way round: it returns the parsed error_code on failure, -1 on success, and 0 when
 * error_code is missing or not numeric.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class CreateQRImageRunner extends BaseRunner {
    private static final String KEY_KEY = "key";
    private static final String KEY_QR_OAUTH = "qr_oauth";
    private static final String KEY_QR_TEXT = "qr_text";
    private static final String KEY_QR_URL = "qr_url";
    private static final String reqUrl = "/oauthapp/createQuickLogin";
    private Context mContext;

    public CreateQRImageRunner(Context context) {
        super(getIptvServiceAddr(context, PROTO_HTTPS) + reqUrl, context);
        this.mContext = context;
    }

    public void doWork() {
        doPostWork();
    }

    public int getErrorCode() {
        return !getStatus() ? Utils.safeInteger(getErrCode()) : -1;
    }

    public String getQRImageAddress() {
        // Reads result.qr_url. getJSONString also turns a missing field into "", so "" alone does
        // not show whether the request failed.
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), KEY_QR_URL) : "";
    }

    public String getQRKey() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), "key") : "";
    }

    public String getQRTextAddress() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), KEY_QR_TEXT) : "";
    }

    public boolean getStatus() {
        return Utils.safeInteger(this.mTransport.getStrResponse(KEY_STATUS)) == 1;
    }

    public void setParams(String clientId, String clientSecret) {
        this.mTransport.setParam(KEY_TYPE, "qr_oauth");
        this.mTransport.setParam("client_id", clientId);
        this.mTransport.setParam("client_secret", clientSecret);
        if (this.mContext == null) {
            this.mContext = getContext();
        }
        this.mTransport.setParam("ip", Utils.getIpAddr(this.mContext));
    }
}
