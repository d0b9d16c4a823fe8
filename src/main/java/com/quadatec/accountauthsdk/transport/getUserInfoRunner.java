/*
 * Fetches a user's basic profile from /oauthopen/userbasic with a GET. setParams supplies the
 * client id, uid and access token, and doWork runs the request. Each getter returns one field of
 * the reply's result object, or an empty string when the reply's status is not 1. The four file
 * getters return avatar entries keyed by pixel size, from 50*50 up to 300*300.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class getUserInfoRunner extends BaseRunner {
    private static final String reqUrl = "/oauthopen/userbasic";

    public getUserInfoRunner(Context context) {
        super(BaseRunner.getIptvServiceAddr(context, "https://")+ reqUrl, context);
    }

    @Override
    public void doWork() {
        doGetWork();
    }

    /**
     * -1 signals success. Otherwise returns the base runner's error code converted through
     * Utils.safeInteger.
     */
    public int getErrorCode(){
        if(!getStatus()){
            return Utils.safeInteger(getErrCode());
        }
        return  -1;
    }

    /**
     * The key includes a literal asterisk, for example file_200*200 for the 200 by 200 entry.
     */
    public String getFile200() {
        if (getStatus())
            return Utils.getJSONString(mTransport.getJSONObjResponse("result"), "file_200*200");
        else
            return "";
    }

    public String getFile300() {
        if (getStatus())
            return Utils.getJSONString(mTransport.getJSONObjResponse("result"), "file_300*300");
        else
            return "";
    }

    public String getFile50() {
        if (getStatus())
            return Utils.getJSONString(mTransport.getJSONObjResponse("result"), "file_50*50");
        else
            return "";
    }

    public String getFile70() {
        if (getStatus())
            return Utils.getJSONString(mTransport.getJSONObjResponse("result"), "file_70*70");
        else
            return "";
    }

    public String getNickname(){
        if (getStatus())
            return Utils.getJSONString(mTransport.getJSONObjResponse("result"), "nickname");
        else
            return "";
    }

    /**
     * Success only when the reply's status field, read as a string, converts to 1. With no reply,
     * getStrResponse gives null.
     */
    public boolean getStatus() {
        return Utils.safeInteger(mTransport.getStrResponse("status")) == 1;
    }

    public String getUid() {
        if (getStatus())
            return Utils.getJSONString(mTransport.getJSONObjResponse("result"), "letv_uid");
        else
            return "";
    }

    /**
     * The argument at is sent under the field name access_token.
     */
    public void setParams(String clientId, String uid, String at) {
        mTransport.setParam("client_id", clientId);
        mTransport.setParam("uid", uid);
        mTransport.setParam("access_token", at);
    }
}
