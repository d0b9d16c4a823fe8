/*
 * Base for the SDK's background HTTP calls. doInBackground passes the first execute argument to
 * runRequest, which checks it with isParamsValid, gets the body from performRequest and decrypts
 * it when isEncrypted is true. It then parses the body as a JSON object and hands it to
 * handleResponse. A failure on this path becomes one onFailure call, with either a local negative
 * code or the server's retCode and retMsg. Callbacks run on the background thread.
 */
package com.obrilor.sdk.internal.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.ResultCallback;
import com.obrilor.sdk.util.CryptoUtils;
import com.obrilor.sdk.util.LogUtils;

/**
 * Subclasses extend the raw type, so params is an Object there and each subclass casts it after
 * isParamsValid checks its type.
 */
abstract class ApiTask<T> extends AsyncTask<T, Void, Void> {
    protected static final String LOG_TAG = ApiTask.class.getSimpleName();
    protected ResultCallback<T> callback;

    protected Context context;
    protected String packageName;
    protected String signKey;
    protected T params;

    public ApiTask(Context context, ResultCallback<T> callback) {
        this(context, null, callback);
    }

    /**
     * signKey is used for encryption and signing by subclasses, and the shorter constructor leaves
     * it null. context must be non-null, since its package name is read here.
     */
    public ApiTask(Context context, String signKey, ResultCallback<T> callback) {
        super();
        this.context = context;
        this.callback = callback;
        this.signKey = signKey;
        packageName = this.context.getPackageName();
    }

    /**
     * Returns null for empty text or text that fails to parse, so callers test for null instead of
     * catching.
     */
    protected JSONObject parseJsonObject(String content) {
        JSONObject jsonObject = null;
        if(!TextUtils.isEmpty(content)) {
            try {
                jsonObject = JSONObject.parseObject(content);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    protected JSONArray parseJsonArray(String content) {
        JSONArray jsonArray = null;
        if(!TextUtils.isEmpty(content)) {
            try {
                jsonArray = JSONObject.parseArray(content);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Only args[0] is used; with no arguments, params keeps whatever it held before.
     */
    protected Void runRequest(T ...args) {
        if(args != null && args.length > 0) {
            params = args[0];
        }

        // Local codes: -1005 for invalid params, -1002 for an empty body, -1000 for a body that
        // does not parse as a JSON object.
        if(!isParamsValid()) {
            if(callback != null) {
                callback.onFailure(-1005, null);
            }
            LogUtils.log(LOG_TAG, getClass().getSimpleName(), "param is invalid. ");
        } else {
            String result = performRequest();

            if(TextUtils.isEmpty(result)) {
                if(callback != null) {
                    callback.onFailure(-1002, null);
                }
                LogUtils.log(LOG_TAG, getClass().getSimpleName(), "result is empty. ");
            } else {
                if (isEncrypted()) {
                    // Decrypts with the same signKey the subclass used to encrypt its request.
                    result = CryptoUtils.decrypt(result, signKey);
                }

                // The response body may carry tokens and passwords, so it is not logged.
                LogUtils.log(LOG_TAG, getClass().getSimpleName(), "result received. ");

                JSONObject json = null;

                try {
                    json = JSONObject.parseObject(result);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                if (json != null) {
                    // handleResponse returns true once it has reported the outcome itself. On
                    // false, for example a reply with retCode 401 that the subclass does not
                    // accept, the caller gets onFailure(401, retMsg).
                    if(!handleResponse(json) && callback != null) {
                        callback.onFailure(json.getIntValue("retCode"), json.getString("retMsg"));
                    }
                } else {
                    if(callback != null) {
                        callback.onFailure(-1000, null);
                    }
                }
            }
        }

        return null;
    }

    protected abstract boolean isParamsValid();
    protected abstract boolean handleResponse(JSONObject json);

    // Performs the request and returns the raw response body, or null.
    protected abstract String performRequest();

    protected abstract boolean isEncrypted();


    @Override
    protected Void doInBackground(T... params) {
        return runRequest(params);
    }
}
