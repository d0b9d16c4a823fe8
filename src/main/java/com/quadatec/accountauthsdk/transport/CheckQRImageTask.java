package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Asks the server whether the QR code of a key has been scanned; the callback gets the auth code
 * once it has, or the server's error code while it has not.
 */
public class CheckQRImageTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private String mKey;
    private String mClientId;
    private String mClientSecret;
    private CheckQRImageCallback mCallback;
    private boolean mSuccess;
    private int mErrorCode;
    private String mAuthCode;

    public CheckQRImageTask(Context ctx, String key, String clientId, String clientSecret, CheckQRImageCallback callback) {
        mContext = ctx;
        mKey = key;
        mClientId = clientId;
        mClientSecret = clientSecret;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs on a background thread, so the runner's network work stays off the UI thread.
        CheckQRImageRunner runner = new CheckQRImageRunner(mContext);
        runner.setParams(mKey, mClientId, mClientSecret);
        runner.doWork();
        // Copied into fields here; AsyncTask runs onPostExecute after this method and makes these
        // values visible there.
        mSuccess = runner.getStatus();
        mErrorCode = runner.getErrorCode();
        mAuthCode = runner.getAuthCode();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread, so the callback may touch views.
        mCallback.onQRImageChecked(mSuccess, mErrorCode, mAuthCode);
    }

    public interface CheckQRImageCallback {
        /**
         * value holds the auth code, and resultCode the error code.
         */
        void onQRImageChecked(boolean isSuccess, int resultCode, String value);
    }
}
