/*
 * Posts the client credentials, an authorization code and a redirect URI to the access token path.
 * It then exposes the access token, refresh token and uid from the result object, each of which is
 * "" unless status parses to 1.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class GetAccessTokenRunner extends BaseRunner {
    private static final String reqUrl = "/oauthopen/accesstoken";

    public GetAccessTokenRunner(Context context) {
        super(getIptvServiceAddr(context, PROTO_HTTPS) + reqUrl, context);
    }

    public void doWork() {
        doPostWork();
    }

    public String getAccessToken() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), KEY_ACCESS_TOKEN) : "";
    }

    public int getErrorCode() {
        return !getStatus() ? Utils.safeInteger(getErrCode()) : -1;
    }

    public String getRefreshToken() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), KEY_REFRESH_TOKEN) : "";
    }

    public boolean getStatus() {
        return Utils.safeInteger(this.mTransport.getStrResponse(KEY_STATUS)) == 1;
    }

    public String getUid() {
        // The uid is read from the letv_uid field of the result, not from a uid field.
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), "letv_uid") : "";
    }

    public void setParams(String clientId, String clientSecret, String code, String redirectUri) {
        this.mTransport.setParam("client_id", clientId);
        this.mTransport.setParam("client_secret", clientSecret);
        this.mTransport.setParam(KEY_CODE, code);
        // Unlike the QR runners, this one sends no ip or type parameter.
        this.mTransport.setParam(KEY_REDIRECT_URI, redirectUri);
    }
}
