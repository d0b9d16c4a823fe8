/*
 * Runs one QR-login creation request off the UI thread: doInBackground drives a
 * CreateQRImageRunner and copies its status, error code, key and image address into fields, and
 * onPostExecute hands them to the callback on the UI thread.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Asks the server for a new QR login: its key and the address of its image, reported to the
 * callback on the UI thread.
 */
public class CreateQRImageTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private String mClientId;
    private String mClientSecret;
    /**
     * Called without a null check in onPostExecute, so it must not be null.
     */
    private QRImageGotCallback mCallback;
    private boolean mSuccess;
    private int mErrorCode;
    private String mKey;
    private String mUrl;

    public CreateQRImageTask(Context ctx, String clientId, String clientSecret, QRImageGotCallback callback) {
        mContext = ctx;
        mClientId = clientId;
        mClientSecret = clientSecret;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CreateQRImageRunner runner = new CreateQRImageRunner(mContext);
        runner.setParams(mClientId, mClientSecret);
        runner.doWork();
        // These fields are written on the worker thread and read in onPostExecute; AsyncTask makes
        // those writes visible to the UI thread.
        mSuccess = runner.getStatus();
        mErrorCode = runner.getErrorCode();
        mKey = runner.getQRKey();
        mUrl = runner.getQRImageAddress();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mCallback.onQRImageGot(mSuccess, mErrorCode, mKey, mUrl);
    }

    public interface QRImageGotCallback {
        void onQRImageGot(boolean isSuccess, int resultCode, String key, String url);
    }
}
