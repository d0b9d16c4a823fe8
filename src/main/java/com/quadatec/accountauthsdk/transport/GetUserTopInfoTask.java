/*
 * Runs one extended user-info request off the UI thread: doInBackground drives a
 * GetUserTopInfoRunner with client id, uid and token, blocks in doWork, and copies status, error
 * code, uid, nickname, four avatar files, mobile and email; onPostExecute reports them to the
 * callback on the UI thread.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches the user's basic info with mobile and email; the access token it was given is handed
 * back with it.
 */
public class GetUserTopInfoTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private String mClientId;
    private String mUid;
    /**
     * Not read back from the runner; the callback gets this same token.
     */
    private String mAccessToken;
    private UserTopInfoGotCallback mCallback;
    private boolean mSuccess;
    private int mErrorCode;
    private String mUserId;
    private String mNickname;
    private String mAvatar300;
    private String mAvatar200;
    private String mAvatar70;
    private String mAvatar50;
    private String mMobile;
    private String mEmail;

    public GetUserTopInfoTask(Context ctx, String clientId, String uid, String accessToken, UserTopInfoGotCallback callback) {
        mContext = ctx;
        mClientId = clientId;
        mUid = uid;
        mAccessToken = accessToken;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        GetUserTopInfoRunner runner = new GetUserTopInfoRunner(mContext);
        runner.setParams(mClientId, mUid, mAccessToken);
        runner.doWork();
        mSuccess = runner.getStatus();
        mErrorCode = runner.getErrorCode();
        // The uid in the reply comes from the runner, not from mUid.
        mUserId = runner.getUid();
        mNickname = runner.getNickname();
        mAvatar300 = runner.getFile300();
        mAvatar200 = runner.getFile200();
        mAvatar70 = runner.getFile70();
        mAvatar50 = runner.getFile50();
        // All copies happen after doWork returns, so each getter is read once the request has
        // finished; they are copied whatever the status.
        mMobile = runner.getMobile();
        mEmail = runner.getEmail();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Argument order matters: mAvatar300 fills the parameter named avatar360, and mobile and
        // email come last.
        mCallback.onUserTopInfoGot(mSuccess, mErrorCode, mUserId, mNickname, mAccessToken,
                mAvatar300, mAvatar200, mAvatar70, mAvatar50, mMobile, mEmail);
    }

    public interface UserTopInfoGotCallback {
        void onUserTopInfoGot(boolean isSuccess, int errorCode, String uid, String nickname, String access_token,
                String avatar360, String avatar200, String avatar70, String avatar50, String mobile, String email);
    }
}
