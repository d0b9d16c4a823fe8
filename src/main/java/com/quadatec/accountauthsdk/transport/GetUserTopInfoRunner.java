/*
 * Fetches a user's profile by sending the client id, uid and access token to the usertop path. It
 * exposes nickname, uid, email, mobile and avatar URLs at four sizes. Every getter returns ""
 * unless status parses to 1, and each call reads the result object again.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class GetUserTopInfoRunner extends BaseRunner {
    private static final String reqUrl = "/oauthopen/usertop";

    public GetUserTopInfoRunner(Context context) {
        super(getIptvServiceAddr(context, PROTO_HTTPS) + reqUrl, context);
    }

    public void doWork() {
        // Uses GET instead of the POST used by the other runners in this package.
        doGetWork();
    }

    public String getEmail() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), KEY_EMAIL) : "";
    }

    public int getErrorCode() {
        return !getStatus() ? Utils.safeInteger(getErrCode()) : -1;
    }

    /**
     * The size keys contain '*', for example file_200*200, and are used exactly as written as JSON
     * field names.
     */
    public String getFile200() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), KEY_FILE_200) : "";
    }

    public String getFile300() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), KEY_FILE_300) : "";
    }

    public String getFile50() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), KEY_FILE_50) : "";
    }

    public String getFile70() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), KEY_FILE_70) : "";
    }

    /**
     * KEY_MOBILE is protected in BaseRunner, so it is reachable here only because this class
     * extends it.
     */
    public String getMobile() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), KEY_MOBILE) : "";
    }

    public String getNickname() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), KEY_NICK_NAME) : "";
    }

    public boolean getStatus() {
        return Utils.safeInteger(this.mTransport.getStrResponse(KEY_STATUS)) == 1;
    }

    public String getUid() {
        return getStatus() ? Utils.getJSONString(this.mTransport.getJSONObjResponse(BaseRunner.KEY_RESULT), "letv_uid") : "";
    }

    public void setParams(String clientId, String uid, String accessToken) {
        this.mTransport.setParam("client_id", clientId);
        // The uid is sent under the plain uid key, while the response returns it as letv_uid.
        this.mTransport.setParam("uid", uid);
        this.mTransport.setParam(KEY_ACCESS_TOKEN, accessToken);
    }
}
