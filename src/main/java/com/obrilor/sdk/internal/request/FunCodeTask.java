/*
 * Posts a phone number and reports the server's message and data when retCode is 200. The inner
 * JSON holds the phone, the current time in milliseconds and the value of DeviceUtils.getMac()
 * under "account", plus a hash of those values and signKey. It is encrypted with signKey and
 * wrapped with the package name. ApiTask decrypts the reply before handleResponse sees it.
 */
package com.obrilor.sdk.internal.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.ResultCallback;
import com.obrilor.sdk.internal.entity.param.PhoneParams;
import com.obrilor.sdk.internal.entity.result.ApiResult;
import com.obrilor.sdk.util.CryptoUtils;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HashUtils;
import com.obrilor.sdk.util.HttpUtils;

class FunCodeTask extends ApiTask {

    public FunCodeTask(Context context, String signKey, ResultCallback<ApiResult> callback) {
        super(context, signKey, callback);
    }

    @Override
    protected boolean isParamsValid() {
        // Guards the PhoneParams cast in performRequest; anything else fails with -1005 before any
        // network call.
        return params != null && (params instanceof PhoneParams);
    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        boolean handled = false;
        int retCode = json.getIntValue("retCode");
        // Any other retCode falls back to onFailure(retCode, retMsg) in ApiTask.
        if(retCode == 200) {
            String retMsg = json.getString("retMsg");
            String data = json.getString("data");

            if(callback != null) {
                callback.onSuccess(new ApiResult(retCode, retMsg, data));
            }

            handled = true;
        }
        return handled;
    }

    @Override
    protected String performRequest() {
        PhoneParams phoneParams = (PhoneParams) params;
        String phone = phoneParams.getPhone();
        String deviceMac = DeviceUtils.getMac();
        String millis = String.valueOf(System.currentTimeMillis());
        // The hash input is phone + MAC + millis + signKey joined with no separators. The same
        // millis string is sent as "random", so both carry the same value.
        String sign = HashUtils.hash(phone + deviceMac + millis + signKey);

        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("random", millis);
        json.put("account", deviceMac);
        json.put("sign", sign);

        String jsonString = JSON.toJSONString(json);

        String encrypted = CryptoUtils.encrypt(jsonString, signKey);

        json = new JSONObject();
        json.put("appPkgName", packageName);
        json.put("sign", encrypted);

        jsonString = JSON.toJSONString(json);

        return HttpUtils.post("https://api.example/app/v1/phone/funcode", jsonString);
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }
}
