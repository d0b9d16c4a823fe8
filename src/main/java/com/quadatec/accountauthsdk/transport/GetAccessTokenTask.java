/*
 * Runs one auth-code exchange off the UI thread: the constructor stores the client credentials,
 * code and redirect uri, doInBackground passes them to a GetAccessTokenRunner, blocks in doWork
 * and copies its status, error code, uid and both tokens into fields, and onPostExecute reports
 * them to the callback on the UI thread.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Exchanges an auth code for the user's id and tokens.
 */
public class GetAccessTokenTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private String mClientId;
    private String mClientSecret;
    private String mCode;
    private String mRedirectUri;
    private AccesssTokenGotCallback mCallback;
    private boolean mSuccess;
    private int mErrorCode;
    private String mUid;
    private String mAccessToken;
    private String mRefreshToken;

    public GetAccessTokenTask(Context ctx, String clientId, String clientSecret, String code, String redirectUri,
            AccesssTokenGotCallback callback) {
        mContext = ctx;
        mClientId = clientId;
        mClientSecret = clientSecret;
        mCode = code;
        mRedirectUri = redirectUri;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        GetAccessTokenRunner runner = new GetAccessTokenRunner(mContext);
        // Argument order must match the runner's setParams: client id, secret, code, redirect uri.
        runner.setParams(mClientId, mClientSecret, mCode, mRedirectUri);
        runner.doWork();
        mSuccess = runner.getStatus();
        mErrorCode = runner.getErrorCode();
        mUid = runner.getUid();
        mAccessToken = runner.getAccessToken();
        mRefreshToken = runner.getRefreshToken();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The callback is called with no null check, so one must be given; the values are whatever
        // the runner returned, copied even when the status is false.
        mCallback.onAccesssTokenGot(mSuccess, mErrorCode, mUid, mAccessToken, mRefreshToken);
    }

    public interface AccesssTokenGotCallback {
        void onAccesssTokenGot(boolean isSuccess, int errorCode, String uid, String access_token, String refresh_token);
    }
}
