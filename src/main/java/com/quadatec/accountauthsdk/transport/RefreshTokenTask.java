/*
 * Runs one token refresh off the UI thread: the constructor keeps the client id, old refresh
 * token, uid and redirect uri; doInBackground passes them to a RefreshTokenRunner, blocks in
 * doWork and copies its status, error code, uid and new tokens; onPostExecute reports them to the
 * callback on the UI thread.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Trades a refresh token for a new access token and refresh token.
 */
public class RefreshTokenTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private String mClientId;
    private String mRefreshToken;
    private String mUid;
    private String mRedirectUri;
    private RefreshedTokenGotCallback mCallback;
    private boolean mSuccess;
    private int mErrorCode;
    /**
     * Result fields are kept apart from the inputs, so the callback gets the runner's uid and
     * tokens, never the ones passed in.
     */
    private String mNewUid;
    private String mAccessToken;
    private String mNewRefreshToken;

    public RefreshTokenTask(Context ctx, String clientId, String refreshToken, String uid, String redirectUri,
            RefreshedTokenGotCallback callback) {
        mContext = ctx;
        mClientId = clientId;
        mRefreshToken = refreshToken;
        mUid = uid;
        mRedirectUri = redirectUri;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        RefreshTokenRunner runner = new RefreshTokenRunner(mContext);
        runner.setParams(mClientId, mRefreshToken, mUid, mRedirectUri);
        runner.doWork();
        mSuccess = runner.getStatus();
        mErrorCode = runner.getErrorCode();
        mNewUid = runner.getUid();
        mAccessToken = runner.getAccessToken();
        mNewRefreshToken = runner.getRefreshToken();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // mCallback must be non-null; it runs on the UI thread after doInBackground returns.
        mCallback.onRefreshedTokenGot(mSuccess, mErrorCode, mNewUid, mAccessToken, mNewRefreshToken);
    }

    public interface RefreshedTokenGotCallback {
        void onRefreshedTokenGot(boolean isSuccess, int errorCode, String uid, String token, String refresh_token);
    }
}
