/*
 * Runs one user-info request off the UI thread: doInBackground drives a getUserInfoRunner with the
 * client id, uid and access token and copies its status, error code, uid, nickname and four avatar
 * files into fields; onPostExecute then reports them to the callback on the UI thread.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches the user's basic info; the access token it was given is handed back with it.
 */
public class GetUserInfoTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private String mClientId;
    private String mUid;
    /**
     * Only passed to the runner and echoed back unchanged in the callback; no token is read from
     * the runner.
     */
    private String mAccessToken;
    private UserInfoGotCallback mCallback;
    private boolean mSuccess;
    private int mErrorCode;
    private String mUserId;
    private String mNickname;
    private String mAvatar300;
    private String mAvatar200;
    private String mAvatar70;
    private String mAvatar50;

    public GetUserInfoTask(Context ctx, String clientId, String uid, String accessToken, UserInfoGotCallback callback) {
        mContext = ctx;
        mClientId = clientId;
        mUid = uid;
        mAccessToken = accessToken;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        getUserInfoRunner runner = new getUserInfoRunner(mContext);
        runner.setParams(mClientId, mUid, mAccessToken);
        runner.doWork();
        mSuccess = runner.getStatus();
        mErrorCode = runner.getErrorCode();
        // The uid reported back comes from the runner's reply, not from mUid.
        mUserId = runner.getUid();
        mNickname = runner.getNickname();
        mAvatar300 = runner.getFile300();
        mAvatar200 = runner.getFile200();
        mAvatar70 = runner.getFile70();
        mAvatar50 = runner.getFile50();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Order matters: mAvatar300 fills the parameter named avatar360, then come the 200, 70 and
        // 50 files.
        mCallback.onUserInfoGot(mSuccess, mErrorCode, mUserId, mNickname, mAccessToken,
                mAvatar300, mAvatar200, mAvatar70, mAvatar50);
    }

    public interface UserInfoGotCallback {
        void onUserInfoGot(boolean isSuccess, int errorCode, String uid, String nickname, String access_token,
                String avatar360, String avatar200, String avatar70, String avatar50);
    }
}
