/*
 * Asks the service at /oauthopen/refreshtoken on the IPTV service address for a new token pair,
 * using a POST. setParams puts the four fields into the shared transport before doWork. The
 * getters then read the JSON reply, count it as a success only when its status converts to 1, and
 * take their values from its result object.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class RefreshTokenRunner extends BaseRunner {


    private static final String reqUrl = "/oauthopen/refreshtoken";

    public RefreshTokenRunner(Context ctx) {
        super(getIptvServiceAddr(ctx, "https://") + reqUrl, ctx);
    }

    @Override
    public void doWork() {
        doPostWork();
    }

    public String getAccessToken() {
        // Returns an empty string, not null, on failure, so callers can test the result with
        // isEmpty.
        if (getStatus())
            return Utils.getJSONString(mTransport.getJSONObjResponse("result"), "access_token");
        else
            return "";
    }

    /**
     * -1 means success, not an error code. On failure, returns the base runner's error code
     * converted through Utils.safeInteger.
     */
    public int getErrorCode() {
        if (!getStatus()) {
            return Utils.safeInteger(getErrCode());
        }
        return -1;
    }

    public String getRefreshToken() {
        if (getStatus())
            return Utils.getJSONString(mTransport.getJSONObjResponse("result"), "refresh_token");
        else
            return "";
    }

    public boolean getStatus() {
        // status is read as a string through getStrResponse, which gives null when no reply was
        // parsed or the key is missing. The converted number is then compared with 1.
        return Utils.safeInteger(mTransport.getStrResponse("status")) == 1;
    }

    public String getUid() {
        if (getStatus())
            return Utils.getJSONString(mTransport.getJSONObjResponse("result"), "letv_uid");
        else
            return "";
    }

    public void setParams(String clientId, String refreshToken, String uid, String redirectUri) {
        mTransport.setParam("client_id", clientId);
        mTransport.setParam("refreshtoken", refreshToken);
        mTransport.setParam("uid", uid);
        mTransport.setParam("redirect_uri", redirectUri);
    }
}
