/*
 * Logs in by hardware code with an unencrypted GET. It stores the returned user id and token in
 * AccountStore and reports them as an ApiResult. Parameters are not checked, and outside debug
 * builds the request is skipped on an unsupported platform.
 */
package com.obrilor.sdk.internal.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.internal.AccountStore;
import com.obrilor.sdk.internal.ResultCallback;
import com.obrilor.sdk.internal.entity.result.ApiResult;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpUtils;

public class HardwareLoginTask extends ApiTask {

    public HardwareLoginTask(Context context, ResultCallback<ApiResult> callback) {
        super(context, callback);
    }

    @Override
    protected boolean isParamsValid() {
        return true;
    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        boolean handled = false;

        // This reply reports status under "code", not "retCode". A non-200 reply therefore reaches
        // ApiTask's onFailure with getIntValue("retCode"), which reads 0 when the key is absent.
        int code = json.getIntValue("code");
        if (code == 200) {
            String id = json.getString("user_id");
            String token = json.getString("token");

            // Stored before the callback runs, so getUserId and getToken already return these
            // values inside onSuccess.
            AccountStore.INSTANCE.setUserInfo(id, token);

            if (callback != null) {
                // The user id goes in the message slot and the token in the data slot.
                callback.onSuccess(new ApiResult(code, id, token));
            }

            handled = true;
        }

        return handled;
    }

    @Override
    protected String performRequest() {
        String response = null;
        // Debug builds skip the platform check entirely.
        if(!FunSdkHelper.getInstance().testIsDebug() && !DeviceUtils.isSupportedPlatform(context)) {
            if(callback != null) {
                callback.onFailure(-1007, "fun sdk can not run on unsupported platform.");
                // Reported: runRequest adds no -1002 for the request that is not made.
                callback = null;
            }
        }else {
            response = HttpUtils.get("https://login.example/api/account/login?hardware_code=" + DeviceUtils.getMac() + "&app_code=client");
        }

        return response;
    }

    @Override
    protected boolean isEncrypted() {
        return false;
    }
}
